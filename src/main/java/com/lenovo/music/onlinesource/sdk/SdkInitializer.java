/*
 * Contract for one SDK's start-up step, which SdkManager.init runs.
 */
package com.lenovo.music.onlinesource.sdk;

public abstract class SdkInitializer {
    public abstract void init();
}
