package com.lenovo.music.channel;

import com.lenovo.lenovoabout.api.IChannelAdapter;

/**
 * Maps the "lite" channel to "common" before delegating to the wrapped adapter.
 */
public class LiteFallbackChannelAdapter implements IChannelAdapter{
	
	IChannelAdapter wrapped = null;
	
	public LiteFallbackChannelAdapter(IChannelAdapter adapter) {
		wrapped = adapter;
	}

	@Override
	public String getAdapterChannel(String originChannel) {
		if(originChannel!=null&&originChannel.equals("lite")){
			originChannel = "common";
		}
		// With no wrapped adapter the mapped value is returned as is, so "lite" still becomes
		// "common".
		return wrapped!=null?wrapped.getAdapterChannel(originChannel):originChannel;
	}

}
