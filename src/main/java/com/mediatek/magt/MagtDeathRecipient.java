/*
 * When the remote binder dies, tells MAGTExtensionAPI's state tracker it is disconnected, but only
 * if both extension and tracker are set.
 */
package com.mediatek.magt;

import android.os.IBinder;

public final class MagtDeathRecipient implements IBinder.DeathRecipient
{
    @Override
    public final void binderDied()
    {
        if (MAGTExtensionAPI._extension != null &&
            MAGTExtensionAPI._stateTracker != null)
        {
            MAGTExtensionAPI._stateTracker.OnDisconnected();
        }
    }
}
