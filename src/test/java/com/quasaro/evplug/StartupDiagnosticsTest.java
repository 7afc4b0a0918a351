/*
 * Tests the application's startup record in FlutterSharedPreferences. onCreate moves the previous
 * run's phase, crash and device entries to previous keys and starts a new record. The
 * CrashReporter it installs stores each crash with the phase reached, then passes it to the
 * handler that was default before it. Each test installs a recording handler first, so the
 * reporter wraps it.
 */
package com.quasaro.evplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import app.startup.CrashReporter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartupDiagnosticsTest {
    /**
     * Saved so the process-wide default handler, which outlives a single test, can be put back.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
    private final List<Object> passedOn = new ArrayList<>();
    private final Thread.UncaughtExceptionHandler recorder = (thread, throwable) -> {
        passedOn.add(thread);
        passedOn.add(throwable);
    };
    private EvplugApplication app;
    private SharedPreferences prefs;

    @Before
    public void nextRun() {
        app = (EvplugApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("FlutterSharedPreferences", 0);
        Thread.setDefaultUncaughtExceptionHandler(recorder);
    }

    @After
    public void restoreHandler() {
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    @Test
    public void startMovesThePreviousRunAsideAndInstallsCrashReporter() {
        // Seeds the record a previous run would leave: stopped at the start of the activity's
        // onCreate, with crash and device text.
        prefs.edit().putString("flutter.startup_native_phase", "main_activity_oncreate_start")
                .putString("flutter.startup_native_crash", "old crash")
                .putString("flutter.startup_native_device", "old device").commit();
        ShadowLog.clear();
        app.onCreate();

        assertEquals("main_activity_oncreate_start", prefs.getString("flutter.startup_native_previous_phase", null));
        assertEquals("old crash", prefs.getString("flutter.startup_native_previous_crash", null));
        assertEquals("old device", prefs.getString("flutter.startup_native_previous_device", null));
        assertEquals("app_oncreate_done", prefs.getString("flutter.startup_native_phase", null));
        // The old crash is moved, not copied, so its current key is gone.
        assertFalse(prefs.contains("flutter.startup_native_crash"));
        String device = prefs.getString("flutter.startup_native_device", "");
        assertTrue(device, device.startsWith("manufacturer=") && device.contains("\nfingerprint="));
        List<ShadowLog.LogItem> phases = ShadowLog.getLogsForTag("EVPlugStartup");
        assertEquals("phase=app_oncreate_start", phases.get(0).msg);
        assertEquals("phase=app_oncreate_done", phases.get(1).msg);
        CrashReporter reporter = (CrashReporter) Thread.getDefaultUncaughtExceptionHandler();
        assertSame(app, reporter.app);
        // The reporter keeps the handler that was default before onCreate, which here is the
        // recorder.
        assertSame(recorder, reporter.defaultHandler);
    }

    @Test
    public void crashIsStoredWithItsPhaseThenPassedOn() {
        app.onCreate();
        Thread thread = new Thread("worker-7");
        IllegalStateException boom = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, boom);

        String crash = prefs.getString("flutter.startup_native_crash", "");
        // Record format: a thread line, a phase line, a blank line, then the stack trace, which
        // begins with the exception's toString.
        assertTrue(crash, crash.startsWith("thread=worker-7\nphase_at_crash=app_oncreate_done\n\n"
                + "java.lang.IllegalStateException: boom"));
        assertEquals(List.of(thread, boom), passedOn);

        // With no phase stored and no previous handler, the crash is only recorded.
        prefs.edit().remove("flutter.startup_native_phase").commit();
        new CrashReporter(app, null).uncaughtException(thread, boom);
        // An absent phase is written as "?", and passedOn keeps only the first crash's two
        // entries.
        crash = prefs.getString("flutter.startup_native_crash", "");
        assertTrue(crash, crash.startsWith("thread=worker-7\nphase_at_crash=?\n"));
        assertEquals(2, passedOn.size());
    }
}
