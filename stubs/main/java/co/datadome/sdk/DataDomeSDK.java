/*
 * Stand-in for the DataDome SDK, which no registry serves: the members the SDK core calls, doing
 * their plain work. It keeps the "datadome" cookie that the server sets and sends it back; it does
 * no bot check and never shows a captcha.
 */
package co.datadome.sdk;

import android.app.Application;
import android.view.MotionEvent;
import java.util.ArrayList;
import java.util.List;

public final class DataDomeSDK {

    /** What the back button does on the captcha page. */
    public enum BackBehaviour { GO_BACK, BLOCKED, GO_BACKGROUND }

    private DataDomeSDK() {
    }

    public static Builder with(Application application, String clientKey, String version) {
        return new Builder(clientKey, version);
    }

    public static final class Builder {
        final String clientKey;
        final String version;
        DataDomeSDKListener listener;
        boolean bypassAcceptHeader;
        boolean loggerActive;
        BackBehaviour backBehaviour = BackBehaviour.GO_BACK;
        private volatile String cookie = "";
        final List<DataDomeEvent> events = new ArrayList<>();
        int touchEvents;

        Builder(String clientKey, String version) {
            this.clientKey = clientKey;
            this.version = version;
        }

        public Builder listener(DataDomeSDKListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder bypassAcceptHeader(boolean bypass) {
            this.bypassAcceptHeader = bypass;
            return this;
        }

        public Builder activateDatadomeLogger(boolean active) {
            this.loggerActive = active;
            return this;
        }

        public Builder backBehaviour(BackBehaviour behaviour) {
            this.backBehaviour = behaviour;
            return this;
        }

        /** The cookie value, as "datadome=..." or the bare value. */
        public void setCookie(String cookie) {
            this.cookie = cookie.startsWith(DataDomeInterceptor.COOKIE_NAME + "=")
                    ? cookie.substring(DataDomeInterceptor.COOKIE_NAME.length() + 1) : cookie;
        }

        String getCookie() {
            return cookie;
        }

        /** The cookie as a Cookie header value, or "" before the server set one. */
        public String getCookieWithAttributes() {
            return cookie.isEmpty() ? "" : DataDomeInterceptor.COOKIE_NAME + "=" + cookie;
        }

        public synchronized void logEvent(DataDomeEvent event) {
            if (event != null) events.add(event);
        }

        public synchronized void handleTouchEvent(MotionEvent event) {
            touchEvents++;
        }
    }
}
