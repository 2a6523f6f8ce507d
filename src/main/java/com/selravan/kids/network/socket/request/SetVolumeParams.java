/*
 * Gson uses the field names as JSON keys, so the levels go out as call_vol and ring_vol, both
 * numbers that are always present; the reply parses as BasicResult.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "setvolume": the watch's new call volume and ring volume levels.
 */
public class SetVolumeParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String terminalid;
    private int call_vol;
    private int ring_vol;

    public SetVolumeParams(String userkey, String userid, String terminalid, int call_vol, int ring_vol) {
        super("setvolume");
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.call_vol = call_vol;
        this.ring_vol = ring_vol;
    }
}
