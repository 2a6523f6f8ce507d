/*
 * Carries a server reply holding a list of fence records, each of which can also be passed between
 * Android components as a Parcel. `writeToParcel` flattens a record into a fixed sequence of
 * strings, ints, doubles and a string array, and `CREATOR.createFromParcel` reads that same
 * sequence back into a new `Data`. The two methods share no state beyond this agreed order, so any
 * field added, removed or moved must change in both at the same position.
 */
package com.selravan.kids.network.socket.response;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import java.util.List;

public class FencingListResult extends BasicResult
{
    public List<Data> result;

    public static class Data implements Parcelable
    {
        public String fencingid;
        public int fencingcode;// 围栏编码
        public int notice;//通知手环
        public String relationId;
        public double centerLat;
        public double centerLng;
        public String address;

        public String fencingname;
        public String fencingdesc;
        public int radius;
        public boolean semiFinished;
        public int width;
        public int height;
        public int fencingtype;
        public int maptype;

        public String[] silenceTimes;

        /**
         * Reads each value in exactly the order `writeToParcel` writes it, since a Parcel holds no
         * field names; swapping two reads of the same type would silently put values into the
         * wrong fields.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>()
        {
            public Data createFromParcel(Parcel source)
            {
                Data result = new Data();
                result.fencingdesc = source.readString();
                result.fencingid = source.readString();
                result.fencingname = source.readString();
                result.fencingtype = source.readInt();
                result.notice = source.readInt();
                result.relationId = source.readString();
                result.maptype = source.readInt();
                result.address = source.readString();

                result.radius = source.readInt();
                result.width = source.readInt();
                result.height = source.readInt();
                result.centerLat = source.readDouble();
                result.centerLng = source.readDouble();

                // The boolean is stored as an int: 1 for true and 0 for false. Any other value
                // read here also becomes false.
                result.semiFinished = source.readInt() == 1;

                // Rebuilds the array from the length and the elements that `writeStringArray`
                // wrote.
                result.silenceTimes = source.createStringArray();
                // `fencingcode` comes after the string array in both methods and must stay last in
                // both.
                result.fencingcode = source.readInt();
                return result;
            }

            public Data[] newArray(int size)
            {
                return new Data[size];
            }
        };

        @Override
        public int describeContents()
        {
            // Returns 0 because no special objects, such as file descriptors, are written into the
            // Parcel.
            return 0;
        }

        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags)
        {
            dest.writeString(fencingdesc);
            dest.writeString(fencingid);
            dest.writeString(fencingname);
            dest.writeInt(fencingtype);
            dest.writeInt(notice);
            dest.writeString(relationId);
            dest.writeInt(maptype);
            dest.writeString(address);

            dest.writeInt(radius);
            dest.writeInt(width);
            dest.writeInt(height);

            dest.writeDouble(centerLat);
            dest.writeDouble(centerLng);

            // This 1/0 encoding must match the `== 1` test in `createFromParcel`.
            dest.writeInt(semiFinished ? 1 : 0);

            dest.writeStringArray(silenceTimes);
            dest.writeInt(fencingcode);
        }
    }
}
