/*
 * A bound service that hands out a single ServiceStub instance as its binder.
 */
package com.mediatek.magt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public final class LocalMAGTService
        extends Service {

    public final ServiceStub serviceStub = new ServiceStub();

    @Override
    public IBinder onBind(Intent intent) {
        StringBuilder s = new StringBuilder();
        s.append("Service On Bind ");
        s.append(this);
        return this.serviceStub;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // The value 2 is Service.START_NOT_STICKY, so the system does not recreate the service
        // after it is killed.
        return 2;
    }
}
