/*
 * Turns task events from the download engine into posts on a queue and keeps the shared task
 * bookkeeping in step with them. Each post carries its method name, the task, an argument list and
 * a fallback passed as onFail. processStatusUpdate is the central path. It first checks the task
 * against the remaining-task set, then reports final states as special progress values and builds
 * and posts a TaskStatusUpdate. For final states it also cancels tagged work on failure, removes
 * the task from stored prefs and sends the task's id to finishedTaskIds. Shared state lives in
 * PluginState and UpdateQueues, and prefs writes go through PluginState.prefsLock.
 */
package app.background

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Path
import android.util.Base64
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.work.WorkManager
import app.settings.ChannelPost
import app.settings.ExceptionType
import app.settings.PluginState
import app.settings.ProgressUpdateFallback
import app.settings.ResumeData
import app.settings.ResumeDataFallback
import app.settings.StatusUpdateFallback
import app.settings.StoredTasks
import app.settings.Task
import app.settings.TaskCallbacks
import app.settings.TaskCompletionQueue
import app.settings.TaskException
import app.settings.TaskFinishInfo
import app.settings.TaskStatus
import app.settings.TaskStatusUpdate
import app.settings.UpdateQueues
import app.settings.Updates
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectOutputStream
import java.io.Serializable
import kotlin.concurrent.write
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** BackgroundDownloaderPlugin */
class BackgroundDownloaderPlugin(@JvmField val kind: Int) : MethodChannel.MethodCallHandler, M.t_2, d2.n_2, j0.c_2, k.o {

    /**
     * Ignores the view and fixes kind at 17.
     */
    constructor(view: RecyclerView) : this(17)

    /**
     * Ignores the manager and fixes kind at 18.
     */
    constructor(manager: StaggeredGridLayoutManager) : this(18)

    companion object {
        @JvmField
        var instance: BackgroundDownloaderPlugin? = null

        /// Stores [value] under [mapKey] in the JSON map kept in [prefs] under [prefsKey]
        @JvmStatic
        fun storeInPrefsMap(prefsKey: String, mapKey: String, value: String, prefs: SharedPreferences) {
            // The write lock makes the read, change and store one step, so two concurrent callers
            // cannot each write back a map missing the other's entry.
            PluginState.prefsLock.write {
                // A missing key reads as "{}", so the first store starts from an empty map.
                val jsonString = prefs.getString(prefsKey, "{}") as String
                val map = Json.decodeFromString<MutableMap<String, String>>(jsonString)
                // An existing mapKey is overwritten; other entries are kept.
                map[mapKey] = value
                val editor = prefs.edit()
                editor.putString(prefsKey, Json.encodeToString(map))
                // apply updates the in-memory prefs at once and writes to disk later, so the next
                // read under the lock already sees this value.
                editor.apply()
            }
        }

        @JvmStatic
        fun linePath(startX: Float, startY: Float, endX: Float, endY: Float): Path {
            // Builds one open straight segment from start to end, with no close.
            val path = Path()
            path.moveTo(startX, startY)
            path.lineTo(endX, endY)
            return path
        }

        @JvmStatic
        suspend fun postOnBackgroundChannel(
            method: String,
            task: Task,
            arg: Serializable,
            onFail: suspend () -> Unit
        ) {
            // Whether this suspends depends on the posts channel's capacity; the fallback travels
            // with the post rather than running here.
            UpdateQueues.posts.send(ChannelPost(task, method, arg, onFail))
        }

        @JvmStatic
        suspend fun processProgressUpdate(
            task: Task,
            progress: Double,
            prefs: SharedPreferences,
            expectedFileSize: Long,
            networkSpeed: Double,
            timeRemaining: Long
        ) {
            // Tasks not subscribed to progress get nothing posted; the argument order is progress,
            // expected size, speed, time remaining.
            if (task.updates == Updates.progress || task.updates == Updates.statusAndProgress) {
                postOnBackgroundChannel(
                    "progressUpdate",
                    task,
                    arrayListOf(progress, expectedFileSize, networkSpeed, timeRemaining),
                    ProgressUpdateFallback(task, progress, expectedFileSize, prefs)
                )
            }
        }

        @JvmStatic
        suspend fun processResumeData(resumeData: ResumeData, prefs: SharedPreferences) {
            // Caching before posting lets processStatusUpdate attach this resume data to a
            // TaskFinishInfo even if the post later falls back.
            PluginState.localResumeData[resumeData.task.taskId] = resumeData
            postOnBackgroundChannel(
                "resumeData",
                resumeData.task,
                arrayListOf(resumeData.data, resumeData.requiredStartByte, resumeData.eTag),
                ResumeDataFallback(resumeData, prefs)
            )
        }
    }

