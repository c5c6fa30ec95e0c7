/*
 * Extends the presenter contract with an onDebugUnlock callback.
 */
package com.lenovo.lenovoabout;

import com.lenovo.lenovoabout.ui.AboutPresenter;

public interface DebugUnlockListener extends AboutPresenter {
    void onDebugUnlock();
}
