/*
 * Ends a biometric prompt by clearing MainActivity.authInProgress and answering the waiting
 * Flutter call.
 */
package app.notification;

import android.hardware.biometrics.BiometricPrompt;

import com.dil001.app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

public final class AuthPromptCallback extends BiometricPrompt.AuthenticationCallback {
    public final MainActivity activity;
    public final MethodChannel.Result reply;

    public AuthPromptCallback(MainActivity activity, MethodChannel.Result reply) {
        this.activity = activity;
        this.reply = reply;
    }

    @Override
    public final void onAuthenticationError(int errCode, CharSequence errString) {
        this.activity.authInProgress = false;
        // An error or cancellation replies false rather than a channel error, so the caller only
        // ever sees true or false.
        this.reply.success(false);
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        this.activity.authInProgress = false;
        this.reply.success(true);
    }
}
