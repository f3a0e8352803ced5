// Stand-in for RongCloud IMLib 2.x: io.rong.imlib.MessageTag.
// Not the vendor's code; written from the app's callers only. Names a message content class's type
// ("value") and its storage/count flags ("flag").
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String value();

    int flag() default 0;
}
