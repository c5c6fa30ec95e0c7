package com.lenovo.lsf.lenovoid;

/** The outcome of a sign-in: the service ticket, or the "USS-xxxx" error. */
public interface OnAuthenListener {
    void onFinished(boolean ret, String data);
}
