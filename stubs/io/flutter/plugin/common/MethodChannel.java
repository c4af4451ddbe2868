// Stand-in for the Flutter engine's method channel: the engine is not served. Channels of the
// same name meet here; invokeMethod is the Dart side's call, and reaches the handler registered
// under that name.
package io.flutter.plugin.common;

import java.util.HashMap;

public final class MethodChannel {
    private static final HashMap<String, MethodCallHandler> HANDLERS = new HashMap<>();

    public final String name;

    public MethodChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        HANDLERS.put(name, handler);
    }

    /**
     * Calls the registered handler synchronously; Flutter sends this to Dart asynchronously.
     */
    public void invokeMethod(String method, Object arguments, Result callback) {
        MethodCallHandler handler = HANDLERS.get(name);
        if (handler == null) {
            callback.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), callback);
        }
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }
}
