/*
 * Gson writes all fields and the inherited cmd as the request body. The int fields isopen, ringid
 * and week are always present in the JSON, while a null time or name is omitted; the reply parses
 * as BasicResult.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "savealarm", a new alarm. time is "H:M", week the seven-bit day mask.
 */
public class SaveAlarmParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private String time;
    private int isopen;
    private int ringid;
    private int week;
    private String name;

    public SaveAlarmParams(String userkey, String userid, String terminalid, String time, int isopen, int ringid,
                           int week, String name) {
        super("savealarm");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.time = time;
        this.isopen = isopen;
        this.ringid = ringid;
        this.week = week;
        this.name = name;
    }
}
