/**
 * Stand-in for the Easemob chat SDK's EMMessage: not the real SDK; a text message only.
 */
package com.easemob.chat;

public class EMMessage {
    private static int count;
    private final String msgId;
    private final String from;
    private final String to;
    private final long msgTime;
    private final TextMessageBody body;

    EMMessage(String from, String to, String content) {
        this.msgTime = System.currentTimeMillis();
        this.msgId = msgTime + "-" + (++count);
        this.from = from;
        this.to = to;
        this.body = new TextMessageBody(content);
    }

    /** A text message from the logged-in user to toUser. */
    public static synchronized EMMessage createTxtSendMessage(String content, String toUser) {
        return new EMMessage(EMChatManager.getInstance().currentUser, toUser, content);
    }

    public String getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public TextMessageBody getBody() {
        return body;
    }
}
