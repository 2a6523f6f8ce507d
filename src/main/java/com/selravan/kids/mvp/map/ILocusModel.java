package com.selravan.kids.mvp.map;

/**
 * A watch's track between two times (yyyyMMddHHmmss).
 */
public interface ILocusModel {
    void locus(String terminalid, String beginTime, String endTime, int appVersion, LocusEventHandler handler);

    void onStop();
}
