/*
 * Coordinates the router feature through static state that is not synchronized. startRouter checks
 * the cloud flag, the native library and router availability, then starts background monitoring.
 * probeRouter resolves the router IP, tries the candidate ports, and on the first success builds a
 * RouterConnector and replays cached tuples. Tuples, events and status requests travel as
 * RouterMessageHandler messages. isRouterReady requires that the router was started, that a probe
 * succeeded and that a connector exists.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class RouterManager {
    /**
     * Set by probeRouter when a port answers, not by the native handshake. RouterConnector keeps
     * its own handshake flag for that.
     */
    private static boolean handshakeDone = false;
    private static boolean routerStarted = false;
    /**
     * Caches the last non-empty IpTuple list from updateTuples so that connectRouter can replay it
     * to a new connector.
     */
    private static List lastTuples = null;
    private static RouterConnector connector = null;
    /**
     * This default and the heartbeat interval are replaced by the cloud config in probeRouter, but
     * only when that config has a non-null port list.
     */
    private static long backgroundTimeoutSec = 30;//unit: second 30S
    private static int heartbeatIntervalMs = 5 * 1000;//unit: ms 5S

    private static void setHandshakeDone(boolean done) {
        handshakeDone = done;
    }

    public static void startRouter() {
        if (!DataRecorder.FeatureStatus.startRouter) {
            LogUtil.print("start router is not open in cloud config!");
            return;
        }
        boolean isTry = MGPANative.tryLoadLibrary();
        if (!isTry) {
            LogUtil.error("try load native so failed, ple check the so!");
            return;
        }
        boolean routerAvailable = MGPANative.isRouterAvailable();
        if (!routerAvailable) {
            LogUtil.print("start router is not supported in this version!");
            return;
        }
        routerStarted = true;
        RouterBackgroundMonitor.register(AppUtil.getAppContext());
        RouterBackgroundMonitor.startMonitor(AppUtil.getAppContext());
    }

    public static void requestRouterStatus() {
        if (!DataRecorder.FeatureStatus.startRouter) {
            return;
        }
        if (isRouterReady()) {
            RouterMessageHandler.getInstance().sendMessage(8, "", 0);
        }
    }

    /**
     * Reschedules itself by posting message 6 after heartbeatIntervalMs. In the background it
     * stops once the background duration exceeds backgroundTimeoutSec * 1000, for example 30 s
     * giving 30000. The connector is then released, the router is no longer ready, and the loop
     * ends.
     */
    public static void keepHeartbeat() {
        if (isRouterReady()) {
            if (!RouterBackgroundMonitor.inBackground) {
                connector.heartBeat();
                RouterMessageHandler.getInstance().sendMessage(6, "", heartbeatIntervalMs);
            } else {
                if (RouterBackgroundMonitor.getBackgroundDuration() > (backgroundTimeoutSec * 1000)) {
                    LogUtil.debug("router keep heartbeat in background long time, stop it!");
                    releaseConnector();
                } else {
                    connector.heartBeat();
                    RouterMessageHandler.getInstance().sendMessage(6, "", heartbeatIntervalMs);
                }
            }
        } else {
            LogUtil.debug("no router connector is valid, needn't to keep heartbeat!");
        }
    }

    /**
     * Leaves routerStarted and handshakeDone as they are. Only the null connector makes
     * isRouterReady false until the next probe connects.
     */
    public static void releaseConnector() {
        if (connector != null) {
            connector.close();
            connector = null;
        } else {
            LogUtil.debug("no router connector need to release!");
        }
    }

    public static void sendAppEvent(String data) {
        if (!DataRecorder.FeatureStatus.startRouter) {
            return;
        }
        if (data == null) {
            return;
        }
        RouterMessageHandler.getInstance().sendMessage(10, data, 0);
    }

    public static void sendNetworkEvent(String data) {
        if (!DataRecorder.FeatureStatus.startRouter) {
            return;
        }
        if (data == null) {
            return;
        }
        RouterMessageHandler.getInstance().sendMessage(9, data, 0);
    }

    /**
     * The first call on a connector performs the handshake. A return of 0 marks the connector and
     * starts the heartbeat loop, while any other return leaves it unmarked so that the next call
     * tries again. Later calls only update the tuples.
     */
    public static void sendTuples(String tuples) {
        LogUtil.debug("start to send ip tuples to router! tuples: %s", tuples);
        if (isRouterReady()) {
            if (!connector.isHandshakeDone()) {
                int ret = connector.handshake(tuples);
                if (ret == 0) {
                    connector.setHandshakeDone(true);
                    RouterMessageHandler.getInstance().sendMessage(6, "", heartbeatIntervalMs);
                } else {
                    LogUtil.debug("router handshake failed, ret: %d!", ret);
                }
            } else {
                connector.updateTuples(tuples);
            }
        }
    }

    public static boolean isRouterReady() {
        return (routerStarted && handshakeDone && (connector != null)) ? true : false;
    }

    /**
     * Only the four listed type names resolve to an address, and any other name returns "".
     */
    public static String getLocalAddress(String addressType) {
        if (!DataRecorder.FeatureStatus.startRouter) {
            return "";
        }
        if (addressType == null) {
            return "";
        }
        String address = "";
        if (addressType.equals("WIFI_IPV4")) {
            address = RouterAddressResolver.getAddress(RouterAddressResolver.AddressType.WIFI_IPV4);
        } else if (addressType.equals("WIFI_IPV6")) {
            address = RouterAddressResolver.getAddress(RouterAddressResolver.AddressType.WIFI_IPV6);
        } else if (addressType.equals("CELLULAR_IPV4")) {
            address = RouterAddressResolver.getAddress(RouterAddressResolver.AddressType.CELLULAR_IPV4);
        } else if (addressType.equals("CELLULAR_IPV6")) {
            address = RouterAddressResolver.getAddress(RouterAddressResolver.AddressType.CELLULAR_IPV6);
        }
        return address;
    }

    /**
     * Every element must be an IpTuple, and any failure returns null instead of JSON.
     */
    private static String tuplesToJson(List tuples) {
        try {
            JSONObject tuplesInfo = new JSONObject();
            JSONArray iptuples = new JSONArray();
            Iterator iterator = tuples.iterator();
            while (iterator.hasNext()) {
                IpTuple ipTuple = (IpTuple) iterator.next();
                iptuples.put(ipTuple.toJson());
            }
            tuplesInfo.put("tuples", iptuples);
            return tuplesInfo.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null input returns null. A parse error keeps the tuples read before the failure, and
     * entries for which fromJson returns null are skipped.
     */
    private static List parseTuples(String tuples) {
        List newTuples = new ArrayList();
        if (tuples == null) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(tuples);
            JSONArray array = jsonObject.getJSONArray("tuples");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                IpTuple ipTuple = IpTuple.fromJson(obj);
                if (ipTuple != null) newTuples.add(ipTuple);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug("the ip/port tuples data parse exception! ple check!");
        }
        return newTuples;
    }

    public static void updateTuples(String tuples) {
        if (!DataRecorder.FeatureStatus.startRouter) {
            LogUtil.print("start router func is not open!");
            return;
        }
        List newTuples = parseTuples(tuples);
        // Only a non-empty list replaces the cache. The list is sent as message 7 when the router
        // is ready and is otherwise kept for replay on the next connect.
        if (newTuples != null && newTuples.size() > 0) {
            lastTuples = newTuples;
            if (isRouterReady()) {
                RouterMessageHandler.getInstance().sendMessage(7, tuplesToJson(newTuples), 0);
            } else {
                LogUtil.debug("no router is supported, just cache ip tuples!");
            }
        } else {
            LogUtil.debug("the acc tuples data format is not corrent!");
        }
    }

    private static void connectRouter(String ip, int port) {
        // Both flags must be set. probeRouter sets handshakeDone just before calling this method,
        // so a connect only follows a successful probe.
        if (routerStarted && handshakeDone) {
            if (connector != null) {
                // The previous connector is closed before its replacement is created and its
                // native init runs.
                connector.close();//close last router
            }
            RouterCloudConfig routerCloudConfig = SdkConfigHolder.getInstance().config.routerConfig;
            if (routerCloudConfig != null) {
                connector = new RouterConnector(ip, port, routerCloudConfig.connectTimeoutMs, routerCloudConfig.deviceId, routerCloudConfig.appVersion, routerCloudConfig.protocolVersion);
            } else {
                // Without a router config, the connector uses a 2000 ms timeout, empty identity
                // strings and protocol 0.
                connector = new RouterConnector(ip, port, 2000, "", "", 0);
            }
            if (lastTuples != null && lastTuples.size() > 0) {
                LogUtil.debug("start to send last ip tuples to router!");
                // isRouterReady is already true because connector was just assigned, so sendTuples
                // performs the handshake at once.
                sendTuples(tuplesToJson(lastTuples));
            }
        } else {
            LogUtil.debug("this sdk or wifi don't support start acceleration !");
        }
    }

    public static void reportData(int dataType, String data) {
        if (data == null) {
            LogUtil.debug("report data to router failed! data is null!");
            return;
        }
        if (!isRouterReady()) {
            LogUtil.debug("report data to router failed! router is not connected!");
            return;
        }
        connector.reportData(String.valueOf(dataType), data);
    }

    public static void probeRouter() {
        // Cleared first, so the router reports not ready while probing. If no port answers, it
        // stays false and any existing connector goes unused.
        RouterManager.setHandshakeDone(false);
        RouterAddressResolver.init(AppUtil.getAppContext());
        String routerIp = RouterAddressResolver.getRouterIp();
        LogUtil.debug("get wifi client_ip: %s , router_ip: %s", RouterAddressResolver.getClientIp(), RouterAddressResolver.getRouterIp());
        // The HashSet removes duplicates, so 20009 is probed once even if the config lists it too.
        // Iteration follows hash order, not insertion order.
        HashSet<Integer> portHashSet = new HashSet<>();
        portHashSet.add(20009);
        int timeoutMs = 1000;

        RouterCloudConfig routerConfig = SdkConfigHolder.getInstance().config.routerConfig;
        if (routerConfig != null && routerConfig.ports != null) {
            portHashSet.addAll(routerConfig.ports);
            timeoutMs = routerConfig.probeTimeoutMs;
            heartbeatIntervalMs = routerConfig.heartbeatIntervalMs;
            backgroundTimeoutSec = routerConfig.backgroundTimeoutSec;
        }

        Iterator iterator = portHashSet.iterator();
        while (iterator.hasNext()) {
            int port = (Integer) iterator.next();
            boolean connectSuccess = RouterConnector.checkRouterSupported(routerIp, port, timeoutMs, LogUtil.isDebugLogOpen());
            // Probing stops at the first port that answers, and only that port gets a connector.
            if (connectSuccess) {
                RouterManager.setHandshakeDone(true);
                LogUtil.debug("this router ip/port connect success, ip: %s:%d ", routerIp, port);
                RouterManager.connectRouter(routerIp, port);
                break;
            } else {
                LogUtil.debug("this router ip/port cann't connect success, ip: %s:%d ", routerIp, port);
            }
        }
    }
}
