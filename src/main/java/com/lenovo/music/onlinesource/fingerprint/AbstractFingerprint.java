/*
 * Empty abstract base class with only a public no-argument constructor.
 */
package com.lenovo.music.onlinesource.fingerprint;

public abstract class  AbstractFingerprint {

    public AbstractFingerprint() {
    }
}
