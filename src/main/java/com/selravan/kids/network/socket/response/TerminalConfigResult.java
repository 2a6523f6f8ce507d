/*
 * Holds the `result` object of a terminal configuration reply as public fields only, with no
 * logic. If it is filled through `NetworkClient`'s Gson mapping, each field name, underscores
 * included, must match its JSON key exactly. Keys missing from the reply leave int fields at 0 and
 * string fields at null.
 */
package com.selravan.kids.network.socket.response;

public class TerminalConfigResult extends BasicResult
{
    public Data result;

    public static class Data
    {
        public String camera;
        public int emergencynum;
        public int monitor;
        public int whitenum;
        public int confirmstate;

        public int interval;

        public String imei;
        public String mobile;
        public String qrcode;
        public int machinetype;

        public int silent;
        public int keynum;

        public int wechat;
        public String terminalname;

        public int gps;
        public int smsopen;

        /**
         * These underscore names are matched as written, so renaming them to camel case would stop
         * them being filled.
         */
        public int heart_rate;
        public int bloodpressure_rate;
        public int bloodoxygen_rate;

        public int shake;//摇头
        public int antioff;//防拔落
        public int alarm;//防拆
        public int pedometer;//计步

        public int search_terminal;
        public int reboot;
        public int end_call;
        public int make_call;
        public int video_jf;
        public int check_bill;

        public String workmode;
        public int time_set;
        public int schpower;
        public int volume;
        public int call_vol;
        public int ring_vol;

        public String language;
        public int behavior_mode;
        public int monitornum;
    }
}
