/*
 * An uncaught-exception handler that writes a crash report into the application's diagnostic
 * preferences before passing the exception on. The report holds the thread name, the last recorded
 * startup phase and the full stack trace. It is also logged with the same phase.
 */
package app.startup;

import android.content.SharedPreferences;
import android.util.Log;

import com.quasaro.evplug.EvplugApplication;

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

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        // Any failure while building or saving the report is swallowed, so the previous handler
        // below is still reached.
        try {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            StringBuilder report = new StringBuilder().append("thread=" + thread.getName()).append('\n');
            SharedPreferences diagPrefs = this.app.diagPrefs;
            // "?" marks a crash before any startup phase was recorded.
            String crash = report.append("phase_at_crash=" + diagPrefs.getString("flutter.startup_native_phase", "?"))
                    .append("\n\n").append(stringWriter.toString()).toString();
            Log.e("EVPlugStartup", "uncaught phase=" + diagPrefs.getString("flutter.startup_native_phase", "?"), throwable);
            // commit() writes synchronously, unlike apply(), so the report is on disk before the
            // process dies.
            diagPrefs.edit().putString("flutter.startup_native_crash", crash).commit();
        } catch (Throwable th) {
        }
        // Null when no handler existed before this one; the exception then ends here.
        Thread.UncaughtExceptionHandler handler = this.defaultHandler;
        if (handler != null) {
            handler.uncaughtException(thread, throwable);
        }
    }
}
