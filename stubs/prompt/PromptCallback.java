// Stand-in for the biometric library's prompt callback; it routes the platform prompt's error and
// success calls to onAuthError and onAuthSucceeded.
package prompt;

import android.hardware.biometrics.BiometricPrompt;

public abstract class PromptCallback extends BiometricPrompt.AuthenticationCallback {
    public final int kind;

    public PromptCallback(int kind) {
        this.kind = kind;
    }

    public abstract void onAuthError(int errCode);

    public abstract void onAuthSucceeded();

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        onAuthError(errorCode);
    }

    @Override
    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        onAuthSucceeded();
    }
}
