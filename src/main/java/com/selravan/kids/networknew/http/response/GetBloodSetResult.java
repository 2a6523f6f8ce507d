/*
 * Response whose single result holds begin and end times, mode and open, as strings that default
 * to empty.
 */
package com.selravan.kids.networknew.http.response;

public class GetBloodSetResult extends BasicResult{

    public static class Result {
        public String btime = "";
        public String etime = "";
        public String mode = "";
        public String open = "";
    }

    public Result result;
}
