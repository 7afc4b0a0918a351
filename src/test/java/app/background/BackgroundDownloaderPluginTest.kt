/*
 * Robolectric tests of the downloader plugin. They read what it leaves on the shared channels and
 * in preferences. posts() drains what would reach the Dart background channel, and calling a
 * post's onFail checks the fallback that the post stores. clearState empties the channels and task
 * sets first, because they live in objects that every test shares.
 */
package app.background

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.graphics.PathMeasure
import android.util.Base64
import androidx.work.WorkManager
import app.settings.ExceptionType
import app.settings.PluginState
import app.settings.ResumeData
import app.settings.Task
import app.settings.TaskCompletionQueue
import app.settings.TaskException
import app.settings.TaskOptions
import app.settings.TaskStatus
import app.settings.UpdateQueues
import app.settings.Updates
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ObjectInputStream
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BackgroundDownloaderPluginTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("downloader", Context.MODE_PRIVATE)
    private val plugin = BackgroundDownloaderPlugin(0)

    @Before
    fun clearState() {
        posts()
        // Draining with tryReceive never suspends on an empty channel.
        while (UpdateQueues.finishedTaskIds.tryReceive().isSuccess) continue
        while (TaskCompletionQueue.channel.tryReceive().isSuccess) continue
        PluginState.remainingTasks.clear()
        PluginState.canceledTaskIds.clear()
        PluginState.cancelUpdateSentForTaskId.clear()
    }

    /**
     * tryReceive yields null once the channel is empty, which ends the sequence.
     */
    private fun posts() = generateSequence { UpdateQueues.posts.tryReceive().getOrNull() }.toList()

    /**
     * Reads one of the plugin's stored maps by the middle part of its key; a missing key decodes
     * as an empty map.
     */
    private fun storedMap(key: String): Map<String, String> =
        Json.decodeFromString(prefs.getString("com.bbflight.background_downloader.$key.v2", "{}")!!)

    @Test
    fun storeInPrefsMapAddsOrReplacesOneEntry() {
        BackgroundDownloaderPlugin.storeInPrefsMap("k", "a", "1", prefs)
        BackgroundDownloaderPlugin.storeInPrefsMap("k", "b", "2", prefs)
        // The third call replaces "a" and leaves "b", so the stored JSON holds a=3 and b=2.
        BackgroundDownloaderPlugin.storeInPrefsMap("k", "a", "3", prefs)
        assertEquals(mapOf("a" to "3", "b" to "2"), Json.decodeFromString<Map<String, String>>(prefs.getString("k", null)!!))
    }

    @Test
    fun progressIsPostedOnlyWhenAskedForAndKeptWhenUndelivered() = runBlocking {
        // A task that asked only for status updates gets no progress post.
        BackgroundDownloaderPlugin.processProgressUpdate(Task("s", Updates.status, 0), 0.5, prefs, 100L, 2.0, 10L)
        assertTrue(posts().isEmpty())
        BackgroundDownloaderPlugin.processProgressUpdate(Task("p", Updates.progress, 0), 0.5, prefs, 100L, 2.0, 10L)
        val post = posts().single()
        // The argument list is the progress followed by the three numbers given after prefs, in
        // call order.
        assertEquals("progressUpdate" to listOf(0.5, 100L, 2.0, 10L), post.method to post.arg)
        post.onFail()
        assertTrue(storedMap("progressUpdateMap").getValue("p").contains("\"progress\":0.5"))
    }

    @Test
    fun resumeDataIsKeptLocallyPostedAndKeptWhenUndelivered() = runBlocking {
        val resumeData = ResumeData(Task("r", Updates.none, 0), "/tmp/part", 42L, "etag")
        // Resume data is kept in localResumeData by taskId and also posted as its path, start byte
        // and eTag.
        BackgroundDownloaderPlugin.processResumeData(resumeData, prefs)
        assertEquals(resumeData, PluginState.localResumeData["r"])
        val post = posts().single()
        assertEquals("resumeData" to listOf("/tmp/part", 42L, "etag"), post.method to post.arg)
        post.onFail()
        assertTrue(storedMap("resumeDataMap").getValue("r").contains("\"requiredStartByte\":42"))
    }

    @Test
    fun finalStatusPostsMarkersCleansUpAndRunsTheCallback() = runBlocking {
        val dart = mutableListOf<String>()
        // Plays the Dart side of the callbacks channel and records each method name with its
        // arguments.
        BinaryMessenger.dart["com.bbflight.background_downloader.callbacks"] =
            MethodChannel.MethodCallHandler { call, _ -> dart.add(call.method + " " + call.arguments) }
        val task = Task("t1", Updates.statusAndProgress, 0, TaskOptions(7L))
        // t9 sits beside t1 to show that finishing t1 removes only t1's entry from the task map.
        prefs.edit().putString("com.bbflight.background_downloader.taskMap.v2",
            Json.encodeToString(mapOf("t1" to task, "t9" to Task("t9", Updates.none, 0)))).commit()

        plugin.processStatusUpdate(task, TaskStatus.running, prefs, context = context)
        val headers = mapOf<String?, List<String>?>("Content-Type" to listOf("text/plain"), null to listOf("x"), "X-None" to null)
        // The headers include a null key and a null value. Both are dropped, and the remaining
        // header name is lower-cased in the post.
        plugin.processStatusUpdate(task, TaskStatus.complete, prefs, null, "body", headers, 200, "text/plain", "utf-8", context)

        val sent = posts()
        // Traced: running posts status ordinal 1 with five nulls. Complete first posts progress
        // 1.0, then status ordinal 2 with the response fields, because the task asked for both
        // kinds of update.
        assertEquals(listOf(
            "statusUpdate" to listOf(1, null, null, null, null, null),
            "progressUpdate" to listOf(1.0, -1L, -1.0, -1000L),
            "statusUpdate" to listOf(2, "body", mapOf("content-type" to listOf("text/plain")), 200, "text/plain", "utf-8"),
        ), sent.map { it.method to it.arg })
        sent.last().onFail()
        assertTrue(storedMap("statusUpdateMap").getValue("t1").contains("\"status\":\"complete\""))
        assertEquals(setOf("t9"), prefs.getString("com.bbflight.background_downloader.taskMap.v2", "")!!
            .let { Json.decodeFromString<Map<String, Task>>(it).keys })
        assertEquals("t1", UpdateQueues.finishedTaskIds.tryReceive().getOrNull())
        // lastFinishedTime is stamped when the task finishes, so it falls within the last five
        // seconds.
        assertTrue(System.currentTimeMillis() - UpdateQueues.lastFinishedTime < 5000)
        // Only the complete update runs the Dart callback, and its argument is the status update's
        // JSON, which starts with the task.
        assertTrue(dart.single(), dart.single().startsWith("onTaskFinishedCallback {\"task\":{\"taskId\":\"t1\""))
    }

    @Test
    fun retryCancelWindowAndCanceledOverrideShapeWhatIsPosted() = runBlocking {
        val retrying = Task("t2", Updates.none, 1)
        // A failure with a retry left still posts ordinal 4 with the exception's type string,
        // description, code and body, even though the task asked for no updates.
        plugin.processStatusUpdate(retrying, TaskStatus.failed, prefs,
            TaskException(ExceptionType.httpResponse, "not found", 404), "body", context = context)
        assertEquals(listOf("statusUpdate" to listOf(4, "TaskHttpException", "not found", 404, "body")),
            posts().map { it.method to it.arg })
        // The task's WorkManager work is canceled through its taskId tag.
        assertTrue(WorkManager.getInstance(context).canceledTags.contains("taskId=t2"))

        val canceled = Task("t3", Updates.statusAndProgress, 0)
        plugin.processStatusUpdate(canceled, TaskStatus.canceled, prefs, context = context)
        // The repeated cancel is not posted again. Only one progress -2.0 and one status 5 appear
        // below, yet each call still reports t3 as finished.
        plugin.processStatusUpdate(canceled, TaskStatus.canceled, prefs, context = context)
        assertEquals(listOf(
            "progressUpdate" to listOf(-2.0, -1L, -1.0, -1000L),
            "statusUpdate" to listOf(5, null, null, null, null, null),
        ), posts().map { it.method to it.arg })

        // For a task in canceledTaskIds, a failed update is posted as canceled, ordinal 5, without
        // exception fields.
        PluginState.canceledTaskIds.add("t4")
        plugin.processStatusUpdate(Task("t4", Updates.status, 0), TaskStatus.failed, prefs, context = context)
        assertEquals(listOf(5, null, null, null, null, null), posts().single().arg)
        val finished = generateSequence { UpdateQueues.finishedTaskIds.tryReceive().getOrNull() }.toList()
        assertEquals(listOf("t2", "t3", "t3", "t4"), finished)
    }

    @Test
    fun remainingTaskEndingEarlyOnlyReportsItsFinish() = runBlocking {
        val task = Task("t5", Updates.statusAndProgress, 0)
        PluginState.remainingTasks.add(task)
        PluginState.stringsForTaskId["t5"] = mapOf("title" to "Station map")
        // A paused remaining task sends its finish info with its strings to the completion queue,
        // followed by the null entry. Nothing is posted and no finish is reported.
        plugin.processStatusUpdate(task, TaskStatus.paused, prefs, context = context)
        val info = TaskCompletionQueue.channel.tryReceive().getOrNull()!!
        assertEquals(task to mapOf("title" to "Station map"), info.task to info.strings)
        assertEquals(null, TaskCompletionQueue.channel.tryReceive().getOrThrow())
        assertTrue(posts().isEmpty())
        assertTrue(UpdateQueues.finishedTaskIds.tryReceive().isFailure)
    }

    @Test
    fun methodCallsListsPathsAndSignatures() {
        val answers = mutableListOf<Any?>()
        // An unrecognized method still answers success with null rather than notImplemented.
        plugin.onMethodCall(MethodCall("any", null), object : MethodChannel.Result {
            override fun success(result: Any?) { answers.add(result) }
            override fun notImplemented() { answers.add("notImplemented") }
        })
        assertEquals(listOf(null), answers)

        // encodeList returns Base64 of the Java-serialized list, so ObjectInputStream reads the
        // same list back.
        val bytes = Base64.decode(plugin.encodeList(listOf("a", 1)), Base64.DEFAULT)
        assertEquals(listOf("a", 1), ObjectInputStream(bytes.inputStream()).readObject())

        // From (1,1) to (4,5) the line spans dx 3 and dy 4, so its measured length is 5.
        assertEquals(5f, PathMeasure(BackgroundDownloaderPlugin.linePath(1f, 1f, 4f, 5f), false).length, 0.01f)

        val signature = Signature("0a0b")
        shadowOf(context.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.example.signed"
            signatures = arrayOf(signature)
        })
        assertEquals(listOf(signature), plugin.getSignatures(context.packageManager, "com.example.signed")!!.toList())
    }
}
