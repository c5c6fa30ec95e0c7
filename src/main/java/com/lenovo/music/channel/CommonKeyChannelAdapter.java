/*
 * Changes the channel name "common" to "common_key" and returns any other value, including null,
 * unchanged.
 */
package com.lenovo.music.channel;

import com.lenovo.lenovoabout.api.IChannelAdapter;

public class CommonKeyChannelAdapter implements IChannelAdapter{

	@Override
	public String getAdapterChannel(String originChannel) {
		if(originChannel!=null&&originChannel.equals("common")){
			originChannel += "_key";
		}
		return originChannel;
	}

}
