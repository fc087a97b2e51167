/*
 * A Callable that returns ChannelUtil's EPG URL list for the URL given at construction.
 */
package com.cy8018.iptv.util;

import java.util.List;
import java.util.concurrent.Callable;

public class LoadEpgUrlListTask implements Callable<List<String>> {

    private final String url;

    public LoadEpgUrlListTask(String url) {
        this.url = url;
    }
    @Override
    public List<String> call() {
        return ChannelUtil.loadEpgUrlListFromUrl(url);
    }
}
