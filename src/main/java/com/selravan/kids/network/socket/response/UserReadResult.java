package com.selravan.kids.network.socket.response;

import java.util.List;

/**
 * KickUser is one "removed from the watch" notice, as the local message store keeps it.
 * result is the reply to "userread": the messages the watches sent, oldest first.
 */
public class UserReadResult extends BasicResult {
    public List<Msg> result;

    /**
     * One message from a watch. msgid names the voice or photo file on the server; type 3 is a
     * photo, any other a voice message of duration seconds; time is yyyyMMddHHmmss.
     */
    public static class Msg {
        public String terminalid;
        public String msgid;
        public int type;
        public int duration;
        public String time;
    }

    public static class KickUser {
        public String time;
    }
}
