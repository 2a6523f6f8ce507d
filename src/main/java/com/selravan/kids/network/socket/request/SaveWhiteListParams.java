/*
 * Adds a whitelist entry with savewhitelist. The number and name are wrapped in a new Phone
 * object, stored alongside the user and terminal ids.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.Phone;

public class SaveWhiteListParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private Phone phone;

    /**
     * phonenumber comes before phonename in the arguments.
     */
    public SaveWhiteListParams(String userkey, String userid, String terminalid, String phonenumber, String phonename) {
        super("savewhitelist");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        phone = new Phone();
        phone.phonename = phonename;
        phone.phonenumber = phonenumber;
    }
}
