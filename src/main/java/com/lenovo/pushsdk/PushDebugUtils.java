/*
 * Gates debug features behind a static switch that starts off. setOpenDebug is the only way to
 * change the switch and is allowed from one fixed package only. changeToTest and isInTestServer
 * throw PushDebugException while the switch is off. Because the switch is a static field, it
 * starts false again in each new process.
 */
package com.lenovo.pushsdk;

import android.content.Context;

import com.lenovo.pushservice.model.LPLocalDataModel;
import com.lenovo.pushservice.service.PushConfig;

public class PushDebugUtils {
    private static boolean debugOpen = false;

    /**
     * Precondition shared by the gated methods, which throw a checked exception rather than doing
     * nothing.
     */
    private static void checkDebugOpen() throws PushDebugException {
        if (!debugOpen) {
            throw new PushDebugException("DEBUG SWITCH CLOSED!");
        }
    }

    public static void changeToTest(Context context, boolean bTest) throws PushDebugException {
        checkDebugOpen();
        // The test-server choice is stored along with the caller's package name.
        LPLocalDataModel.getInstance(context).setTestServer(bTest, context.getPackageName());
    }

    public static boolean isInTestServer(Context context) throws PushDebugException {
        checkDebugOpen();
        return LPLocalDataModel.getInstance(context).isTestServer();
    }

    public static boolean isOpenDebug() {
        return debugOpen;
    }

    public static void setOpenDebug(Context context, boolean open) {
        // Any other package gets IllegalArgumentException before any state changes.
        if (!"com.example.pushuidemo".equalsIgnoreCase(context.getPackageName())) {
            throw new IllegalArgumentException("权限错误，如果需要DEBUG功能，请联系debug-a@push.example or debug-b@push.example.");
        }
        debugOpen = open;
        // Opening debug sets isDebug to true and USE_LOCAL_SERVER to false, and closing does the
        // reverse.
        PushConfig.isDebug = open;
        PushConfig.USE_LOCAL_SERVER = !open;
        // The data-model option is saved only outside permission-strict mode, meaning device and
        // target SDK are not both API 23 or higher; the static flags above change either way.
        if (!PushUtil.isPermissionStrictModel(context.getApplicationContext())) {
            LPLocalDataModel.getInstance(context).setDebugOption(open);
            DebugLog.log("PushDebugUtils", "debug function state changed!");
        }
    }

    /**
     * A checked exception, so callers of the gated methods must handle the case where the switch
     * is closed.
     */
    public static class PushDebugException extends Exception {
        public PushDebugException() {
        }

        public PushDebugException(String detailMessage) {
            super(detailMessage);
        }

        public PushDebugException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public PushDebugException(Throwable throwable) {
            super(throwable);
        }
    }
}
