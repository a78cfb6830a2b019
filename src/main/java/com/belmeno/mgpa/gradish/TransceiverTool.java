/*
 * Bridges to an optional task library that is located at runtime by reflection. Construction
 * probes two candidate packages for a ConfigConsts.VERSION field, then loads that package's
 * TransceiverManager singleton and its VmpCallback class. The static ready flag is set only when
 * both resolve. Every public method checks that flag first and otherwise does nothing, so calls
 * are quietly ignored when no library is present. Each call is forwarded by method name through
 * Reflect, and failures are caught instead of thrown. Callbacks are wrapped as the library's
 * VmpCallback type before they are handed over.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.reflectinterface.ITransceiverCallback;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;

public class TransceiverTool {

    /**
     * Loaded in initTransceiver alongside taskManager. The callback methods resolve VmpCallback
     * again by name through Class.forName and do not read this field.
     */
    private Class vmpCallbackClass;
    private Object taskManager;
    /**
     * Static and set once, at the end of a successful initTransceiver. While it is false, every
     * forwarding method returns without acting.
     */
    private static boolean ready;

    /**
     * Filled by findTaskPackage and initTransceiver. taskVersion only appears in log messages, and
     * taskPackage is the prefix for the class names that are looked up.
     */
    private String taskVersion = null;
    private String taskPackage = null;

    /**
     * Returns the named static field, or null when the class or field is missing, when the value
     * is null, or when the read throws for any reason.
     */
    private String readStaticField(String configConsts, String field) {
        try {
            String s = Reflect.onClass(configConsts).field(field).get();
            if (s != null) {
                return s;
            }
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Probes the candidates in order, so if both packages are on the classpath the first one wins.
     * As a side effect it stores the found VERSION in taskVersion, and it returns null when
     * neither class exposes that field.
     */
    private String findTaskPackage() {
        String v = readStaticField("com.belmeno.tgpatask.transceivertool.constant.ConfigConsts", "VERSION");
        if (v != null) {
            taskVersion = v;
            LogUtil.debug("find task version with pkg: com.belmeno.tgpatask");
            return "com.belmeno.tgpatask";
        }

        v = readStaticField("com.enq.transceiver.transceivertool.constant.ConfigConsts", "VERSION");
        if (v != null) {
            taskVersion = v;
            LogUtil.debug("find task version with pkg: com.enq.transceiver");
            return "com.enq.transceiver";
        }

        LogUtil.error("can not find any task version in this project!");
        return null;
    }

    /**
     * volatile is required for the double-checked locking in getInstance. Without it, another
     * thread could see a reference to a partly constructed instance.
     */
    private static volatile TransceiverTool instance;

    /**
     * The first call runs initTransceiver synchronously under the class lock. Later calls return
     * the cached instance, so the library lookup is attempted once per process even if it failed.
     */
    public static TransceiverTool getInstance() {
        if (instance == null) {
            synchronized (TransceiverTool.class) {
                if (instance == null) {
                    instance = new TransceiverTool();
                }
            }
        }
        return instance;
    }

    private TransceiverTool() {
        initTransceiver();
    }

    public void startTransceiver() {
        if (ready) {
            try {
                Reflect.on(taskManager).call("start");
            } catch (Exception e) {
                LogUtil.error("Transceiver start invoke exception!", e);
            }
        }
    }

    public void stopTransceiver() {
        if (ready) {
            try {
                Reflect.on(taskManager).call("stop");
            } catch (Exception e) {
                LogUtil.error("Transceiver stop invoke exception!", e);
            }
        }
    }

    private void initTransceiver() {
        String pkg = findTaskPackage();
        if (pkg == null) {
            return;
        }

        taskPackage = pkg;

        try {
            // The class name is built from the found package: for example, com.enq.transceiver
            // gives com.enq.transceiver.TransceiverManager, whose static getInstance is then
            // invoked.
            Object managerInstance = Reflect.onClass(taskPackage + ".TransceiverManager").call("getInstance").get();
            Class vmpCallback = Reflect.onClass(taskPackage + ".VmpCallback").get();

            // If either lookup yields null, ready stays false and no later call reaches the
            // library.
            if (managerInstance == null || vmpCallback == null) return;
            LogUtil.print("TransceiverTool: get task public class success! pkg: " + taskPackage + " , version: " + taskVersion);


            taskManager = managerInstance;
            vmpCallbackClass = vmpCallback;
            // Assigned last so that ready never becomes true before both references are stored.
            ready = true;
        } catch (Exception e) {
            LogUtil.error("TransceiverTool: get task public class failed! pkg: " + taskPackage);
        }
    }

    public void setTaskConfig(String speedTestServer) {
        if (ready) {
            try {
                // Any exception from this call is discarded without a log entry.
                Reflect.on(taskManager).call("setTaskConfig", speedTestServer);
            } catch (Exception ignore) {

            }
        }
    }
    public void localTaskApi(String tapi) {
        if (ready) {
            try {
                Reflect.on(taskManager).call("localTaskApi", tapi);
            } catch (Exception e) {
                LogUtil.error("Transceiver localTaskApi invoke exception!");
            }
        }
    }

    /**
     * Tries the combined initBase first. If it throws for any reason, it calls init with the user
     * id and then initByXid with the token, each only when that value is non-empty, so both may
     * run.
     */
    public void initBase(final String txUserId, final String token, final String appId, final Context context, final String cachedir) {
        if (ready) {
            try {
                Reflect.on(taskManager).call("initBase", txUserId, token, appId, context, cachedir);
            } catch (Exception e) {
                // initBase is unavailable: fall back to the older init entry points
                if (!TextUtils.isEmpty(txUserId)) {
                    try {
                        Reflect.on(taskManager).call("init", txUserId, appId, context);
                    } catch (Exception e2) {
                        LogUtil.error("Transceiver init invoke exception!", e2);
                    }
                }

                // Runs independently of the init attempt above, so a failure there does not skip
                // this call.
                if (!TextUtils.isEmpty(token)) {
                    try {
                        Reflect.on(taskManager).call("initByXid", token, appId, context);
                    } catch (Exception e2) {
                        LogUtil.error("Transceiver initByXid invoke exception!", e2);
                    }
                }
            }
        }
    }

    public void localTaskTapd(String taskThreadParam) {
        if (ready) {
            try {
                Reflect.on(taskManager).call("localTaskTapd", taskThreadParam);
            } catch (Exception e) {
                LogUtil.error("Transceiver localTaskTapd invoke exception!");
            }
        }
    }

    public void registerCallback(final ITransceiverCallback callback) {
        if (ready) {
            try {
                // The anonymous ITransceiverCallback forwards to the caller's callback. Reflect's
                // as() is asked to produce a VmpCallback-typed object from it, and a failing
                // Class.forName lands in the catch below.
                Object imp = Reflect.on(new ITransceiverCallback() {
                    @Override
                    public int notifySystemInfo(String arg0) {
                        return callback.notifySystemInfo(arg0);
                    }
                }).as(Class.forName(taskPackage + ".VmpCallback"));

                Reflect.on(taskManager).call("registerCallback", imp);
            } catch (Exception e) {
                LogUtil.error("Transceiver registerCallback invoke exception!");
            }
        }
    }

    public void localTaskApiWithCallback(String tapi, final ITransceiverCallback callback) {
        if (ready) {
            try {
                // Uses the same wrapping as registerCallback, but here the callback travels with
                // this single localTaskApi call rather than being registered.
                Object imp = Reflect.on(new ITransceiverCallback() {
                    @Override
                    public int notifySystemInfo(String arg0) {
                        return callback.notifySystemInfo(arg0);
                    }
                }).as(Class.forName(taskPackage + ".VmpCallback"));

                Reflect.on(taskManager).call("localTaskApi", tapi, imp);
            } catch (Exception e) {
                LogUtil.error("Transceiver registerCallback invoke exception!");
            }
        }
    }
}