    /**
     * This and the other empty overrides below accept the callback and do nothing.
     */
    override fun a(menu: k.i_2, allMenusAreClosing: Boolean) {
    }

    fun encodeList(list: List<*>): String {
        try {
            val stream = ByteArrayOutputStream()
            val objectStream = ObjectOutputStream(stream)
            objectStream.writeObject(list)
            objectStream.flush()
            // Base64.DEFAULT output contains line breaks.
            return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT)
        } catch (e: IOException) {
            // A list element that is not Serializable raises an IOException from writeObject,
            // which surfaces here as an unchecked RuntimeException.
            throw RuntimeException(e)
        }
    }

    @Throws(PackageManager.NameNotFoundException::class)
    fun getSignatures(manager: PackageManager, packageName: String): Array<Signature>? {
        // Throws NameNotFoundException when the package is not installed; the returned array may
        // be null.
        return manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures
    }

    suspend fun processStatusUpdate(
        task: Task,
        status: TaskStatus,
        prefs: SharedPreferences,
        taskException: TaskException? = null,
        responseBody: String? = null,
        responseHeaders: Map<String?, List<String>?>? = null,
        responseStatusCode: Int? = null,
        mimeType: String? = null,
        charSet: String? = null,
        context: Context
    ) {
        var taskStatus = status
        // remove returns true only if the task was still pending. In that case paused, canceled
        // and failed end here with a TaskFinishInfo and no status or progress post.
        if (PluginState.remainingTasks.remove(task)) {
            if (taskStatus == TaskStatus.paused || taskStatus == TaskStatus.canceled || taskStatus == TaskStatus.failed) {
                TaskCompletionQueue.channel.send(
                    TaskFinishInfo(
                        context,
                        task,
                        PluginState.stringsForTaskId[task.taskId],
                        PluginState.localResumeData[task.taskId]
                    )
                )
                // A null on the completion channel follows the last pending task. For example,
                // with two pending tasks, a first failure sends only its info; a later completion
                // empties the set, sends null and then carries on below.
                if (PluginState.remainingTasks.isEmpty()) {
                    TaskCompletionQueue.channel.send(null)
                }
                return
            }
            if (PluginState.remainingTasks.isEmpty()) {
                TaskCompletionQueue.channel.send(null)
            }
        }
        val taskId = task.taskId
        // A task recorded as canceled reports canceled whatever status arrived, so a later failed
        // becomes canceled.
        if (PluginState.canceledTaskIds.contains(taskId)) {
            taskStatus = TaskStatus.canceled
        }
        // Example: a failed task with retriesRemaining 2 gives true. It then skips the -1.0
        // progress value and still posts a status update when it subscribes only to progress.
        val willRetry = taskStatus == TaskStatus.failed && task.retriesRemaining > 0
        var canSendStatusUpdate = true
        // final states are also reported as special (negative) progress values
        when (taskStatus) {
            // Progress values: complete 1.0, notFound -3.0, failed -1.0, canceled -2.0, paused
            // -5.0, each with -1 size, -1 speed and -1000 time remaining.
            TaskStatus.complete -> {
                processProgressUpdate(task, 1.0, prefs, -1L, -1.0, -1000L)
            }

            TaskStatus.notFound -> {
                processProgressUpdate(task, -3.0, prefs, -1L, -1.0, -1000L)
            }

            TaskStatus.failed -> {
                if (!willRetry) {
                    processProgressUpdate(task, -1.0, prefs, -1L, -1.0, -1000L)
                }
            }

            TaskStatus.canceled -> {
                // only send a cancel update once within 3 seconds for the same task
                val now = System.currentTimeMillis()
                // Drops entries older than 3000 ms. Example: a cancel at t=0 is sent; a second at
                // t=2000 finds the entry and is suppressed, status post included; one at t=3500
                // finds it pruned and is sent again.
                PluginState.cancelUpdateSentForTaskId = PluginState.cancelUpdateSentForTaskId.filter {
                    now - it.value < 3000L
                } as MutableMap<String, Long>
                canSendStatusUpdate = PluginState.cancelUpdateSentForTaskId[taskId] == null
                if (canSendStatusUpdate) {
                    PluginState.cancelUpdateSentForTaskId[taskId] = System.currentTimeMillis()
                    processProgressUpdate(task, -2.0, prefs, -1L, -1.0, -1000L)
                }
            }

            TaskStatus.paused -> {
                processProgressUpdate(task, -5.0, prefs, -1L, -1.0, -1000L)
            }

            else -> {}
        }
        // Non-final statuses carry only the task and status.
        val statusUpdate = if (taskStatus.isFinalState()) {
            val exception = if (taskStatus == TaskStatus.failed) {
                // A failure with no exception supplied gets a general one, so a failed update
                // always has an exception.
                taskException ?: TaskException(ExceptionType.general)
            } else {
                null
            }
            // The HTTP status code is kept only for complete and notFound.
            val statusCode = if (taskStatus != TaskStatus.complete && taskStatus != TaskStatus.notFound) {
                null
            } else {
                responseStatusCode
            }
            // Entries with a null key or value are dropped and keys are lowercased; if two keys
            // differ only in case, mapKeys keeps the later one.
            val headers = responseHeaders
                ?.filter { it.key != null && it.value != null }
                ?.mapKeys { (it.key as String).lowercase() }
            TaskStatusUpdate(task, taskStatus, exception, responseBody, statusCode, headers, mimeType, charSet)
        } else {
            TaskStatusUpdate(task, taskStatus, null, null, null, null, null, null)
        }
        if (canSendStatusUpdate) {
            // willRetry forces the post so a retry is reported regardless of the task's update
            // setting.
            if (task.updates == Updates.status || task.updates == Updates.statusAndProgress || willRetry) {
                val updateStatus = statusUpdate.status
                // Failed posts five values (ordinal, type string, description, HTTP code, body);
                // every other status posts six, with the final-state fields null unless the status
                // is final.
                val arg = if (updateStatus == TaskStatus.failed) {
                    val exception = statusUpdate.exception
                    arrayListOf(
                        updateStatus.ordinal,
                        exception?.exceptionType?.typeString,
                        exception?.description,
                        exception?.httpResponseCode,
                        statusUpdate.responseBody
                    )
                } else {
                    arrayListOf(
                        updateStatus.ordinal,
                        if (updateStatus.isFinalState()) statusUpdate.responseBody else null,
                        if (updateStatus.isFinalState()) statusUpdate.responseHeaders else null,
                        if (updateStatus != TaskStatus.complete && updateStatus != TaskStatus.notFound) null else statusUpdate.responseStatusCode,
                        if (updateStatus.isFinalState()) statusUpdate.mimeType else null,
                        if (updateStatus.isFinalState()) statusUpdate.charSet else null
                    )
                }
                postOnBackgroundChannel(
                    "statusUpdate",
                    task,
                    arg,
                    StatusUpdateFallback(task, statusUpdate, prefs)
                )
            }
        }
        // Non-final tasks stay in stored prefs and get no finish handling.
        if (!taskStatus.isFinalState()) {
            return
        }
        if (taskStatus == TaskStatus.failed) {
            // Work is found by the tag "taskId=" plus the id; result.get() blocks, so it waits on
            // the IO dispatcher.
            val operation = WorkManager.getInstance(context).cancelAllWorkByTag("taskId=" + task.taskId)
            try {
                withContext(Dispatchers.IO) {
                    operation.result.get()
                }
            } catch (e: Throwable) {
                // A failed cancel is only logged; cleanup continues.
                Log.w("BackgroundDownloader", "Could not kill task wih id " + task.taskId + " in operation: " + operation)
            }
        }
        // Uses the same lock as storeInPrefsMap so the stored task map is not rewritten
        // concurrently.
        PluginState.prefsLock.write {
            val tasksMap = StoredTasks.read(prefs)
            tasksMap.remove(task.taskId)
            val editor = prefs.edit()
            editor.putString("com.bbflight.background_downloader.taskMap.v2", Json.encodeToString(tasksMap))
            editor.apply()
        }
        // The timestamp is set before the id is sent, so anything receiving the id sees a time at
        // least this recent.
        UpdateQueues.lastFinishedTime = System.currentTimeMillis()
        UpdateQueues.finishedTaskIds.send(task.taskId)
        val options = task.options
        // The finish callback runs only when the task's options define onTaskFinished.
        if (options == null || options.onTaskFinished == null) {
            return
        }
        TaskCallbacks.handler.runOnTaskFinished(context, statusUpdate)
    }

    override fun m(menu: k.i_2): Boolean {
        return false
    }

    override fun o() {
    }

    /**
     * Every call, whatever its method name, is answered with success(null).
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.success(null)
    }

    override fun onScrollLimit(inputDeviceId: Int, source: Int, axis: Int, isStart: Boolean) {
    }

    override fun onScrollProgress(inputDeviceId: Int, source: Int, axis: Int, deltaInPixels: Int) {
    }

    override fun q(position: Int, value: Any?) {
    }

    /**
     * Kind 12 returns d2.m_2(); every other kind, including 17 and 18, gets a new empty ArrayList.
     */
    override fun x(): Any {
        return when (kind) {
            12 -> d2.m_2()
            else -> ArrayList<Any?>()
        }
    }
}
