package com.selravan.kids.bean;

/**
 * One row of the chat list: a chat message (ChatMsg) or a notice (CustomData). stime is the time
 * the list is sorted by and displayTime the label shown for it.
 */
public class AbstractorMessage {
    public String _id;
    public long stime;
    public String displayTime;
    public String content;
    public int isread;
    public int type;
    public int status;
}
