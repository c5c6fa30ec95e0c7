/*
 * When the class is loaded, a static initializer creates a logs directory on external storage and
 * opens a buffered writer onto LenovoMusic.log there. An IOException in that step is printed and
 * leaves writer null. The private constructor records the current time in the shared static
 * startTime.
 */
package com.lenovo.music.entry;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class Logger {
    private static Logger[] instances = new Logger[100];
    private static int instanceCount = 0;
    private static Date createTime = new Date();
    private static long startTime;
    
    private static final String logDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logs";
    private static final String logFile = logDir + "/LenovoMusic.log";
    private static PrintWriter writer = null;
    
    static 
    {
        try {
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            
            // FileWriter without the append flag truncates any existing log file each time the
            // class is loaded.
            writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile)));
        } catch(IOException ex) {
            ex.printStackTrace();
        }
    }
    
    private Logger() {
        startTime = System.currentTimeMillis();
    }
    
    public static void log(Object o) {
    }
}
