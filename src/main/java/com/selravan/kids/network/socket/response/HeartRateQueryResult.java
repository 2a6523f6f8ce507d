package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * Reply to "heartratequery": the heart rates of one day.
 */
public class HeartRateQueryResult extends BasicResult {
    public List<Result> result;

    public static class Result {
        public String heartrate;
        public String time;
        /**
         * "0" periodic, "1" active, "2" remote, "SOS".
         */
        public String type;
    }
}
