/*
 * Forwards key data and map data received through DataObserver to the TransceiverDispatcher
 * singleton, and drops float arrays. Any Throwable from a dispatch is caught and only logged at
 * debug level.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class TransceiverObserver implements DataObserver {

    private static final String TAG = GradishConstants.LOG_TAG;

    @Override
    public void onFloatsReceived(int value, float[] values) {

    }

    @Override
    public void onKeyDataReceived(final int speedInfo, final String roomId) {
        try {
                    // Catching Throwable rather than Exception keeps Errors raised during dispatch
                    // from reaching whoever delivered the data.
                    TransceiverDispatcher.getInstance().dispatchKeyData(speedInfo, roomId);
                } catch (Throwable ignore) {
                    LogUtil.d(TAG, "TransceiverObserver key data run exception.");
                }
    }

    @Override
    public void onMapDataReceived(final HashMap outData) {
        try {
                    TransceiverDispatcher.getInstance().dispatchMapData(outData);
                } catch (Throwable ignore) {
                    LogUtil.d(TAG, "TransceiverObserver map data run exception.");
                }
    }
}
