/*
 * Checks the biometrics channel against Robolectric's biometric shadows. Each test starts
 * MainActivity, which registers the handlers, and marks the device able to authenticate. The tests
 * then call through DartSide and drive the shadow prompt. Cases cover availability, the prompt
 * title and a true reply on success, refusal of overlapping requests, the Cancel button, and a
 * device without biometrics.
 */
package com.dil001.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BiometricChannelTest {
    private MainActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the default for every test; single tests switch it off.
        deviceCanAuthenticate(true);
    }

    private void deviceCanAuthenticate(boolean can) {
        ShadowBiometricManager device = Shadow.extract(activity.getSystemService(BiometricManager.class));
        device.setCanAuthenticate(can);
    }

    private static DartSide authenticate(String reason) {
        return DartSide.call("biometrics", "authenticate", Map.of("localizedReason", reason));
    }

    private static void idle() {
        // Prompt outcomes are delivered through the main executor, so tests idle the main looper
        // before reading a reply.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void canAuthenticateFollowsTheDevice() {
        assertEquals(true, DartSide.call("biometrics", "canAuthenticate", null).result);
        deviceCanAuthenticate(false);
        assertEquals(false, DartSide.call("biometrics", "canAuthenticate", null).result);
        // Methods the channel does not know get notImplemented.
        assertTrue(DartSide.call("biometrics", "enroll", null).notImplemented);
    }

    @Test
    public void authenticateShowsTheReasonAndRepliesTrueOnSuccess() {
        DartSide reply = authenticate("Confirm your payout");
        assertEquals("Confirm your payout", ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
        // No reply is sent while the prompt is still open.
        assertEquals(0, reply.replies);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertEquals(true, reply.result);
    }

    @Test
    public void secondAuthenticateWhilePromptingRepliesFalseAndLaterOnesPromptAgain() {
        // A whitespace-only reason is replaced by the default title checked below.
        DartSide first = authenticate(" ");
        BiometricPrompt prompt = ShadowBiometricPrompt.getCurrentPrompt();
        assertEquals("Scan your fingerprint to verify", prompt.getTitle().toString());
        // While the first prompt is open, a second request is answered false at once and the same
        // prompt stays current.
        assertEquals(false, authenticate("again").result);
        assertSame(prompt, ShadowBiometricPrompt.getCurrentPrompt());
        // An error, here lockout, answers the first request false and ends the attempt, so the
        // next request builds a new prompt.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "locked");
        idle();
        assertEquals(false, first.result);
        authenticate("again");
        assertNotSame(prompt, ShadowBiometricPrompt.getCurrentPrompt());
    }

    @Test
    public void cancelEndsTheAttemptWithFalse() {
        DartSide reply = authenticate("Confirm");
        // The Cancel listener is reached by reflection into the prompt's private negative-button
        // info.
        Object negative = ReflectionHelpers.getField(ShadowBiometricPrompt.getCurrentPrompt(), "mNegativeButtonInfo");
        DialogInterface.OnClickListener cancel = ReflectionHelpers.getField(negative, "listener");
        // The listener runs on the test thread and calls the callback directly, so no idle is
        // needed before checking the reply and the cleared authInProgress flag.
        cancel.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(false, reply.result);
        assertEquals(false, activity.authInProgress);
    }

    @Test
    public void authenticateWithoutBiometricsRepliesFalseWithNoPrompt() {
        deviceCanAuthenticate(false);
        assertEquals(false, authenticate("Confirm").result);
        // No prompt is built when the device cannot authenticate.
        assertNull(ShadowBiometricPrompt.getCurrentPrompt());
    }
}
