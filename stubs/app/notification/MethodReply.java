// Stand-in for the Flutter engine's reply to one method call: the engine is not served. It hands
// each outcome on to the Dart side's callback.
package app.notification;

import channel.MethodResultSink;

public final class MethodReply implements MethodResultSink {
    public final MethodResultSink callback;

    public MethodReply(MethodResultSink callback) {
        this.callback = callback;
    }

    @Override
    public void success(Object result) {
        callback.success(result);
    }

    @Override
    public void error(String code, String message, Object details) {
        callback.error(code, message, details);
    }

    @Override
    public void notImplemented() {
        callback.notImplemented();
    }
}
