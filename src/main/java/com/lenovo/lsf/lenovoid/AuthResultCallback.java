/*
 * Receives an outcome, such as from LenovoIdFacade.login, as a flag and a message.
 */
package com.lenovo.lsf.lenovoid;

public interface AuthResultCallback {
    void onResult(boolean result, String message);
}
