/*
 * Callable that fetches the channel list for one URL on whatever thread runs it, using a new
 * ChannelUtil per call.
 */
package com.cy8018.iptv.util;

import com.cy8018.iptv.database.ChannelData;

import java.util.List;
import java.util.concurrent.Callable;

public class LoadChannelListTask implements Callable<List<ChannelData>> {

    private final String url;

    public LoadChannelListTask(String url) {
        this.url = url;
    }

    @Override
    public List<ChannelData> call() {
        ChannelUtil channelUtil = new ChannelUtil();
        return channelUtil.loadChannelListFromUrl(url);
    }
}
