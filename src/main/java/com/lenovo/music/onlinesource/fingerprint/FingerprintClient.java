/*
 * Front end for fingerprint lookup. The constructor asks FingerprintHelper.createEngine for an
 * engine built from the BaiduFingerprint class, and identify passes its arguments unchanged to
 * that engine and returns its result.
 */
package com.lenovo.music.onlinesource.fingerprint;

import android.content.Context;

import com.lenovo.music.onlinesource.model.Music2;

public class FingerprintClient {


    private FingerprintEngine engine = null;
    private FingerprintHelper helper = null;

    public FingerprintClient(Context context) {

        helper = new FingerprintHelper();

        engine = helper.createEngine(BaiduFingerprint.class);
    }

    public Music2 identify(Context context,
                           String path,
                           String title,
                           String album,
                           String artist) throws FingerprintException {

        Music2 ret = engine.identify(context,path,title,album,artist);

        return ret;
    }

}
