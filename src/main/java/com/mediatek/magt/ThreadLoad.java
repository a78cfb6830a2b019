/*
 * Parcelable sample of one thread's load: thread id, load, max load and a count, stored after an
 * int length header. writeToParcel patches the header in once the fields are written.
 * readFromParcel reads the fields in the same order while they fit within that length, then moves
 * to the record's end, so a shorter record leaves later fields at their old values.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public class ThreadLoad implements Parcelable {
    public static final Parcelable.Creator<ThreadLoad> CREATOR = new ThreadLoadCreator();
    public int count;
    public int load;
    public int maxLoad;
    public int tid;

    public final void readFromParcel(Parcel parcel) {
        int start = parcel.dataPosition();
        int length = parcel.readInt();
        // A negative header returns with the position just past it and no field changed.
        if (length < 0) {
            return;
        }
        // Fields are read only while they lie inside the length header
        try {
            this.tid = parcel.readInt();
            if (parcel.dataPosition() - start < length) {
                this.load = parcel.readInt();
                if (parcel.dataPosition() - start < length) {
                    this.maxLoad = parcel.readInt();
                    if (parcel.dataPosition() - start < length) {
                        this.count = parcel.readInt();
                        parcel.dataPosition();
                    }
                }
            }
        }
        finally {
            // Example: a record written by this class is 20 bytes, so start plus 20 lands on the
            // next record.
            parcel.setDataPosition(start + length);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeInt(this.tid);
        parcel.writeInt(this.load);
        parcel.writeInt(this.maxLoad);
        parcel.writeInt(this.count);
        int end = parcel.dataPosition();
        // Go back and fill in the length header
        parcel.setDataPosition(start);
        // The length counts the header as well as the four ints.
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
