/*
 * Drives one Robolectric run end to end and prints each step as a console transcript. It starts
 * MainActivity and calls the notification, path and biometric channels through DartSide, acting as
 * the Flutter side. It also posts a push payload directly and opens a second activity from a
 * result notification's intent to act as a tap. Finally it approves the biometric prompt and
 * decodes a sample application table and event message. It makes no assertions.
 */
package com.dil001.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;

import app.box.Sections;

import app.notification.NotificationPoster;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * Starts the app under Robolectric and plays the Flutter side, the user, the device and the
 * player: run with mvn test -Dtest=AppExample.
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {
    private static DartSide send(String channel, String method, Object arguments) {
        // DartSide.call idles the main looper before returning, so synchronous replies print as
        // final, while authenticate prints "(no reply yet)" until the prompt is answered.
        DartSide reply = DartSide.call(channel, method, arguments);
        System.out.println(channel + " " + method + " " + arguments + " -> " + reply);
        return reply;
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The tests show that without this grant no result notification is posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity started");

        send("notifications", "setPreferences", Map.of("main_notif", true, "game_notif", true));
        // A non-map argument shows the error reply, which the tests give as invalid_preferences.
        send("notifications", "setPreferences", "not a map");
        send("notifications", "showResultNotification",
                Map.of("title", "Results", "gameName", "Kalyan", "result", "123-45-678", "resultTime", "03:45 PM"));
        // The identical result sent straight away falls inside the deduplication window, so only
        // one result notification and its group summary appear.
        send("notifications", "showResultNotification",
                Map.of("title", "Results", "gameName", "Kalyan", "result", "123-45-678", "resultTime", "03:45 PM"));
        HashMap<String, String> push = new HashMap<>(Map.of("title", "Notice", "body", "Market opens at 10"));
        // Called directly, as an incoming push payload would be, without going through the
        // channel.
        NotificationPoster.postNotification(app, push);
        System.out.println("push message posted: " + push);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("posted on " + notification.getChannelId() + ": "
                    + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Selects the result notification itself rather than its group summary, since its content
        // intent carries the tap extras.
        Notification result = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "dil001_results".equals(n.getChannelId()) && !n.isGroupSummary()).findFirst().get();
        // Building an activity from the saved intent runs onCreate, which stores the tap in
        // pendingTap.
        Robolectric.buildActivity(MainActivity.class, shadowOf(result.contentIntent).getSavedIntent()).setup();
        System.out.println("user tapped the notification");
        send("notifications", "takeNotificationTap", null);
        // The second take prints null because a tap is handed over only once.
        send("notifications", "takeNotificationTap", null);
        send("notifications", "cancelAll", null);
        send("plugins.flutter.io/path_provider", "getApplicationDocumentsDirectory", null);
        send("plugins.flutter.io/path_provider", "getApplicationSupportDirectory", null);
        // The temporary directory is not answered and prints notImplemented; the two calls before
        // it print the files directory.
        send("plugins.flutter.io/path_provider", "getTemporaryDirectory", null);

        ShadowBiometricManager device = Shadow.extract(activity.getSystemService(BiometricManager.class));
        // Without this the authenticate call would reply false and show no prompt.
        device.setCanAuthenticate(true);
        send("biometrics", "canAuthenticate", null);
        DartSide auth = send("biometrics", "authenticate", Map.of("localizedReason", "Confirm your withdrawal"));
        System.out.println("prompt shows: " + ShadowBiometricPrompt.getCurrentPrompt().getTitle());
        // The outcome is delivered through the main executor, so the looper is idled before the
        // reply is printed as true.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("finger touched -> authenticate replied " + auth);

        byte[] table = Sections.table(
                Sections.application(1, Sections.httpBases("http://host/"), Sections.location("app/index.html")),
                Sections.application(2, Sections.httpBases("http://other/")));
        // Prints a single AitEntry, because the second application has no location.
        print("application table", Sections.decode(0, table));
        byte[] message = Sections.eventMessage("urn:example:event", "1", 5000, 7, "payload".getBytes());
        // print spells out each EventMessage field and turns the payload bytes back into text.
        print("event message", Sections.decode(1, message));
    }

    private static void print(String what, Metadata metadata) {
        for (int i = 0; i < metadata.length(); i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof EventMessage) {
                EventMessage event = (EventMessage) entry;
                System.out.println(what + ": EventMessage(" + event.schemeIdUri + ", " + event.value + ", " + event.durationMs
                        + ", " + event.id + ", " + new String(event.messageData) + ")");
            } else {
                System.out.println(what + ": " + entry);
            }
        }
    }
}
