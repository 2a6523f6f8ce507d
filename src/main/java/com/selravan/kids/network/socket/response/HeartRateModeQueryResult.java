package com.selravan.kids.network.socket.response;

/**
 * Reply to "heartratemodequery": the periodic measuring settings. mode is the period in minutes,
 * heartrateopen "1" or "0".
 */
public class HeartRateModeQueryResult extends BasicResult {
    public Result result;

    public static class Result {
        public String btime;
        public String etime;
        public String mode;
        public String heartrateopen;

        public Result() {
        }
    }
}
