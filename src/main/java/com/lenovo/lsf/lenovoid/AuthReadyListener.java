/*
 * No-argument callback that LenovoIdFacade.registerListener hands to the manager.
 */
package com.lenovo.lsf.lenovoid;

public interface AuthReadyListener {
    void onReady();
}
