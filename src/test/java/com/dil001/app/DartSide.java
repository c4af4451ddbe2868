/*
 * Plays the Dart caller of a method channel in tests. call sends the method through the channel
 * registry, idles the main looper so posted work runs, and returns this object as the recorded
 * reply. replies counts every answer, so an unanswered call can be told apart from a null result.
 */
package com.dil001.app;

import io.flutter.plugin.common.MethodChannel;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** The Flutter side of a channel call: sends it and keeps the reply. */
final class DartSide implements MethodChannel.Result {
    Object result;
    String errorCode;
    boolean notImplemented;
    int replies;

    static DartSide call(String channel, String method, Object arguments) {
        DartSide reply = new DartSide();
        new MethodChannel(channel).invokeMethod(method, arguments, reply);
        shadowOf(getMainLooper()).idle();
        return reply;
    }

    @Override
    public void success(Object result) {
        this.result = result;
        replies++;
    }

    @Override
    public void error(String code, String message, Object details) {
        errorCode = code;
        replies++;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        replies++;
    }

    @Override
    public String toString() {
        // notImplemented and error are checked before result, because result stays null in those
        // cases.
        return replies == 0 ? "(no reply yet)" : notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode : String.valueOf(result);
    }
}
