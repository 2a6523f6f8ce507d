package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * Reply to "querysteps": one entry per day that has steps, in date order.
 */
public class QueryStepsResult extends BasicResult {
    public List<Data> result;

    public static class Data {
        /**
         * yyyyMMdd.
         */
        public String date;
        public int steps;
    }
}
