/*
 * Parcelable bundle of client and process details: pid and thread ids, package and version
 * strings, signature and license bytes, a death-listener binder and two feature ints.
 * writeToParcel lays them out after an int length header that it patches in last. readFromParcel
 * reads them back in the same order, stops at the first field that starts past that length, then
 * jumps to the record's end. The field order in the two methods must stay identical, and fields
 * appended at the end are skipped by a reader that stops earlier.
 */
package com.mediatek.magt;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class SystemInit implements Parcelable {
    public static final Parcelable.Creator<SystemInit> CREATOR = new SystemInitCreator();
    public byte[] appLicense;
    /**
     * Sent with writeStrongBinder, so the receiver gets a binder reference rather than a copy of
     * an object.
     */
    public IBinder clientDeathListener;
    public String clientVersion;
    public int featureInst;
    public int featureReq;
    public String packageName;
    public int pid;
    public int render_tid;
    public byte[] signature;
    public String systemVersion;
    public int tid;

    @Override
    public int describeContents() {
        return 0;
    }

    public final void readFromParcel(Parcel parcel) {
        int start = parcel.dataPosition();
        int length = parcel.readInt();
        // A negative length returns at once, with the position just after the header and no field
        // changed.
        if (length < 0) {
            return;
        }
        // Fields are read only while they lie inside the length header
        try {
            this.pid = parcel.readInt();
            if (parcel.dataPosition() - start < length) {
                this.tid = parcel.readInt();
                if (parcel.dataPosition() - start < length) {
                    this.packageName = parcel.readString();
                    if (parcel.dataPosition() - start < length) {
                        this.clientVersion = parcel.readString();
                        if (parcel.dataPosition() - start < length) {
                            this.systemVersion = parcel.readString();
                            if (parcel.dataPosition() - start < length) {
                                this.render_tid = parcel.readInt();
                                if (parcel.dataPosition() - start < length) {
                                    // createByteArray returns null for a null array written by
                                    // writeByteArray, so signature and appLicense may be null
                                    // after reading.
                                    this.signature = parcel.createByteArray();
                                    if (parcel.dataPosition() - start < length) {
                                        this.appLicense = parcel.createByteArray();
                                        if (parcel.dataPosition() - start < length) {
                                            // Reading stops before any field that starts at or
                                            // past the header's length, so a shorter record leaves
                                            // later fields like featureReq at their old values.
                                            this.clientDeathListener = parcel.readStrongBinder();
                                            if (parcel.dataPosition() - start < length) {
                                                this.featureReq = parcel.readInt();
                                                if (parcel.dataPosition() - start < length) {
                                                    this.featureInst = parcel.readInt();
                                                    parcel.dataPosition();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        finally {
            // This runs even if a read throws, so the parcel is left at the end of this record for
            // whatever follows.
            parcel.setDataPosition(start + length);
        }
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = parcel.dataPosition();
        parcel.writeInt(0);
        parcel.writeInt(this.pid);
        parcel.writeInt(this.tid);
        parcel.writeString(this.packageName);
        parcel.writeString(this.clientVersion);
        parcel.writeString(this.systemVersion);
        parcel.writeInt(this.render_tid);
        parcel.writeByteArray(this.signature);
        parcel.writeByteArray(this.appLicense);
        parcel.writeStrongBinder(this.clientDeathListener);
        parcel.writeInt(this.featureReq);
        parcel.writeInt(this.featureInst);
        int end = parcel.dataPosition();
        // Go back and fill in the length header
        parcel.setDataPosition(start);
        // The length includes the header itself, which is why readFromParcel measures from the
        // position before the header.
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }
}
