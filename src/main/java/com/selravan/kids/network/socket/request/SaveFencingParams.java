package com.selravan.kids.network.socket.request;

/**
 * Request for "savefencing", a new fence. location is "lat,lng,radius" for a circle (fencingtype
 * 1) or four "lat,lng" corners joined by ";" for a rectangle (fencingtype 2), in micro-degrees.
 */
public class SaveFencingParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;
    private String location;
    private String fencingname;
    private int fencingtype;
    private int maptype;
    private int notice;
    private int fencingcode;

    public SaveFencingParams(String userkey, String terminalid, String location, String fencingname, int fencingtype,
                             int maptype, int notice, int fencingcode) {
        super("savefencing");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.location = location;
        this.fencingname = fencingname;
        this.fencingtype = fencingtype;
        this.maptype = maptype;
        this.notice = notice;
        this.fencingcode = fencingcode;
    }
}
