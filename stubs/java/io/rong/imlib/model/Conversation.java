// Stand-in for RongCloud IMLib 2.x: io.rong.imlib.model.Conversation.
// Not the vendor's code; written from the app's callers only (only the conversation type is used).
package io.rong.imlib.model;

import java.util.Locale;

public class Conversation {

    private Conversation() {
    }

    public enum ConversationType {
        /** One-to-one chat. */
        PRIVATE;

        /** Lower-case name, as used in conversation URIs ("private"). */
        public String getName() {
            return name().toLowerCase(Locale.US);
        }
    }
}
