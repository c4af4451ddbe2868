// Stand-in for the Flutter engine's method call: the engine is not served, so this carries a
// call from the Dart side to a handler.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        // Non-map arguments give null; Flutter throws.
        return arguments instanceof Map ? ((Map) arguments).get(key) : null;
    }
}
