/*
 * Accepts info, debug and warn calls and discards them, since each body is empty.
 */
package com.baidu.voicerecognition.log;

public class NoOpLogger {
    public static void info(String tag, String msg) {
    }
    
    public static void debug(String tag, String msg) {
    }
    
    public static void warn(String tag, String msg) {
    }
}
