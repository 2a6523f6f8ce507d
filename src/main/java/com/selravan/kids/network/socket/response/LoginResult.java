/*
 * A reply whose result carries a user id and key, a video user id and product strings.
 */
package com.selravan.kids.network.socket.response;

import java.util.List;

public class LoginResult extends BasicResult {
    public Data result;

    public static class Data {
        public String userid;
        public String userkey;
        public String videouserid;
        public List<String> products;
    }
}
