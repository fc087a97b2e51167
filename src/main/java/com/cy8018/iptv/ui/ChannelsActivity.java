package com.cy8018.iptv.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cy8018.iptv.R;

/**
 * Activity used to display all channels in fullscreen.
 */
public class ChannelsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All content comes from the inflated layout; this activity keeps no state of its own.
        setContentView(R.layout.activity_channels);
    }
}
