package app.settings

import android.content.SharedPreferences
import kotlin.concurrent.read
import kotlinx.serialization.json.Json

object StoredTasks {
    /** The stored task map, by taskId; an empty map when none is stored. */
    fun read(prefs: SharedPreferences): MutableMap<String, Task> = PluginState.prefsLock.read {
        // A missing key falls back to "{}", which decodes to an empty map rather than failing.
        Json.decodeFromString(prefs.getString("com.bbflight.background_downloader.taskMap.v2", "{}") as String)
    }
}
