package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * Reply to "querysilence": the watch's silent periods, times "HH:mm".
 */
public class QuerySilenceResult extends BasicResult {
    public List<Data> result;

    public static class Data {
        public String silenceid;
        public String begintime;
        public String endtime;
    }
}
