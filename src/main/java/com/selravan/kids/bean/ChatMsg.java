package com.selravan.kids.bean;

import android.net.Uri;

/**
 * A row of the chat table. from/to are the user id and the watch's terminal id (the sender
 * first); content is the local file path, or the server's message id until a received file is
 * fetched; status 0 loading, 1 failed, 2 done; type 3 is a photo, others voice; duration in
 * seconds.
 */
public class ChatMsg extends AbstractorMessage {
    public String from;
    public String to;
    public long time;
    public int duration;
    /** sent by the watch */
    public boolean isReceived;
    /** the row shows displayTime above the message */
    public boolean showDate;
    public Uri headUri;
}
