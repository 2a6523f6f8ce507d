package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * Reply to "querywhitelist": the numbers the watch accepts calls from.
 */
public class QueryWhiteListResult extends BasicResult {
    public List<Data> result;

    public static class Data {
        public Phone phone;
        public String phoneid;
        public String username;
    }
}
