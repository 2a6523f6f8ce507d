package com.selravan.kids.base;

public class MyConstants {
    /**
     * Video calls to the watch (JusTalk) are offered.
     */
    public static boolean VideoCallEnabled = true;
}
