/*
 * Rebuilds a BoostRequest from a Parcel for Android's Parcelable machinery by creating an empty
 * request and letting it read its own fields.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public final class BoostRequestCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel sid)
    {
        BoostRequest request = new BoostRequest();
        request.readFromParcel(sid);
        return request;
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new BoostRequest[size];
    }
}
