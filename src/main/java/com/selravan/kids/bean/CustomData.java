package com.selravan.kids.bean;

import android.net.Uri;

/**
 * A notice row of one of the provider's notice tables (uri). type: 1 apply result, 2 a phone's
 * request, 3 owner change, 4 charging, 5 low battery, 6 fence, 7 SOS, 9 detach. time is the
 * "yyyy-MM-dd HH:mm:ss" text, date the time it was stored; origilat/origilng in millionths of a
 * degree.
 */
public class CustomData extends AbstractorMessage {
    public Uri uri;
    public String time;
    public long date;
    public String fencingid;
    public int origilat;
    public int origilng;
    public int notice;
    public String imei;
    public String phone;
    public String logid;
}
