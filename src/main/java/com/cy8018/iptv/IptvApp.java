/*
 * Stores the application context in a static field when the process starts, so any code can reach
 * it through getContext; before onCreate runs, getContext returns null.
 */
package com.cy8018.iptv;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that runs outside any activity, such as the web server.
 */
public class IptvApp extends Application {
    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
