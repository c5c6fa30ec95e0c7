/*
 * Connects the app's BeamUrisCallback to Android Beam. When a callback is set and the device has
 * an NFC adapter, an NfcAdapter.CreateBeamUrisCallback is registered for the activity, and it
 * answers each beam request by delegating to the stored callback. Without an adapter, construction
 * only logs and callback registration does nothing.
 */
package com.lenovo.music.business.nfc;

import android.app.Activity;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.NfcEvent;
import android.util.Log;

public class NfcHandler extends NfcHandlerBase {
    private NfcAdapter nfcAdapter;

    private NfcAdapter.CreateBeamUrisCallback beamUrisCallback = null;

    public NfcHandler(Activity activity) {
        super(activity);

        // TAG is a static field of NfcHandlerBase, so this also changes the tag used by its static
        // enableNfc.
        TAG = "NfcHandler";

        initNfc(activity);
    }

    private void initNfc(Activity activity) {
        nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        this.activity = activity;
        if(null != nfcAdapter) {
            Log.d(TAG, "initNfc, Nfc is supported, continue setting ...");
        }
        else {
            Log.d(TAG, "initNfc, Nfc is NOT supported, Nfc handler NOT work.");
        }
    }

    private void setBeamCallback(NfcAdapter.CreateBeamUrisCallback createBeamUrisCallback) {
        if(null != activity && nfcAdapter != null) {
            beamUrisCallback = createBeamUrisCallback;
            nfcAdapter.setBeamPushUrisCallback(beamUrisCallback, activity);
        }
    }

    @Override
    public void setCallback(BeamUrisCallback createBeamUrisCallbackImpl) {
        callback = createBeamUrisCallbackImpl;

        if(null != callback) {
            setBeamCallback(new NfcAdapter.CreateBeamUrisCallback() {
                @Override
                public Uri[] createBeamUris(NfcEvent nfcEvent) {
                    // Reads the field at event time, so after setCallback(null) the registered
                    // adapter callback returns null.
                    BeamUrisCallback current = callback;
                    Uri[] uri = current == null ? null : current.createBeamUris(nfcEvent);
                    Log.d(TAG, "NFC:CreateBeamUrisCallback, event" + nfcEvent.toString() + (uri == null || uri.length == 0 ? "" : ", uri = " + uri[0]));

                    return uri;
                }
            });
        }
    }
}
