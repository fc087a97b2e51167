/*
 * Callable that loads schedule entries from a URL, handing the channel list to ChannelUtil along
 * with it.
 */
package com.cy8018.iptv.util;

import com.cy8018.iptv.database.ChannelData;
import com.cy8018.iptv.database.ScheduleData;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

public class LoadScheduleListTask implements Callable<List<ScheduleData>> {

    private final String url;
    private final List<ChannelData> channelList;

    public LoadScheduleListTask(String url, List<ChannelData> channelList) {
        this.url = url;
        this.channelList = channelList;
    }

    @Override
    public List<ScheduleData> call() {
        ChannelUtil channelUtil = new ChannelUtil();
        try {
            return channelUtil.loadScheduleListFromUrl(url, channelList);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException is printed and gives null instead of propagating, so a Future reading
        // this result gets null rather than an ExecutionException.
        return null;
    }
}
