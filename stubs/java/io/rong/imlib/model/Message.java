// Stand-in for RongCloud IMLib 2.x: io.rong.imlib.model.Message.
// Not the vendor's code; written from the app's callers only. A message body with its
// conversation, sender, direction and time.
package io.rong.imlib.model;

/**
 * Unlike the IMLib class, this Message is not Parcelable, so it cannot be put into an Intent or
 * Bundle as one.
 */
public class Message {

    public enum MessageDirection {
        SEND,
        RECEIVE
    }

    private Conversation.ConversationType conversationType;
    private String targetId;
    private String senderUserId;
    private MessageContent content;
    private MessageDirection messageDirection = MessageDirection.SEND;
    private long sentTime;
    private int messageId;

    private Message() {
    }

    /** A new outgoing message to {@code targetId} in a conversation of {@code type}. */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        message.messageDirection = MessageDirection.SEND;
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MessageDirection messageDirection) {
        this.messageDirection = messageDirection;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public String toString() {
        return "Message{id=" + messageId + ", type=" + conversationType + ", targetId=" + targetId
                + ", sender=" + senderUserId + ", direction=" + messageDirection + ", sentTime=" + sentTime
                + ", content=" + (content == null ? null : content.getClass().getSimpleName()) + "}";
    }
}
