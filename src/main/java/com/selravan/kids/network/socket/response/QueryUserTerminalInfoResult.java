/*
 * A reply that lists watch records. Each Data holds the profile fields that
 * UpdateUserTerminalInfoParams sends, but without its key, id or channel.
 */
package com.selravan.kids.network.socket.response;

import java.util.List;

public class QueryUserTerminalInfoResult extends BasicResult {
    public List<Data> result;

    public static class Data {
        public String name;
        public String relation;
        public String mobile;
        public String areacode;
        public String birthday;
        public String grade;
        public int height;
        public int weight;
        public int gender;
        public int pettype;
    }
}
