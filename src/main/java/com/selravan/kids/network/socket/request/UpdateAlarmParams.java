/*
 * Carries the same alarm fields as SaveAlarmParams plus alarmid. Gson writes them with the
 * inherited cmd; the int fields are always sent, null strings are omitted, and the reply parses as
 * BasicResult. Renaming any field changes its JSON key.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "updatealarm", an existing alarm named by alarmid.
 */
public class UpdateAlarmParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private String alarmid;
    private String time;
    private int isopen;
    private int ringid;
    private int week;
    private String name;

    public UpdateAlarmParams(String userkey, String userid, String terminalid, String alarmid, String time,
                             int isopen, int ringid, int week, String name) {
        super("updatealarm");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.alarmid = alarmid;
        this.time = time;
        this.isopen = isopen;
        this.ringid = ringid;
        this.week = week;
        this.name = name;
    }
}
