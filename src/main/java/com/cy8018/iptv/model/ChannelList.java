/*
 * Gson target for a JSON object whose channels array becomes the list returned by getChannels.
 */
package com.cy8018.iptv.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

// data model of channel list
public class ChannelList {
    @SerializedName("channels")
    private List<ChannelItem> mChannels;

    public List<ChannelItem> getChannels(){
        return mChannels;
    }
}
