/*
 * Prints rather than asserts, so the console output is the result. The Dart-side printer is
 * registered before the activity is built, so that messages sent during launch are printed too.
 */
package com.quasaro.evplug;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric (README): launches the activity that the manifest gives for the
 * launcher, or for -Dlink, plays the Dart side on the deep-link channel and prints what reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    static final String CHANNEL = "io.evplug/deep_links";

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String link = System.getProperty("link");
        // A -Dlink value becomes a VIEW intent with the BROWSABLE category, so only activities
        // whose filters accept browsable links resolve it.
        Intent intent = link == null
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        // When nothing in the manifest handles the intent, the run prints that and ends without
        // launching.
        if (target == null) {
            System.out.println("No activity of the manifest opens " + intent);
            return;
        }
        System.out.println("Launching " + target.activityInfo.name + " with " + intent);
        BinaryMessenger.dart.put(CHANNEL, (call, result) ->
                System.out.println("Dart side <- " + call.method + "(" + call.arguments + ")"));
        Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent)
                .setup();
        BinaryMessenger.platform.get(CHANNEL).onMethodCall(new MethodCall("getInitialDeepLink", null),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object answer) {
                        System.out.println("Dart side: getInitialDeepLink -> " + answer);
                    }

                    @Override
                    public void notImplemented() {
                        System.out.println("Dart side: getInitialDeepLink not implemented");
                    }
                });
        // Idling the main looper runs work posted during launch before the phases are printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Startup phases:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EVPlugStartup")) {
            System.out.println("  " + item.msg);
        }
    }
}
