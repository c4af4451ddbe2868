// Stand-in for the Flutter engine's method result: the engine is not served.
package channel;

public interface MethodResultSink {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
