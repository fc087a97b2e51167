/*
 * Gives the settings fragment an activity to live in; everything the settings screen shows or does
 * comes from the fragment that the layout declares.
 */
package com.cy8018.iptv.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.cy8018.iptv.R;

/**
 * Only inflates activity_settings, which holds SettingsFragment, and keeps no state of its own.
 */
public class SettingsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
    }
}
