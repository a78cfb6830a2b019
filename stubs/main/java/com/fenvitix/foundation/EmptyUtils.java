// Stand-in for the plug-in host SDK (not served): null-safe emptiness checks.
package com.fenvitix.foundation;

import java.util.Map;

public class EmptyUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }
}
