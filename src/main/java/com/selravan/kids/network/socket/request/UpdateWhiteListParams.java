/*
 * Edits a whitelist entry with updatewhitelist. Like SaveWhiteListParams it wraps number and name
 * in a new Phone, and it also carries phoneid, passed as the last argument.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.Phone;

public class UpdateWhiteListParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private Phone phone;
    private String phoneid;

    /**
     * As in SaveWhiteListParams, phonenumber comes before phonename, and phoneid is stored outside
     * the Phone object.
     */
    public UpdateWhiteListParams(String userkey, String userid, String terminalid, String phonenumber, String
            phonename, String phoneid) {
        super("updatewhitelist");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        phone = new Phone();
        phone.phonename = phonename;
        phone.phonenumber = phonenumber;

        this.phoneid = phoneid;
    }
}
