// Stand-in for Umeng's feedback SDK (com.umeng.fb.model.Reply).
package com.umeng.fb.model;

/**
 * One message of a conversation: a reply by the user, or by the developers (DevReply).
 */
public class Reply {
    String content;
    long datetime;
    /** A user reply is sent by the next sync. */
    boolean sent;

    Reply(String content, long datetime, boolean sent) {
        this.content = content;
        this.datetime = datetime;
        this.sent = sent;
    }

    public String getContent() {
        return content;
    }

    /**
     * Milliseconds since 1970.
     */
    public long getDatetime() {
        return datetime;
    }
}
