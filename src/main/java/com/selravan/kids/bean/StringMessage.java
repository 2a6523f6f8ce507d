package com.selravan.kids.bean;

/**
 * An EventBus event between screens: msg names what happened ("1", "2" log out, ...), terminalid
 * the watch it concerns, if any.
 */
public class StringMessage {
    public String msg;
    public String terminalid;

    public StringMessage(String msg) {
        this.msg = msg;
    }

    public StringMessage(String msg, String terminalid) {
        this.msg = msg;
        this.terminalid = terminalid;
    }
}
