/*
 * Records native startup diagnostics in the "FlutterSharedPreferences" store. onCreate first moves
 * the last run's phase, crash and device values into "previous" keys. It then records phases and a
 * device description. Before super.onCreate, it installs a CrashReporter that wraps the prior
 * default handler. MainActivity reports its own phases through logStartupPhase. Every write uses
 * commit, so each value is saved before the next step runs.
 */
package com.quasaro.evplug;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import app.startup.CrashReporter;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class EvplugApplication extends Application {

    /**
     * Null until onCreate assigns it; until then logStartupPhase only logs.
     */
    public SharedPreferences diagPrefs;

    /**
     * Logs the given startup phase and stores it in the diagnostics preferences.
     */
    public final void logStartupPhase(String phase) {
        Log.i("EVPlugStartup", "phase=".concat(phase));
        SharedPreferences prefs = diagPrefs;
        if (prefs != null) {
            // commit writes synchronously, so the latest phase survives even if the process dies
            // right afterwards.
            prefs.edit().putString("flutter.startup_native_phase", phase).commit();
        }
    }

    @Override
    public final void onCreate() {
        diagPrefs = getSharedPreferences("FlutterSharedPreferences", MODE_PRIVATE);
        // Move the values of the last run to the "previous" keys.
        String previousPhase = diagPrefs.getString("flutter.startup_native_phase", null);
        String previousCrash = diagPrefs.getString("flutter.startup_native_crash", null);
        String previousDevice = diagPrefs.getString("flutter.startup_native_device", null);
        // A value missing from the last run reads as null, and putString with null clears the
        // matching previous key. The device key is not removed here because it is overwritten just
        // below.
        diagPrefs.edit()
            .putString("flutter.startup_native_previous_phase", previousPhase)
            .putString("flutter.startup_native_previous_crash", previousCrash)
            .putString("flutter.startup_native_previous_device", previousDevice)
            .remove("flutter.startup_native_phase")
            .remove("flutter.startup_native_crash")
            .commit();

        logStartupPhase("app_oncreate_start");
        // One key=value pair per line, each ending in a newline. Supported ABIs are joined with
        // commas.
        diagPrefs.edit()
            .putString(
                "flutter.startup_native_device",
                "manufacturer=" + Build.MANUFACTURER + "\n"
                    + "brand=" + Build.BRAND + "\n"
                    + "model=" + Build.MODEL + "\n"
                    + "device=" + Build.DEVICE + "\n"
                    + "product=" + Build.PRODUCT + "\n"
                    + "sdk_int=" + Build.VERSION.SDK_INT + "\n"
                    + "release=" + Build.VERSION.RELEASE + "\n"
                    + "abis=" + String.join(",", Build.SUPPORTED_ABIS) + "\n"
                    + "fingerprint=" + Build.FINGERPRINT + "\n")
            .commit();
        // The handler is installed before super.onCreate so that failures from this point on reach
        // CrashReporter. It receives the earlier handler, which may be null.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this, previous));
        try {
            super.onCreate();
        } catch (Throwable t) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            String crashText = "Application.super.onCreate() threw:\n" + sw;
            Log.e("EVPlugStartup", "Application.super.onCreate() threw", t);
            diagPrefs.edit().putString("flutter.startup_native_crash", crashText).commit();
            // The error is rethrown after it is recorded, so startup still fails. The stored phase
            // stays at app_oncreate_start.
            throw t;
        }
        logStartupPhase("app_oncreate_done");
    }
}
