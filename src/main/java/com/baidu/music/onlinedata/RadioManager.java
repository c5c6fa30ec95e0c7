/*
 * A singleton that fetches the radio catalogue and pages of a public channel's songs. Unlike the
 * other managers, its sync methods use the mContext stored by getInstance, so every request uses
 * the first caller's context. The async methods run the sync ones on DataRequestThreadPool and
 * deliver through RadioListener in onPostRun.
 */
package com.baidu.music.onlinedata;

import android.content.Context;

import com.baidu.music.WebConfig;
import com.baidu.music.helper.DataAcquirer;
import com.baidu.music.manager.DataRequestThreadPool;
import com.baidu.music.manager.Job;

import com.baidu.music.model.Channel;
import com.baidu.music.model.RadioList;

import java.util.HashMap;

/**
 * Radio catalogue and the songs of a public channel.
 */
public class RadioManager {

    private static RadioManager instance = null;

    private Context mContext;

    private RadioManager(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so that only one instance is created; its context is then used for every fetch
     * this class makes.
     */
    public static synchronized RadioManager getInstance(Context context) {
        if (instance == null) {
            instance = new RadioManager(context);
        }
        return instance;
    }

    public interface RadioListener {
        void onGetRadioList(RadioList radioList);

        void onGetPublicChannel(Channel channel);

        void onGetArtistChannel(Channel channel);
    }

    /**
     * The catalogue request carries no parameters.
     */
    public RadioList getRadioListSync() {
        return new DataAcquirer<RadioList>().acquire(mContext, WebConfig.RADIO_LIST_URL,
                new HashMap<String, String>(), new RadioList());
    }

    /** A page of the channel's songs; the songs change on each call, so nothing is cached. */
    public Channel getPublicChannelSync(long channelId, int pageSize, int pageNo) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("channelid", String.valueOf(channelId));
        // The arguments of this method are ordered (channelId, pageSize, pageNo), with size before
        // number, and callers must keep that order.
        params.put(WebConfig.PARAMETER_PAGE_NO, String.valueOf(pageNo));
        params.put(WebConfig.PARAMETER_PAGE_SIZE, String.valueOf(pageSize));
        return new DataAcquirer<Channel>().acquire(mContext, WebConfig.PUBLIC_CHANNEL_URL, params,
                new Channel(), 0);
    }

    public void getRadioListAsync(final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            RadioList mList;

            @Override
            protected void run() {
                mList = getRadioListSync();
            }

            @Override
            protected void onPostRun() {
                // With a null listener the catalogue is fetched and then dropped.
                if (listener != null) {
                    listener.onGetRadioList(mList);
                }
            }
        });
    }

    public void getPublicChannelAsync(final long channelId, final int pageSize, final int pageNo,
            final RadioListener listener) {
        DataRequestThreadPool.submit(new Job() {
            Channel mChannel;

            @Override
            protected void run() {
                mChannel = getPublicChannelSync(channelId, pageSize, pageNo);
            }

            @Override
            protected void onPostRun() {
                if (listener != null) {
                    listener.onGetPublicChannel(mChannel);
                }
            }
        });
    }
}
