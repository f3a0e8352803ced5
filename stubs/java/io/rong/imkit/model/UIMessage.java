// Stand-in for RongCloud IMKit 2.x: io.rong.imkit.model.UIMessage.
// Not the vendor's code; written from the app's callers only. A message as shown in a chat row.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class UIMessage {

    private final Message mMessage;

    public UIMessage(Message message) {
        mMessage = message;
    }

    public Message.MessageDirection getMessageDirection() {
        return mMessage.getMessageDirection();
    }

    public MessageContent getContent() {
        return mMessage.getContent();
    }
}
