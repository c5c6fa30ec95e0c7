package com.lenovo.lsf.lenovoid;

/** Whether a user is signed in (LenovoIDApi.LENOVOUSER_ONLINE / LENOVOUSER_OFFLINE). */
public enum LOGIN_STATUS {
    OFFLINE, ONLINE
}
