/*
 * Holds the fields of one "updatefencing" request, all set once by the constructor. There are no
 * getters, so nothing here reads them back, and BasicParams receives only the request name.
 */
package com.selravan.kids.network.socket.request;

/**
 * Request for "updatefencing", an existing fence named by fencingid. location as in
 * SaveFencingParams.
 */
public class UpdateFencingParams extends BasicParams {

    /**
     * Every instance gets the same fixed channel; no constructor parameter sets it.
     */
    private String channel = "BLUE-IDEA";
    private String userkey;
    private String terminalid;
    private String location;
    private String fencingname;
    private int fencingtype;
    private int maptype;
    private String fencingid;
    private int notice;

    public UpdateFencingParams(String userkey, String terminalid, String location, String fencingname, int fencingtype,
                               int maptype, String fencingid, int notice) {
        // The request name goes to BasicParams before any field is set.
        super("updatefencing");
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.location = location;
        this.fencingname = fencingname;
        this.fencingtype = fencingtype;
        this.maptype = maptype;
        this.fencingid = fencingid;
        this.notice = notice;
    }
}
