package app.settings

import kotlinx.serialization.Serializable

/** Which updates a task asked for. */
enum class Updates {
    none,
    status,
    progress,
    statusAndProgress,
}

/** The ordinal is what the Dart side reads, so the order is fixed. */
enum class TaskStatus {
    /**
     * enqueued is ordinal 0, so running is posted as 1, complete 2, failed 4 and canceled 5.
     */
    enqueued,
    running,
    complete,
    notFound,
    failed,
    canceled,
    waitingToRetry,
    paused;

    /**
     * enqueued, running, waitingToRetry and paused are not final.
     */
    fun isFinalState(): Boolean = this == complete || this == notFound || this == failed || this == canceled
}

/**
 * typeString is the name posted for the type: httpResponse goes out as TaskHttpException.
 */
enum class ExceptionType(val typeString: String) {
    general("TaskException"),
    fileSystem("TaskFileSystemException"),
    url("TaskUrlException"),
    connection("TaskConnectionException"),
    resume("TaskResumeException"),
    httpResponse("TaskHttpException"),
}

@Serializable
class TaskException(
    val exceptionType: ExceptionType,
    val description: String = "",
    val httpResponseCode: Int = -1,
)

/** onTaskFinished is the handle of the Dart callback to run when the task finishes. */
@Serializable
class TaskOptions(val onTaskFinished: Long?)

/** Two tasks are the same task when their taskIds are. */
@Serializable
class Task(
    val taskId: String,
    val updates: Updates,
    val retriesRemaining: Int,
    val options: TaskOptions? = null,
) {
    /**
     * Only taskId counts, so sets and maps such as remainingTasks hold one entry per taskId
     * whatever the other fields hold.
     */
    override fun equals(other: Any?): Boolean = other is Task && other.taskId == taskId

    override fun hashCode(): Int = taskId.hashCode()
}

@Serializable
data class TaskStatusUpdate(
    val task: Task,
    val status: TaskStatus,
    val exception: TaskException?,
    val responseBody: String?,
    val responseStatusCode: Int?,
    val responseHeaders: Map<String, List<String>?>?,
    val mimeType: String?,
    val charSet: String?,
)

@Serializable
data class ResumeData(val task: Task, val data: String, val requiredStartByte: Long, val eTag: String?)
