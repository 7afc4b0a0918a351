/*
 * Runs a finished task's Dart callback. Each call starts a new Flutter engine on the given context
 * and sends the final status update, encoded as JSON, over a method channel. It does not wait for
 * an answer.
 */
package app.settings

import android.content.Context
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class TaskCallbacks {
    /** Runs the task's Dart onTaskFinished callback with the JSON of the final update. */
    fun runOnTaskFinished(context: Context, statusUpdate: TaskStatusUpdate) {
        val engine = FlutterEngine(context)
        MethodChannel(engine.dartExecutor.binaryMessenger, "com.bbflight.background_downloader.callbacks")
            .invokeMethod("onTaskFinishedCallback", Json.encodeToString(statusUpdate), null)
    }

    companion object {
        val handler = TaskCallbacks()
    }
}
