package app.startup;

import android.content.SharedPreferences;
import android.util.Log;

import com.quasaro.evplug.EvplugApplication;

import kotlin.jvm.internal.Intrinsics;

import java.io.PrintWriter;
import java.io.StringWriter;

// Stores the crash together with the startup phase, then hands off to the previous handler.
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    public final EvplugApplication app;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashReporter(EvplugApplication application, Thread.UncaughtExceptionHandler previousDefaultHandler) {
        this.app = application;
        this.defaultHandler = previousDefaultHandler;
    }

    /**
     * Every failure while recording is swallowed so the previous handler still runs and the crash
     * is not masked.
     */
    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        EvplugApplication evplugApplication = this.app;
        int flagNone = EvplugApplication.FLAG_NONE;
        try {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            StringBuilder report = new StringBuilder().append("thread=" + thread.getName()).append('\n');
            SharedPreferences diagPrefs = evplugApplication.diagPrefs;
            if (diagPrefs == null) {
                Intrinsics.throwUninitializedPropertyAccessException("diagPrefs");
                throw null;
            }
            // Phase reads "?" if no phase was ever stored.
            String crash = report.append("phase_at_crash=" + diagPrefs.getString("flutter.startup_native_phase", "?"))
                    .append("\n\n").append(stringWriter.toString()).toString();
            SharedPreferences prefsForLog = evplugApplication.diagPrefs;
            if (prefsForLog == null) {
                Intrinsics.throwUninitializedPropertyAccessException("diagPrefs");
                throw null;
            }
            Log.e("EVPlugStartup", "uncaught phase=" + prefsForLog.getString("flutter.startup_native_phase", "?"), throwable);
            SharedPreferences prefsForCommit = evplugApplication.diagPrefs;
            if (prefsForCommit == null) {
                Intrinsics.throwUninitializedPropertyAccessException("diagPrefs");
                throw null;
            }
            // commit rather than apply, because the process may die right after this call and the
            // report must already be on disk.
            prefsForCommit.edit().putString("flutter.startup_native_crash", crash).commit();
        } catch (Throwable th) {
        }
        // A null previous handler means the crash is recorded and logged but not passed on.
        Thread.UncaughtExceptionHandler handler = this.defaultHandler;
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }
}
