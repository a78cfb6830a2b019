/*
 * Parcel uses this to rebuild ThreadLoad objects. Each one is created empty and filled by its own
 * readFromParcel, and newArray returns an array of null slots.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public final class ThreadLoadCreator
implements Parcelable.Creator<ThreadLoad> {
    @Override
    public final ThreadLoad createFromParcel(Parcel parcel) {
        ThreadLoad threadLoad = new ThreadLoad();
        threadLoad.readFromParcel(parcel);
        return threadLoad;
    }

    @Override
    public final ThreadLoad[] newArray(int size) {
        return new ThreadLoad[size];
    }
}
