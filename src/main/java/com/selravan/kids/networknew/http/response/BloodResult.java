/*
 * Response whose result holds content, state, a power-off flag and a flag; its strings default to
 * empty.
 */
package com.selravan.kids.networknew.http.response;

public class BloodResult extends BasicResult{

    public static class Data {
        public String content = "";
        public int state;
        public boolean isPowerOff;
        public String flag = "";
    }

    public Data result;
}
