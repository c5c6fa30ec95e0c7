/*
 * A no-argument callback that a caller implements to be told that initialisation has finished.
 */
package com.lenovo.lsf.lenovoid;

public interface OnInitFinishListener {
    void onInitFinish();
}
