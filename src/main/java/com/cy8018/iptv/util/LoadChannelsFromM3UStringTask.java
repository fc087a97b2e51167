/*
 * A Callable that returns the channels parsed from the M3U text given at construction; it is run
 * in the background through TaskRunner.
 */
package com.cy8018.iptv.util;

import com.cy8018.iptv.database.ChannelData;

import java.util.List;
import java.util.concurrent.Callable;

public class LoadChannelsFromM3UStringTask implements Callable<List<ChannelData>> {

    private final String m3uString;

    public LoadChannelsFromM3UStringTask(String m3uString) {
        this.m3uString = m3uString;
    }
    @Override
    public List<ChannelData> call() {
        return ChannelUtil.getChannelsFromM3UString(m3uString);
    }
}
