/*
 * Parsed socket reply, where result carries state and iflogin, both -1 unless the reply sets them.
 */
package com.selravan.kids.video;

import com.selravan.kids.network.socket.response.BasicResult;

public class HeartRateActiveResult2 extends BasicResult {
    public Result result;

    public static class Result {
        public int state = -1;
        public int iflogin = -1;
    }
}
