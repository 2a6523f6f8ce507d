/*
 * Data writes its six fields to a Parcel in one fixed order, and CREATOR reads them back in that
 * same order, so the two sides must always be changed together.
 */
package com.selravan.kids.network.socket.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Reply to "queryalarm": the watch's alarms. Data travels to the alarm editor as the "alarm"
 * extra.
 */
public class QueryAlarmResult extends BasicResult {
    public List<Data> result;

    public static class Data implements Parcelable {
        /**
         * Null for an alarm not yet saved.
         */
        public String alarmid;
        /**
         * "H:M".
         */
        public String time;
        public int isopen;
        public int ringid;
        /**
         * Seven-bit day mask, 127 = every day.
         */
        public int week;
        public String name;

        /**
         * The read order must match writeToParcel exactly: string, string, int, int, int, string.
         * If one side were reordered alone, ringid would be read where isopen was written.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            public Data createFromParcel(Parcel source) {
                // Fields are filled one by one on an instance made with the no-arg constructor.
                Data result = new Data();
                result.alarmid = source.readString();
                result.time = source.readString();
                result.isopen = source.readInt();
                result.ringid = source.readInt();
                result.week = source.readInt();
                result.name = source.readString();
                return result;
            }

            public Data[] newArray(int size) {
                return new Data[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // An unsaved alarm has a null alarmid. writeString accepts null, and readString gives
            // null back.
            dest.writeString(alarmid);
            dest.writeString(time);
            dest.writeInt(isopen);
            dest.writeInt(ringid);
            dest.writeInt(week);
            dest.writeString(name);
        }
    }
}
