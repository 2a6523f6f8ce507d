/*
 * Builds the authphone socket request from the caller's user, phone, device and log identifiers.
 * It stamps time itself at construction instead of taking it as an argument.
 */
package com.selravan.kids.network.socket.request;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AuthPhoneParams extends BasicParams {

    private String channel = "BLUE-IDEA";
    private String userkey;
    private String userid;
    private String phone;
    private String time;
    private String imei;
    private int ispass;
    private String logid;

    public AuthPhoneParams(String userkey, String userid, String phone, String imei, int ispass, String logid) {
        super("authphone");
        // The stamp uses the device's default locale and the pattern year-month-day
        // hour:minute:second, so it records the moment this object is created.
        @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale
                .getDefault());
        this.userkey = userkey;
        this.userid = userid;
        this.phone = phone;
        this.imei = imei;
        this.ispass = ispass;
        this.logid = logid;
        time = format.format(new Date());
    }
}
