package app.settings

import android.content.Context
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.coroutines.channels.Channel

/** A post for the background channel; onFail runs when it can't be delivered. */
class ChannelPost(val task: Task, val method: String, val arg: Serializable, val onFail: suspend () -> Unit)

object UpdateQueues {
    /** The background channel that the Dart side reads. */
    val posts = Channel<ChannelPost>(Channel.UNLIMITED)
    /**
     * UNLIMITED capacity means a sender never suspends waiting for a reader.
     */
    val finishedTaskIds = Channel<String>(Channel.UNLIMITED)

    /**
     * Set from System.currentTimeMillis() when a task finishes.
     */
    var lastFinishedTime = 0L
}

class TaskFinishInfo(
    val context: Context,
    val task: Task,
    val strings: Map<String, String>?,
    val resumeData: ResumeData?,
)

object TaskCompletionQueue {
    /** A null entry says that no remaining task is left. */
    val channel = Channel<TaskFinishInfo?>(Channel.UNLIMITED)
}

object PluginState {
    /**
     * StoredTasks reads the stored task map under this lock's read side.
     */
    val prefsLock = ReentrantReadWriteLock()
    val localResumeData = ConcurrentHashMap<String, ResumeData>()
    val remainingTasks: MutableSet<Task> = ConcurrentHashMap.newKeySet()
    val stringsForTaskId = ConcurrentHashMap<String, Map<String, String>>()
    val canceledTaskIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Volatile because the whole map may be replaced, not only changed; readers then see the
     * newest map.
     */
    @Volatile
    var cancelUpdateSentForTaskId: MutableMap<String, Long> = ConcurrentHashMap()
}
