// Stand-in for the biometric library's manager; it hands on to the platform's BiometricManager.
package auth;

import android.hardware.biometrics.BiometricManager;

import wrapper.ActivityHolder;

public final class BiometricChecker {
    public final ActivityHolder holder;

    public BiometricChecker(ActivityHolder holder) {
        this.holder = holder;
    }

    /** Returns the platform's answer: 0 when the device can authenticate. */
    public int canAuthenticate(int authenticators) {
        return holder.activity.getSystemService(BiometricManager.class).canAuthenticate(authenticators);
    }
}
