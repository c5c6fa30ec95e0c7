/*
 * Contract for identifying a track. Arguments pass by position; the shown caller supplies path,
 * title, album, artist.
 */
package com.lenovo.music.onlinesource.fingerprint;

import android.content.Context;

import com.lenovo.music.onlinesource.model.Music2;

public interface FingerprintEngine {
    Music2 identify(Context context, String musicPath, String albumName,
                   String singerName, String filename) throws FingerprintException;
}
