// Stand-in for the plug-in host SDK (not served): loads a channel's plug-in by its class name, once.
package com.fenvitix.tools;

import com.fenvitix.foundation.INTLLog;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class INTLModules {
    private static final INTLModules INSTANCE = new INTLModules();

    private final Map<String, Object> instances = new ConcurrentHashMap<>();

    public static INTLModules getInstance() {
        return INSTANCE;
    }

    /**
     * The plug-in of [className], built with its channel: the class name less the module's part,
     * so com.fenvitix.friend.GarenaFriend for FriendInterface is channel "Garena". Null when there is
     * no such plug-in.
     */
    public Object getChannelInstance(Class<?> moduleInterface, String className, String seqId, boolean reload) {
        if (!reload && instances.containsKey(className)) return instances.get(className);
        try {
            Class<?> plugin = Class.forName(className);
            if (!moduleInterface.isAssignableFrom(plugin)) return null;
            String module = moduleInterface.getSimpleName().replace("Interface", "");
            String channel = plugin.getSimpleName().replace(module, "");
            Object instance = plugin.getConstructor(String.class).newInstance(channel);
            instances.put(className, instance);
            return instance;
        } catch (ReflectiveOperationException e) {
            INTLLog.e("[ " + seqId + " ] can not load " + className + ": " + e);
            return null;
        }
    }
}
