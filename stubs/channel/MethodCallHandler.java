// Stand-in for the Flutter engine's method call handler: the engine is not served.
package channel;

public interface MethodCallHandler {
    void onMethodCall(MethodCall call, MethodResultSink sink);
}
