/*
 * Parcelable record holding a type, an offset and a size, written as an int length header followed
 * by three ints. readFromParcel uses the header to land at the record's end whether it holds fewer
 * or more fields than this class reads. A shorter record leaves the missing fields at their old
 * values.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public class SystemIndex implements Parcelable {
    public static final Parcelable.Creator<SystemIndex> CREATOR = new SystemIndexCreator();
    public int offset;
    public int size;
    public int type;

    @Override
    public int describeContents() {
        return 0;
    }

    public final void readFromParcel(Parcel parcel) {
        int start = parcel.dataPosition();
        int length = parcel.readInt();
        // A negative header leaves the position just after it and changes no field.
        if (length < 0) {
            return;
        }
        // Fields are read only while they lie inside the length header
        try {
            this.type = parcel.readInt();
            if (parcel.dataPosition() - start < length) {
                this.offset = parcel.readInt();
                if (parcel.dataPosition() - start < length) {
                    this.size = parcel.readInt();
                    parcel.dataPosition();
                }
            }
        }
        finally {
            // This runs even if a read throws, so the parcel is left at the next record.
            parcel.setDataPosition(start + length);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeInt(this.type);
        parcel.writeInt(this.offset);
        parcel.writeInt(this.size);
        int end = parcel.dataPosition();
        // Go back and fill in the length header
        parcel.setDataPosition(start);
        // The length counts the header too. With four ints written it is 16 bytes.
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
