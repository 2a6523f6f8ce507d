package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * Reply to "querywatcherlist": the users who watch the watch. phone holds the relation and the
 * mobile number.
 */
public class QueryWatcherListResult extends BasicResult {
    public List<Data> result;

    public static class Data {
        public Phone phone;
        public String areacode;
        public int isowner;
        public String username;
    }
}
