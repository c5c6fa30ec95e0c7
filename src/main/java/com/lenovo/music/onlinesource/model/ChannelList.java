/*
 * Holds the song entries of a channel listing, parsed from the songinfo array under a result
 * object. parseFields hands that array to JsonListParser with a Channel3 prototype, copy and clone
 * go through ModelCopier.copyChannelList, and reset resets each entry, empties the list, then
 * resets the inherited state.
 */
package com.lenovo.music.onlinesource.model;

import java.util.ArrayList;
import java.util.List;

import com.lenovo.music.onlinesource.parser.JsonListParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ChannelList.
 * 
 */
public class ChannelList extends BaseObject2 {

    /**
     * all.
     */
    private List<Channel3> channels;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    protected void parseFields(JSONObject jsonObj) {
        try {
            // getJSONObject throws when result is missing or not an object; the exception is only
            // printed, and channels keeps its previous value, which may still be null.
            JSONArray array = jsonObj.getJSONObject("result").optJSONArray("songinfo");
            List<Channel3> channels = new JsonListParser<Channel3>().parseList(array, new Channel3());
            this.setChannels(channels);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * getChannels.
     * 
     * @return list.
     */
    public List<Channel3> getChannels() {
        return channels;
    }

    /**
     * setChannels.
     * @param list all.
     */
    private void setChannels(List<Channel3> list) {
        this.channels = list;
    }

    /**
     * addChannel.
     * @param channel bean.
     */
    public void addChannel(Channel3 channel) {
        // channels starts null and stays null until a parse or the first add, so copyChannelList
        // can fill a fresh copy through this method alone.
        if (channels == null) {
            channels = new ArrayList<Channel3>();
        }
        channels.add(channel);
    }

    @Override
    public BaseObject2 copy() {
        return ModelCopier.copyChannelList(this);
    }

    @Override
    public void reset() {
        if (channels != null && channels.size() > 0) {
            for (Channel3 channel : channels) {
                channel.reset();
            }
            channels.clear();
        }
        super.reset();
    }
}
