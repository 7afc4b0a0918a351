package app.settings

import android.content.Context

/** Whatever hands in the application context: an android Context does. */
typealias SettingsHost = Context

/** On/off app preferences, in the order of the ordinals that the Dart side sends. */
enum class PreferenceKey {
    /**
     * notificationsEnabled is ordinal 0 and keepScreenOn is 1; ordinal 2 throws
     * IndexOutOfBoundsException.
     */
    notificationsEnabled,
    keepScreenOn,
}

data class PreferenceChange(
    val applicationContext: Context,
    val preference: PreferenceKey,
    val enabled: Boolean,
)

class PreferenceEvents {
    /** Stores the change where the Dart side reads its preferences, as "flutter.<key name>". */
    fun applyChange(change: PreferenceChange) {
        // apply() writes to disk in the background; the new value can be read at once.
        change.applicationContext.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
            .edit()
            .putBoolean("flutter." + change.preference.name, change.enabled)
            .apply()
    }

    companion object {
        val events = PreferenceEvents()
    }
}
