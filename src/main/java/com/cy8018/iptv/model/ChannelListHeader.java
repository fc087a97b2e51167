package com.cy8018.iptv.model;

import androidx.leanback.widget.Row;

// data model of channel list header
public class ChannelListHeader extends Row {

    /**
     * Adds nothing to Row; it keeps Row's default id and header.
     */
    public ChannelListHeader(){
        super();
    }
}
