/*
 * Carries a mode/value pair across a Parcel using the same length-prefixed layout, so that payload
 * size differences are tolerated.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public class GameConfig implements Parcelable {
    public int mode;
    public int value;

    public GameConfig() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The prefix is patched with the total byte length, which for two ints is 4 + 8 = 12.
        int fallbackDataPos = out.dataPosition();
        out.writeInt(0);

        out.writeInt(mode);
        out.writeInt(value);

        int dataLen = out.dataPosition();
        out.setDataPosition(fallbackDataPos);
        out.writeInt(dataLen - fallbackDataPos);
        out.setDataPosition(dataLen);
    }

    public final void readFromParcel(Parcel in) {
        // With remoteSize 8, only mode is read and value keeps its current value. The finally
        // block then seeks past the declared payload.
        int oldSize = in.dataPosition();
        int remoteSize = in.readInt();
        if (remoteSize < 0) {
            return;
        }

        try {
            mode = in.readInt();
            if (in.dataPosition() - oldSize < remoteSize) {
                value = in.readInt();
                int localSize = in.dataPosition() - oldSize;
            }
        } finally {
            in.setDataPosition(oldSize + remoteSize);
        }
    }

    public static final Parcelable.Creator<GameConfig> CREATOR = new GameConfigCreator();
}
