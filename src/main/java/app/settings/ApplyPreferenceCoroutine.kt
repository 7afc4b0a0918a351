package app.settings

import io.flutter.plugin.common.MethodCall

internal suspend fun applyPreference(
    request: MethodCall,
    host: SettingsHost,
): Boolean {
    // The call's arguments are [preference ordinal, enabled].
    val arguments = request.arguments as List<*>
    // A call whose first argument is out of range for PreferenceKey.entries throws
    // IndexOutOfBoundsException, and a non-Int throws ClassCastException.
    val preference = PreferenceKey.entries[arguments[0] as Int]
    val enabled = arguments[1] as Boolean
    val command =
        PreferenceChange(
            applicationContext = host.applicationContext,
            preference = preference,
            enabled = enabled,
        )
    // Returns true once the command is handed off, whatever applyChange does with it.
    PreferenceEvents.events.applyChange(command)
    return true
}
