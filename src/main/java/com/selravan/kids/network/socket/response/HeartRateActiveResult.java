package com.selravan.kids.network.socket.response;

/**
 * One frame of the "heartrateactive" stream. state 0 open, 1 active mode, 2 measuring, 3 failed;
 * content is the measured value once done.
 */
public class HeartRateActiveResult extends BasicResult {
    public Result result;

    public static class Result {
        public int state;
        public HeartRateQueryResult.Result content;
    }
}
