// Stand-in for the Flutter engine's MethodChannel, which no registry here serves: see
// BinaryMessenger for how calls travel.
package io.flutter.plugin.common;

public class MethodChannel {
    public interface Result {
        void success(Object result);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    private final String name;

    /**
     * Ignores the messenger, unlike Flutter, which sends through it; channels share
     * BinaryMessenger's static maps by name.
     */
    public MethodChannel(BinaryMessenger messenger, String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        BinaryMessenger.platform.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        MethodCallHandler handler = BinaryMessenger.dart.get(name);
        if (handler != null) {
            handler.onMethodCall(new MethodCall(method, arguments), callback);
        } else if (callback != null) {
            callback.notImplemented();
        }
    }
}
