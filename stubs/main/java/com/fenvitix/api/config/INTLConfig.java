// Stand-in for the plug-in host SDK (not served): the host's configuration, set by the host.
package com.fenvitix.api.config;

import java.util.concurrent.ConcurrentHashMap;

public class INTLConfig {
    /** The host's settings by key; the environment is "INTL_ENV". */
    public static final ConcurrentHashMap<String, String> configs = new ConcurrentHashMap<>();

    public static String getConfig(String key, String defaultValue) {
        String value = configs.get(key);
        return value == null ? defaultValue : value;
    }

    public static boolean isINTLProductionEnvironment() {
        return "production".equals(getConfig("INTL_ENV", "test"));
    }
}
