// Stand-in for the Flutter engine's BinaryMessenger, which no registry here serves. Calls travel
// in-process by channel name; the Dart code is not here, so tests play it through these handlers.
package io.flutter.plugin.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static maps, so every engine here shares one set of handlers.
 */
public class BinaryMessenger {
    /** The Dart side's handlers by channel name: invokeMethod reaches these. Tests fill it. */
    public static final Map<String, MethodChannel.MethodCallHandler> dart = new ConcurrentHashMap<>();
    /** The handlers that the app set by channel name: the Dart side calls these. */
    public static final Map<String, MethodChannel.MethodCallHandler> platform = new ConcurrentHashMap<>();
}
