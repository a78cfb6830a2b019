/*
 * Provides event start and end logging hooks whose bodies are empty, so calling them has no
 * effect.
 */
package com.belmeno.mgpa.gradish;

public abstract class RouterConfig {
    private static int logLevel = 5;

    public static void logEventStart(String eventName, String msg){
    }

    public static void logEventEnd(String eventName, String msg){
    }
}
