/*
 * Base NFC handler that only stores the activity and the callback, plus a process-wide NFC switch
 * that defaults to false. NfcHandler overrides setCallback to register with the adapter.
 */
package com.lenovo.music.business.nfc;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

public class NfcHandlerBase {
    protected static String TAG = "NfcHandlerBase";

    private static boolean nfcEnabled = false; // control switch

    protected Activity activity;
    protected BeamUrisCallback callback = null;

    public NfcHandlerBase(Activity activity) {
        this.activity = activity;
    }

    public static void enableNfc(boolean enabled) {
        Log.d(TAG, "enableNfc: " + enabled);
        nfcEnabled = enabled;
    }

    public static boolean isNfcEnabled() {
        return nfcEnabled;
    }


    public void setCallback(BeamUrisCallback createBeamUrisCallbackImpl) {
        callback = createBeamUrisCallbackImpl;
    }


    public interface BeamUrisCallback {
        /**
         * The event is typed Object; NfcHandler passes in the NfcEvent it receives.
         */
        public Uri[] createBeamUris(Object nfcEvent);
    }
}
