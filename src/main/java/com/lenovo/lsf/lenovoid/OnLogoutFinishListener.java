package com.lenovo.lsf.lenovoid;

/** Told when the user has signed out. */
public interface OnLogoutFinishListener {
    void onLogoutFinish();
}
