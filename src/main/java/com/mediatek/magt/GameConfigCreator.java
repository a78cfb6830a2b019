/*
 * Rebuilds a GameConfig from a Parcel for Android's Parcelable machinery by creating an empty
 * config that reads its own fields.
 */
package com.mediatek.magt;

import android.os.Parcel;
import android.os.Parcelable;

public final class GameConfigCreator implements Parcelable.Creator
{
    @Override
    public final Object createFromParcel(Parcel sid)
    {
        GameConfig config = new GameConfig();
        config.readFromParcel(sid);
        return config;
    }

    @Override
    public final Object[] newArray(int size)
    {
        return new GameConfig[size];
    }
}
