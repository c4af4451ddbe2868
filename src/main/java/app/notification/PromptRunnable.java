/*
 * Builds and starts a weak-biometric system prompt on the activity, titled with the caller's
 * reason. Both the system outcome and the Cancel button go to one AuthPromptCallback that holds
 * the channel reply.
 */
package app.notification;

import android.hardware.biometrics.BiometricManager;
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

    public PromptRunnable(MainActivity activity, MethodChannel.Result reply, String reason) {
        this.activity = activity;
        this.reply = reply;
        this.reason = reason;
    }

    @Override
    public final void run() {
        // One callback serves both the prompt and the negative button, so a Cancel click takes the
        // same error path as a system error, with code BIOMETRIC_ERROR_NEGATIVE_BUTTON.
        AuthPromptCallback callback = new AuthPromptCallback(this.activity, this.reply);
        BiometricPrompt prompt = new BiometricPrompt.Builder(this.activity)
                .setTitle(this.reason)
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                .setNegativeButton("Cancel", this.activity.getMainExecutor(),
                        (dialog, which) -> callback.onAuthenticationError(BiometricPrompt.BIOMETRIC_ERROR_NEGATIVE_BUTTON, "Cancel"))
                .build();
        // The CancellationSignal is not kept anywhere, so nothing here can cancel the prompt
        // afterwards; outcomes arrive on the main executor.
        prompt.authenticate(new CancellationSignal(), this.activity.getMainExecutor(), callback);
    }
}
