/*
 * Carries five integer boost parameters across a Parcel using a length-prefixed layout. Because of
 * the prefix, a reader can accept shorter payloads and skip over longer ones.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public class BoostRequest implements Parcelable {
    public int mode;
    public int level;
    public int duration;
    public int target;
    public int flags;

    public BoostRequest() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // A placeholder int is written first and patched afterwards with the byte length, prefix
        // included. Five ints give 4 + 20 = 24, so 24 is written, and the position is then
        // restored to the end.
        int fallbackDataPos = out.dataPosition();
        out.writeInt(0);

        out.writeInt(mode);
        out.writeInt(level);
        out.writeInt(duration);
        out.writeInt(target);
        out.writeInt(this.flags);

        int dataLen = out.dataPosition();
        out.setDataPosition(fallbackDataPos);
        out.writeInt(dataLen - fallbackDataPos);
        out.setDataPosition(dataLen);
    }

    public final void readFromParcel(Parcel in) {
        // Reading stops as soon as the consumed bytes reach remoteSize, and any fields not read
        // keep their current values. For example, with remoteSize 12 only mode and level are read.
        // The finally block always jumps to oldSize + remoteSize, so any extra trailing fields are
        // skipped. A negative size returns without reading anything further.
        int oldSize = in.dataPosition();
        int remoteSize = in.readInt();
        if (remoteSize < 0) {
            return;
        }

        try {
            mode = in.readInt();
            if (in.dataPosition() - oldSize < remoteSize) {
                level = in.readInt();
                if (in.dataPosition() - oldSize < remoteSize) {
                    duration = in.readInt();
                    if (in.dataPosition() - oldSize < remoteSize) {
                        target = in.readInt();
                        if (in.dataPosition() - oldSize < remoteSize) {
                            flags = in.readInt();
                            int localSize = in.dataPosition() - oldSize;
                        }
                    }
                }
            }
        } finally {
            in.setDataPosition(oldSize + remoteSize);
        }
    }

    public static final Parcelable.Creator<BoostRequest> CREATOR = new BoostRequestCreator();
}
