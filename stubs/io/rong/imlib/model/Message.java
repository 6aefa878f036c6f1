/* Stand-in for the RongCloud IM SDK (not served by any registry here): one IM message. */
package io.rong.imlib.model;

public class Message {
    private String targetId;
    private String senderUserId;
    private MessageContent content;

    public static Message obtain(String targetId, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.content = content;
        return message;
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
}
