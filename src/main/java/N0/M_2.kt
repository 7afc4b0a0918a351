package N0

import android.content.SharedPreferences
import app.settings.PluginState
import app.settings.Task
import kotlin.concurrent.read
import kotlinx.serialization.json.Json

object M_2 {
    /** The stored task map, by taskId; an empty map when none is stored. */
    fun A(prefs: SharedPreferences): MutableMap<String, Task> = PluginState.prefsLock.read {
        Json.decodeFromString(prefs.getString("com.bbflight.background_downloader.taskMap.v2", "{}") as String)
    }
}
