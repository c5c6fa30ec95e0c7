package com.lenovo.lsf.lenovoid;

/** The account details of the signed-in user, or null when they could not be read. */
public interface OnUkiInfoListener {
    void onUkiInfo(AccountInfo info);
}
