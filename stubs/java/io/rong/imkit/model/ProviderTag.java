// Stand-in for RongCloud IMKit 2.x: io.rong.imkit.model.ProviderTag.
// Not the vendor's code; written from the app's callers only. Marks a message provider with the
// content class it shows and how its row is laid out.
package io.rong.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import io.rong.imlib.model.MessageContent;

@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** Whether the sender's portrait is shown next to the row. */
    boolean showPortrait() default true;

    /** Whether the row is centred instead of aligned to the sender's side. */
    boolean centerInHorizontal() default false;
}
