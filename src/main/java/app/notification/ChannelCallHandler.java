/*
 * Answers Flutter method-channel calls for MainActivity, and the constructor's kind chooses which
 * group of methods an instance serves. Kind 0 handles notification preferences, pending
 * notification taps and posting a result notification. Kind 1 handles biometric checks and
 * prompts, and any other kind returns the app files directory. Unknown method names in each group
 * get notImplemented. The authenticate path shares MainActivity.authInProgress with
 * AuthPromptCallback, which clears it when the prompt ends.
 */
package app.notification;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;

import com.dil001.app.MainActivity;

import java.util.HashMap;
import java.util.Map;

public final class ChannelCallHandler implements MethodChannel.MethodCallHandler {
    public final int kind;
    public final MainActivity activity;

    public ChannelCallHandler(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result sink) {
        switch (this.kind)
        {
            case 0:
                String method = call.method;
                MainActivity mainActivity = this.activity;
                if ("setPreferences".equals(method)) {
                    Object arguments = call.arguments;
                    if (arguments instanceof Map) {
                        Map map = (Map) arguments;
                        SharedPreferences.Editor edit = mainActivity.getSharedPreferences(
                                "dil001_notification_preferences", Context.MODE_PRIVATE).edit();
                        // Only keys from NotificationPrefs.PREF_KEYS whose values are Booleans are
                        // written, so missing or non-Boolean keys keep their stored values. The
                        // reply is commit's success flag.
                        for (String key : NotificationPrefs.PREF_KEYS) {
                            Object value = map.get(key);
                            if (value instanceof Boolean) {
                                edit.putBoolean(key, (Boolean) value);
                            }
                        }
                        sink.success(edit.commit());
                    } else {
                        sink.error("invalid_preferences", "Notification preference booleans required.", null);
                    }
                } else if ("takeNotificationTap".equals(method)) {
                    // Hands over the pending tap once and clears it, so a second call replies with
                    // null until a new tap is stored.
                    HashMap<String, String> tap = mainActivity.pendingTap;
                    mainActivity.pendingTap = null;
                    sink.success(tap);
                } else if (!"showResultNotification".equals(method)) {
                    sink.notImplemented();
                } else {
                    String title = MainActivity.stringOr(call.argument("title"), "CRAZY MATKA");
                    String gameName = MainActivity.stringOr(call.argument("gameName"), "");
                    String result = MainActivity.stringOr(call.argument("result"), "");
                    String resultTime = MainActivity.stringOr(call.argument("resultTime"), "");
                    // Layout dil_result and type game make NotificationPrefs.isResultPayload true,
                    // so the post uses the result layout and is gated by the game_notif
                    // preference.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("layout", "dil_result");
                    data.put("type", "game");
                    data.put("title", title);
                    data.put("gameName", gameName);
                    data.put("result", result);
                    data.put("resultTime", resultTime);
                    NotificationPoster.postNotification(mainActivity, data);
                    // Replies true even when postNotification drops the notification, for example
                    // when a preference turns it off or identical content was posted within 8
                    // seconds.
                    sink.success(true);
                }
                break;
            case 1:
                if ("canAuthenticate".equals(call.method)) {
                    BiometricManager biometricManager = this.activity.getSystemService(BiometricManager.class);
                    // Only BIOMETRIC_SUCCESS counts as able to authenticate.
                    boolean canAuthenticate = biometricManager.canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS;
                    sink.success(canAuthenticate);
                } else if ("authenticate".equals(call.method)) {
                    String reason = MainActivity.stringOr(call.argument("localizedReason"), "Scan your fingerprint to verify");
                    boolean busy = this.activity.authInProgress;
                    // Refuses and replies false when a prompt is already running, the activity is
                    // finishing, or weak biometrics are unavailable.
                    if (!busy && !this.activity.isFinishing() && this.activity.getSystemService(BiometricManager.class).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
                        // The flag is set before the prompt is scheduled on the UI thread, so a
                        // second call arriving meanwhile is refused. The sink is passed on, and
                        // this method does not reply itself.
                        this.activity.authInProgress = true;
                        this.activity.runOnUiThread(new PromptRunnable(this.activity, sink, reason));
                    } else {
                        sink.success(false);
                    }
                } else {
                    sink.notImplemented();
                }
                break;
            default:
                if (!"getApplicationDocumentsDirectory".equals(call.method) && !"getApplicationSupportDirectory".equals(call.method)) {
                    sink.notImplemented();
                } else {
                    // Both directory methods receive the same path, the activity's internal files
                    // directory.
                    String path = this.activity.getFilesDir().getAbsolutePath();
                    sink.success(path);
                }
                break;
        }
    }
}
