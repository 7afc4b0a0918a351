/*
 * Three suspend callbacks serve as a post's onFail. Each one encodes a single update and merges it
 * into a JSON map in shared preferences, keyed by taskId. A later update for the same task
 * therefore replaces the earlier one in that map.
 */
package app.settings

import android.content.SharedPreferences
import app.background.BackgroundDownloaderPlugin.Companion.storeInPrefsMap
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.encodeToJsonElement
import kotlinx.serialization.json.put

// Each runs when its post can't be delivered, and keeps the update for the Dart side to read later.

class ProgressUpdateFallback(
    val task: Task,
    val progress: Double,
    val expectedFileSize: Long,
    val prefs: SharedPreferences,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // The progress record is built field by field: the task as nested JSON, then progress and
        // expectedFileSize as plain numbers, for example
        // {"task":{...},"progress":0.5,"expectedFileSize":100}.
        val update = buildJsonObject {
            put("task", Json.encodeToJsonElement(task))
            put("progress", progress)
            put("expectedFileSize", expectedFileSize)
        }
        storeInPrefsMap("com.bbflight.background_downloader.progressUpdateMap.v2", task.taskId, update.toString(), prefs)
    }
}

class StatusUpdateFallback(
    val task: Task,
    val statusUpdate: TaskStatusUpdate,
    val prefs: SharedPreferences,
) : suspend () -> Unit {
    override suspend fun invoke() {
        // Status updates and resume data go to separate maps, so one task can have an entry in
        // each.
        storeInPrefsMap(
            "com.bbflight.background_downloader.statusUpdateMap.v2",
            task.taskId,
            Json.encodeToString(statusUpdate),
            prefs
        )
    }
}

class ResumeDataFallback(val resumeData: ResumeData, val prefs: SharedPreferences) : suspend () -> Unit {
    override suspend fun invoke() {
        storeInPrefsMap(
            "com.bbflight.background_downloader.resumeDataMap.v2",
            resumeData.task.taskId,
            Json.encodeToString(resumeData),
            prefs
        )
    }
}
