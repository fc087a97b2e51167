/*
 * Lets any activity of the app be started from the command line under Robolectric, without a
 * device, and prints the text it shows after a set time.
 */
package com.cy8018.iptv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * The start: runs an activity as the host starts it (-Dlaunch=ui.WebServerActivity, default
 * ui.MainActivity), keeps the main looper going for -Dseconds (default 10), then prints the texts
 * on screen. Plain "mvn test" does not run it: mvn -q test -Dtest=Launch -Dlaunch=... -Dseconds=...
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        // The property names a class relative to com.cy8018.iptv: ui.MainActivity becomes
        // com.cy8018.iptv.ui.MainActivity.
        Class<?> activityClass = Class.forName("com.cy8018.iptv." + System.getProperty("launch", "ui.MainActivity"));
        // A value that is not a number makes parseLong throw and fails the run.
        long seconds = Long.parseLong(System.getProperty("seconds", "10"));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        @SuppressWarnings("unchecked")
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity((Class<? extends Activity>) activityClass, intent).setup();
        // -Dseconds=3 sets the end 3000 ms from now.
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            // The looper's clock follows the real one, so delayed tasks run on time too
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The real sleep gives background threads time to finish and post their results to the
            // looper.
            Thread.sleep(50);
        }
        System.out.println("== " + activityClass.getSimpleName() + " shows:");
        // Prints the texts of the visible TextViews, in layout order.
        for (String text : TestSupport.texts(controller.get().getWindow().getDecorView())) {
            System.out.println(text);
        }
        // Tearing down runs the activity's pause, stop and destroy callbacks, so its onStop work,
        // such as stopping playback, runs before the test ends.
        controller.pause().stop().destroy();
    }
}
