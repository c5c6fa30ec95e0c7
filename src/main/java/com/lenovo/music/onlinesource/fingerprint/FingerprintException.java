/*
 * Checked exception declared by FingerprintEngine.identify for identification failures.
 */
package com.lenovo.music.onlinesource.fingerprint;

public class FingerprintException extends Exception {

    private static final long serialVersionUID = 1L;

}
