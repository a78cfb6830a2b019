/*
 * Wraps one native router session. The constructor derives a session key as the MD5 of
 * PreDownloadReporter's seed and passes it, the game package, the address and the timeout to
 * MGPANative.handleInit. Each instance method forwards to a native handler and returns its int
 * result, and none of those calls receives an instance handle. The handshake flag lives only in
 * Java, and callers set it after handshake returns 0.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.EncryptUtil;

public class RouterConnector {
    private int timeout = 0;
    private String ip = "";
    private int port = 0;
    private String deviceId = "";
    private String appVersion = "";
    private int protocolVersion = 0;
    private String sessionKey = "";
    private String gamePackage = "";
    private boolean handshakeDone = false;

    /**
     * Construction has a native side effect. Every new connector re-runs handleInit with its own
     * ip, port and timeout.
     */
    public RouterConnector(String ip, int port, int timeout, String deviceId, String appVersion, int protocolVersion) {
        this.timeout = timeout;
        this.ip = ip;
        this.port = port;
        this.deviceId = deviceId;
        this.appVersion = appVersion;
        this.protocolVersion = protocolVersion;
        this.sessionKey = EncryptUtil.getMD5(PreDownloadReporter.getSeed());
        this.gamePackage = AppUtil.getGamePackageName();
        MGPANative.handleInit(this.sessionKey, this.gamePackage, this.ip, this.port, this.timeout);
    }

    public void setHandshakeDone(boolean done) {
        this.handshakeDone = done;
    }

    public boolean isHandshakeDone() {
        return this.handshakeDone;
    }

    public int heartBeat() {
        return MGPANative.handleHeartBeat();
    }

    /**
     * Static and independent of any session. RouterManager.probeRouter uses it to test each
     * candidate port before a connector exists.
     */
    public static boolean checkRouterSupported(String ip, int port, int timeout, boolean hasDebugLog) {
        return MGPANative.isRouterSupported(ip, port, timeout, hasDebugLog);
    }

    public int updateTuples(String data) {
        return MGPANative.handleUpdateTuples(data);
    }

    /**
     * Combines the identity values given to the constructor with the caller's data, which
     * RouterManager.sendTuples supplies as a tuples JSON string.
     */
    public int handshake(String data) {
        return MGPANative.handleHandshake(this.deviceId, this.appVersion, this.protocolVersion, data);
    }

    public int reportData(String dataType, String data) {
        return MGPANative.handleReportData(dataType, data);
    }

    public int close() {
        return MGPANative.handleClose();
    }
}
