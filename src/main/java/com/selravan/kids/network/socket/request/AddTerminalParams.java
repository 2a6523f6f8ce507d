/*
 * Holds the fields of the addterminal socket request, passes that command name to the superclass
 * and names AddTerminalResult as the reply type. Both constructors get channel and authtype from
 * the field initializers. They differ only in how many device and wearer details they fill.
 */
package com.selravan.kids.network.socket.request;

import com.selravan.kids.network.socket.response.AddTerminalResult;

import java.lang.reflect.Type;

public class AddTerminalParams extends BasicParams {
    private String channel = "BLUE-IDEA";
    private String authtype = "99";
    private String imei;
    private String cid;
    private String userid;
    private String userkey;
    private String mobile;
    private String terminalname;
    private String time;
    private String relation;
    private int height;
    private int weight;
    private int gender;
    private int        pettype;
    String  areacode;

    /**
     * Minimal form: mobile and terminalname become empty strings, relation, time and areacode stay
     * null, and height, weight, gender and pettype stay 0.
     */
    public AddTerminalParams(String imei, String cid, String userid, String userkey) {
        super("addterminal");
        this.imei = imei;
        this.cid = cid;
        this.userid = userid;
        this.userkey = userkey;
        mobile = "";
        terminalname = "";
        pettype=pettype;
    }

    /**
     * Full form that copies every argument; note that time comes after gender and before pettype
     * in the argument list.
     */
    public AddTerminalParams(String imei, String cid, String userid, String userkey, String mobile, String
            terminalname, String relation, int height, int weight, int gender, String time,int pettype,String areacode) {
        super("addterminal");
        this.imei = imei;
        this.cid = cid;
        this.userid = userid;
        this.userkey = userkey;
        this.mobile = mobile;
        this.terminalname = terminalname;
        this.relation = relation;
        this.height = height;
        this.weight = weight;
        this.gender = gender;
        this.time = time;
        this.pettype = pettype;
        this.areacode = areacode;
    }

    @Override
    public Type getResponsePojo() {
        return AddTerminalResult.class;
    }

}
