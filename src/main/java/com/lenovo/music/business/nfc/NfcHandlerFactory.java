/*
 * Creates an NfcHandler only when the NfcAdapter, CreateBeamUrisCallback and NfcEvent framework
 * classes all load, and returns null otherwise, so callers must check for null. Each class is
 * tested by name with Class.forName.
 */
package com.lenovo.music.business.nfc;

import android.app.Activity;
import android.util.Log;

public class NfcHandlerFactory {
    private static boolean isClassAvailable(String clsName) {
        boolean ret = false;
        try {
            Class.forName(clsName);
            ret = true;
        } catch (ClassNotFoundException e) {
            ret = false;
        }

        return ret;
    }

    private static boolean isNfcSupported() {
        // && stops at the first class that fails to load.
        boolean ret = isClassAvailable("android.nfc.NfcAdapter")
                && isClassAvailable("android.nfc.NfcAdapter$CreateBeamUrisCallback")
                && isClassAvailable("android.nfc.NfcEvent");
        Log.d("NfcHandlerFactory", "isSupportNfc: " + ret);
        return ret;
    }

    public static NfcHandlerBase create(Activity activity) {
        return isNfcSupported() ? new NfcHandler(activity) : null;
    }
}
