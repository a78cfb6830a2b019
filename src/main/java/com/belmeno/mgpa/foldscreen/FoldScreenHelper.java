/*
 * Tracks the device's fold posture as one of four int statuses and calls one static listener only
 * when the status changes. Each activity lifecycle hook picks a detector in a fixed order: the API
 * detector if it is supported and the cloud config is not enabled, then the legacy detector, and
 * otherwise, only on start, a Jetpack WindowManager layout listener. That listener is registered
 * per activity and is delivered on the main thread through MyExecutor. onActivityStop must be
 * called to drop the adapter kept for that activity. getAppContext returns null until init
 * receives a non-null context.
 */
package com.belmeno.mgpa.foldscreen;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import androidx.core.util.Consumer;
import androidx.window.java.layout.WindowInfoTrackerCallbackAdapter;
import androidx.window.layout.DisplayFeature;
import androidx.window.layout.FoldingFeature;
import androidx.window.layout.WindowInfoTracker;
import androidx.window.layout.WindowLayoutInfo;

import com.belmeno.mgpa.foldscreen.cloud.CloudFoldConfig;
import com.belmeno.mgpa.foldscreen.impl.ApiFoldStatusDetector;
import com.belmeno.mgpa.foldscreen.impl.FoldDeviceChecker;
import com.belmeno.mgpa.foldscreen.impl.LegacyFoldStatusDetector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class FoldScreenHelper {
    public static final int UNKNOWN = -1;
    public static final int STATUS_FLAT = 0;
    public static final int STATUS_HALF_FOLD = 1;
    public static final int STATUS_FOLD = 2;
    private static final String TAG = "MGPA-FoldScreen";
    /**
     * Only one listener is held, and it is static. Registering replaces any earlier one, and
     * registering null turns notifications off.
     */
    private static OnFoldChangeNotifier mListener;
    private final LayoutStateChangeCallback layoutStateChangeCallback;
    private final MyExecutor mExecutor;
    /**
     * Holds the adapter built in onActivityStart for each activity that uses the layout-listener
     * path. Each entry keeps a strong reference to its Activity until onActivityStop removes it.
     */
    private final Map<Activity, WindowInfoTrackerCallbackAdapter> mTrackers = new HashMap<>();

    public static FoldScreenHelper getInstance() {
        return INSTANCE;
    }

    private FoldScreenHelper() {
        layoutStateChangeCallback = new LayoutStateChangeCallback();
        mExecutor = new MyExecutor();
    }
    /**
     * Created when the class is initialized. The constructor runs the field initializers for
     * mFoldStatus and mAppContext, so both are set before the instance is handed out.
     */
    public static final FoldScreenHelper INSTANCE = new FoldScreenHelper();

    /**
     * Starts as UNKNOWN, so the first detected status always differs from it and always reaches
     * the listener.
     */
    private int mFoldStatus = UNKNOWN;
    private Context mAppContext = null;

    public boolean isFoldDevice() {
        return FoldDeviceChecker.isFoldDevice();
    }

    public void registerFoldChangeListener(OnFoldChangeNotifier listener) {
        mListener = listener;
    }

    public int getFoldStatus() {
        return mFoldStatus;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    /**
     * A null context is ignored and any application context stored earlier is kept.
     */
    public void init(Context context) {
        if (context != null) {
            mAppContext = context.getApplicationContext();
        }
    }

    public void onActivityStart(Activity activity) {
        // Any failure from a detector or from WindowManager is printed and swallowed, so the
        // lifecycle caller never sees it.
        try {
            if (ApiFoldStatusDetector.isSupported() && !CloudFoldConfig.config.isEnabled()) {
                notifyFoldChange(ApiFoldStatusDetector.detectStatus(activity));
            }
            else {
                if (LegacyFoldStatusDetector.isSupported()) {
                    notifyFoldChange(LegacyFoldStatusDetector.detectStatus(activity));
                }
                else {
                    // Each start builds a new adapter. onActivityStop removes the callback
                    // through the adapter built for that activity.
                    WindowInfoTrackerCallbackAdapter windowInfoTracker = new WindowInfoTrackerCallbackAdapter((WindowInfoTracker.Companion.getOrCreate(activity)));
                    mTrackers.put(activity, windowInfoTracker);
                    windowInfoTracker.addWindowLayoutInfoListener(
                            activity, mExecutor, layoutStateChangeCallback
                    );
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void onActivityStop(Activity activity) {
        try {
            // For activities that took the API or legacy path, no adapter was stored, so remove
            // returns null and nothing is unregistered.
            WindowInfoTrackerCallbackAdapter tracker = mTrackers.remove(activity);
            if (tracker != null) {
                tracker.removeWindowLayoutInfoListener(layoutStateChangeCallback);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the API and legacy detectors are polled here. On the layout-listener path, changes
     * arrive through LayoutStateChangeCallback instead.
     */
    public void onActivityConfigurationChange(Activity activity, Configuration newConfig) {
        try {
            if (ApiFoldStatusDetector.isSupported() && !CloudFoldConfig.config.isEnabled()) {
                notifyFoldChange(ApiFoldStatusDetector.detectStatus(activity));
            }
            else {
                if (LegacyFoldStatusDetector.isSupported()) {
                    notifyFoldChange(LegacyFoldStatusDetector.detectStatus(activity));
                }
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void notifyFoldChange(int newState) {
        new StringBuilder().append("notifyFoldChange: new state: ").append(newState).append(", old state: ")
                .append(mFoldStatus);

        // Repeated equal states are dropped, so a FLAT report that follows FLAT never reaches the
        // listener. The listener runs on whichever thread called this method.
        if (newState == mFoldStatus) {
            return;
        }

        mFoldStatus = newState;
        if (null != mListener) {
            mListener.onFoldChange(newState);
        }
    }

    /**
     * Posts every command to the main looper, so layout callbacks update mFoldStatus and notify
     * the listener on the main thread.
     */
    public static class MyExecutor implements Executor {
        Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            mHandler.post(command);
        }
    }

    /**
     * An inner class rather than a static one, because it reads mFoldStatus and calls
     * notifyFoldChange on the enclosing instance.
     */
    public class LayoutStateChangeCallback implements Consumer<WindowLayoutInfo> {
        @Override
        public void accept(WindowLayoutInfo newLayoutInfo) {
            try {
                List<DisplayFeature> displayFeatures = newLayoutInfo.getDisplayFeatures();

                // Starts from the current status, so a first feature that is not a FoldingFeature,
                // or a fold state other than FLAT or HALF_OPENED, leaves the status unchanged and
                // notifies nothing.
                int newState = mFoldStatus;

                // A layout with no display features is reported as STATUS_FOLD.
                if (displayFeatures.isEmpty()) {
                    newState = STATUS_FOLD;
                }
                else {
                    // Only the first feature in the list is considered.
                    DisplayFeature displayFeature = displayFeatures.get(0);

                    if (displayFeature instanceof FoldingFeature) {
                        FoldingFeature foldingFeature = (FoldingFeature) displayFeature;

                        // The state is matched through its string form against "FLAT" and
                        // "HALF_OPENED".
                        String foldingFeatureState = foldingFeature.getState().toString();
                        if ("FLAT".equals(foldingFeatureState)) {
                            newState = STATUS_FLAT;
                        }
                        else if ("HALF_OPENED".equals(foldingFeatureState)) {
                            newState = STATUS_HALF_FOLD;
                        }
                    }
                }

                notifyFoldChange(newState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
