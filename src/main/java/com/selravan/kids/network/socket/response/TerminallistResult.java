/*
 * Carries a server reply listing terminals, and lets each `Terminal` travel between Android
 * components as a Parcel. The optional `Icon` is flattened inside the `Terminal` record behind a
 * presence flag, so that `createFromParcel` knows whether three more ints follow.
 */
package com.selravan.kids.network.socket.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TerminallistResult extends BasicResult{
    public List<Terminal> result;

    public static class Terminal implements Parcelable{
        public int isowner;//是否是本人
        public String terminalid;
        public String userterminalid;
        public int msgCount;
        public int chatCount;
        public Icon icon;
        public String videoterminalid;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(isowner);
            dest.writeString(terminalid);
            dest.writeString(userterminalid);
            dest.writeInt(msgCount);
            dest.writeInt(chatCount);
            dest.writeString(videoterminalid);
            // Presence flag for `icon`. A null icon writes only 0, so the record is 7 values long.
            // A present icon writes 1 followed by its three ints, making the record 10 values
            // long.
            dest.writeInt(icon != null ? 1 : 0);
            if (icon != null) {
                dest.writeInt(icon.alarm);
                dest.writeInt(icon.silence);
                dest.writeInt(icon.fencing);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }
        /**
         * Reads values in the same order as `writeToParcel`. After reading the flag, it reads the
         * three icon ints only when the flag is non-zero, and otherwise leaves `icon` null.
         */
        public static final Creator<Terminal> CREATOR = new Creator<Terminal>()
        {
            public Terminal createFromParcel(Parcel source)
            {
                Terminal terminal = new Terminal();
                terminal.isowner = source.readInt();
                terminal.terminalid = source.readString();
                terminal.userterminalid = source.readString();
                terminal.msgCount = source.readInt();
                terminal.chatCount = source.readInt();
                terminal.videoterminalid=source.readString();
                if (source.readInt() != 0) {
                    terminal.icon = new Icon();
                    terminal.icon.alarm = source.readInt();
                    terminal.icon.silence = source.readInt();
                    terminal.icon.fencing = source.readInt();
                }
                return terminal;
            }

            public Terminal[] newArray(int size)
            {
                return new Terminal[size];
            }
        };
    }

    /**
     * `Icon` is not Parcelable itself; `Terminal` writes and reads its three ints inline.
     */
    public static class Icon{
        public int alarm;
        public int silence;
        public int fencing;
    }
}
