/*
 * Checks that the manifest wires up the app. The running application is EvplugApplication, the
 * package's launch intent names MainActivity, and building that activity through setup leaves it
 * resumed.
 */
package com.quasaro.evplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsFromItsManifest() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertEquals(EvplugApplication.class, app.getClass());
        Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.quasaro.evplug");
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        assertEquals(MainActivity.class, launcher);

        // setup drives the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue(activity.isResumed());
    }
}
