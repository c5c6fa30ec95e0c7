package com.lenovo.music.onlinesource.fingerprint;

/**
 * Builds a fingerprint engine from its class.
 */
public class FingerprintHelper {

    /**
     * A new instance of the engine class through its no-argument constructor; null if it can't be
     * made.
     */
    public FingerprintEngine createEngine(Class<? extends FingerprintEngine> engineClass) {
        try {
            return engineClass.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }
}
