/*
 * Declares one hook that maps an original channel string to an adapted one.
 */
package com.lenovo.lenovoabout.api;

public interface IChannelAdapter {
    String getAdapterChannel(String originChannelStr);
}
