/*
 * Robolectric tests of the small library pieces, run against the test application context. The
 * host object turns each listener callback into a fixed label in the seen list, so assertions
 * compare which calls happened and in what order. Output of the line-splitting writer is read back
 * from the FragmentManager log tag.
 */
package app

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.Parcel
import app.binder.BinderHolder
import app.listener.ConfigListener
import app.listener.FailingConsumer
import app.listener.LogWriter
import app.settings.applyPreference
import app.state.SettingsSnapshot
import host.ConfigHost
import io.flutter.plugin.common.MethodCall
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val seen = mutableListOf<String>()
    private val host = object : ConfigHost {
        override fun handleConfigurationChanged(z: Boolean) { seen.add("configuration changed") }
        override fun handleLowMemory(z: Boolean) { seen.add("low memory") }
    }

    private fun logged() = ShadowLog.getLogsForTag("FragmentManager").map { it.msg }

    @Test
    fun readmeExampleRunsAsWritten() {
        val holder = object : BinderHolder() {
            override fun handleBundle(code: Int, data: Bundle?) { seen.add("bundle $code: ${data?.getString("station")}") }
        }
        val parcel = Parcel.obtain()
        holder.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        // The copy wraps the binder read back from the parcel, which in one process is the
        // original stub, so a transaction on the copy reaches the original holder's handleBundle.
        val copy = BinderHolder.CREATOR.createFromParcel(parcel)
        val data = Parcel.obtain()
        data.writeBundle(Bundle().apply { putString("station", "42") })
        data.setDataPosition(0)
        // Code 1 and the bundle's station value come back as "bundle 1: 42".
        copy.stub.asBinder().transact(1, data, null, 0)

        // Kind 0 forwards a configuration change. Kind 1 turns TRIM_MEMORY_COMPLETE into low
        // memory; a later test shows a running-low level ignored.
        ConfigListener(host, 0).accept(Configuration())
        ConfigListener(host, 1).accept(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)

        // Closing through use flushes the unterminated "second"; without the close, only "first
        // line" would be logged.
        LogWriter().use { it.write("first line\nsecond") }

        // Ordinal 1 picks keepScreenOn from PreferenceKey, so true is stored under
        // flutter.keepScreenOn.
        runBlocking { applyPreference(MethodCall("setPreference", listOf(1, true)), context) }

        assertEquals(listOf("bundle 1: 42", "configuration changed", "low memory"), seen)
        assertEquals(listOf("first line", "second"), logged())
        val prefs = context.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
        assertEquals(true, prefs.all["flutter.keepScreenOn"])
    }

    @Test
    fun binderHolderWrittenTwiceCarriesOneStub() {
        val holder = BinderHolder()
        val parcel = Parcel.obtain()
        holder.writeToParcel(parcel, 0)
        val stub = holder.stub
        // The second write must reuse the stub made by the first, so both parcel entries read back
        // as the same binder.
        holder.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertSame(stub, holder.stub)
        assertSame(stub.asBinder(), parcel.readStrongBinder())
        assertSame(stub.asBinder(), parcel.readStrongBinder())
    }

    @Test
    fun configListenerIgnoresOtherTrimLevelsAndFailingConsumerRejectsAll() {
        ConfigListener(host, 1).accept(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW)
        assertTrue(seen.isEmpty())
        for (kind in 0..1) {
            // For both kinds, null fails with a null-pointer error and a boxed Int fails with a
            // cast error.
            assertThrows(NullPointerException::class.java) { FailingConsumer(host, kind).accept(null) }
            assertThrows(ClassCastException::class.java) { FailingConsumer(host, kind).accept(80) }
        }
    }

    @Test
    fun logWriterSkipsEmptyLinesAndHoldsTheTailUntilFlush() {
        val writer = LogWriter()
        // Blank lines are dropped, and "tail" has no newline, so it stays buffered until flush.
        writer.write("\n\nline\n\ntail")
        assertEquals(listOf("line"), logged())
        writer.flush()
        assertEquals(listOf("line", "tail"), logged())
    }

    @Test
    fun applyPreferenceThrowsForAnOrdinalOutOfRange() {
        // PreferenceKey has two entries, so ordinal 2 is out of range, and the error surfaces
        // through runBlocking.
        assertThrows(IndexOutOfBoundsException::class.java) {
            runBlocking { applyPreference(MethodCall("setPreference", listOf(2, true)), context) }
        }
    }

    @Test
    fun settingsSnapshotsAreEqualFieldByField() {
        val snapshot = SettingsSnapshot(listOf("a"), true, "label", null)
        val same = SettingsSnapshot(listOf("a"), true, "label", null)
        assertEquals(snapshot, same)
        assertEquals(snapshot.hashCode(), same.hashCode())
        // Changing any one of the four fields breaks equality.
        assertNotEquals(snapshot, SettingsSnapshot(listOf("a"), true, "label", listOf("t")))
        assertNotEquals(snapshot, SettingsSnapshot(listOf("a"), true, null, null))
        assertNotEquals(snapshot, SettingsSnapshot(listOf("a"), false, "label", null))
    }

    @Test
    fun dialogBuildsOnTheContextItIsGiven() {
        val dialog = object : d.a_2(context) {}
        assertNotNull(dialog.window)
    }
}
