package com.selravan.kids.network.socket.response;

/**
 * Reply to "getnewapp". result.url is the newer app's download address, null when the app is up
 * to date.
 */
public class GetNewAppResult extends BasicResult {
    public Result result;

    public static class Result {
        public String url;
    }
}
