/*
 * Single hook through which LeServerRunner delivers a raw reply string, or null when the call
 * produced none.
 */
package com.lenovo.music.onlinesource.leserver;

public interface ResponseCallback{
	void onResponse(String response);
}
