package com.selravan.kids.network.socket.response;

/**
 * A contact as the server sends it: a name (or relation) and a number.
 */
public class Phone {
    public String phonename;
    public String phonenumber;

    public Phone() {
    }

    public Phone(String phonename, String phonenumber) {
        this.phonename = phonename;
        this.phonenumber = phonenumber;
    }
}
