package app.notification;

import android.hardware.biometrics.BiometricPrompt;
import android.os.CancellationSignal;

import com.dil001.app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

/**
 * Shows the biometric prompt. Cancel ends the attempt the way an error does.
 */
public final class PromptRunnable implements Runnable {
    public final MainActivity activity;
    public final MethodChannel.Result reply;
    public final String reason;
    public final int kind;

    public PromptRunnable(MainActivity activity, MethodChannel.Result reply, String reason, int kind) {
        this.activity = activity;
        this.reply = reply;
        this.reason = reason;
        this.kind = kind;
    }

    @Override
    public final void run() {
        AuthPromptCallback callback = new AuthPromptCallback(this.activity, this.reply);
        BiometricPrompt prompt = new BiometricPrompt.Builder(this.activity)
                .setTitle(this.reason)
                .setAllowedAuthenticators(255)
                .setNegativeButton("Cancel", this.activity.getMainExecutor(),
                        (dialog, which) -> callback.onAuthError(BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON))
                .build();
        prompt.authenticate(new CancellationSignal(), this.activity.getMainExecutor(), callback);
    }
}
