/*
 * Tests the notifications and path_provider channels and the direct push path of
 * NotificationPoster under Robolectric. Each test empties the shared deduplication cache, grants
 * notification permission and starts MainActivity, then reads posts back from the shadow
 * NotificationManager. The cases cover stored preferences, the result layouts and group summary,
 * the conditions that block a post, big-text pushes, taking a tap once, an update tap reaching the
 * running activity, and directory answers.
 */
package com.dil001.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import app.notification.NotificationPoster;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelTest {
    private Application app;
    private NotificationManager manager;
    private ActivityController<MainActivity> controller;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
        // dedupCache is a static field, so it is emptied here to keep a result posted by an
        // earlier test from counting as a repeat.
        NotificationPoster.dedupCache.timestamps.clear();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Starting the activity registers the channel handlers that DartSide.call reaches by
        // channel name.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static Map<String, Object> result(String gameName, String result) {
        return Map.of("title", "Results", "gameName", gameName, "result", result, "resultTime", "10:00 AM");
    }

    private List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    private String text(RemoteViews views, int viewId) {
        // Inflates the RemoteViews into a throwaway parent and reads the text actually shown by
        // one view id.
        return ((TextView) views.apply(app, new FrameLayout(app)).findViewById(viewId)).getText().toString();
    }

    @Test
    public void setPreferencesStoresTheListedBooleansOnly() {
        // Only listed keys with Boolean values are stored: the String under jackpot_notif and the
        // unlisted key other are dropped.
        Map<String, Object> preferences = Map.of("game_notif", false, "jackpot_notif", "no", "other", false);
        assertEquals(true, DartSide.call("notifications", "setPreferences", preferences).result);
        SharedPreferences stored = app.getSharedPreferences("dil001_notification_preferences", 0);
        assertFalse(stored.getBoolean("game_notif", true));
        assertFalse(stored.contains("jackpot_notif"));
        assertFalse(stored.contains("other"));
        // A non-map argument gets an error reply, not a success with false.
        assertEquals("invalid_preferences", DartSide.call("notifications", "setPreferences", "no map").errorCode);
    }

    @Test
    public void showResultNotificationPostsTheResultWithItsSummary() {
        assertEquals(true, DartSide.call("notifications", "showResultNotification", result("kalyan", "123-45")).result);
        // Two posts result: the result notification and its group summary.
        assertEquals(2, posted().size());
        Notification notification = posted().stream().filter(n -> !n.isGroupSummary()).findFirst().get();
        assertEquals("dil001_results", notification.getChannelId());
        assertEquals(2131558442, notification.contentView.getLayoutId());
        // The game name is shown upper-cased.
        assertEquals("KALYAN", text(notification.contentView, 2131361966));
        assertEquals(2131558443, notification.bigContentView.getLayoutId());
        assertEquals("123-45", text(notification.bigContentView, 2131361968));
        assertEquals("10:00 AM", text(notification.bigContentView, 2131361967));
        assertTrue(posted().stream().anyMatch(Notification::isGroupSummary));
    }

    @Test
    public void resultsAreNotPostedWhenSwitchedOffDeniedOrRepeatedWithinTheWindow() {
        DartSide.call("notifications", "setPreferences", Map.of("game_notif", false));
        // With game_notif off the call still replies true but posts nothing; main_notif off blocks
        // the next result as well, so zero posts follow.
        assertEquals(true, DartSide.call("notifications", "showResultNotification", result("a", "1")).result);
        DartSide.call("notifications", "setPreferences", Map.of("game_notif", true, "main_notif", false));
        DartSide.call("notifications", "showResultNotification", result("b", "2"));
        assertEquals(0, posted().size());

        DartSide.call("notifications", "setPreferences", Map.of("main_notif", true));
        // Denied permission also blocks posting, even with both switches on.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        DartSide.call("notifications", "showResultNotification", result("c", "3"));
        assertEquals(0, posted().size());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        DartSide.call("notifications", "showResultNotification", result("d", "4"));
        // Cancelling clears the posted notifications but not the cache, so the identical result is
        // still a repeat and posts nothing.
        manager.cancelAll();
        DartSide.call("notifications", "showResultNotification", result("d", "4"));
        assertEquals(0, posted().size());
        // Moving every stored time back 8000 ms takes the entry out of the window, so the same
        // result posts again as notification plus summary.
        NotificationPoster.dedupCache.timestamps.replaceAll((tapId, time) -> time - 8000);
        DartSide.call("notifications", "showResultNotification", result("d", "4"));
        assertEquals(2, posted().size());
    }

    @Test
    public void generalPayloadPostsBigTextAndEmptyPayloadPostsNothing() {
        // A payload holding only a type key posts nothing.
        NotificationPoster.postNotification(app, new HashMap<>(Map.of("type", "news")));
        assertEquals(0, posted().size());
        NotificationPoster.postNotification(app, new HashMap<>(Map.of("title", "Notice", "body", "Market opens at ten")));
        Notification notification = posted().get(0);
        assertEquals("dil001_general", notification.getChannelId());
        assertEquals("Notice", notification.extras.getString(Notification.EXTRA_TITLE));
        // The body is carried as big text on the general channel.
        assertEquals("Market opens at ten", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void tapThatOpensTheAppIsTakenOnce() {
        DartSide.call("notifications", "showResultNotification", result("f", "6"));
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();
        // A new activity built from the saved intent stores the tap in onCreate.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Map<?, ?> taken = (Map<?, ?>) DartSide.call("notifications", "takeNotificationTap", null).result;
        assertEquals("notice_history", taken.get("action_type"));
        // The tap id comes back as a 64-character string.
        assertEquals(64, ((String) taken.get("tap_id")).length());
        // A second take returns null because the pending tap is handed over only once.
        assertNull(DartSide.call("notifications", "takeNotificationTap", null).result);
    }

    @Test
    public void updateTapReachingTheRunningAppCarriesItsUrlAndVersion() {
        NotificationPoster.postNotification(app, new HashMap<>(Map.of("title", "Update", "action_type", "apk_update",
                "action_url", "https://example.invalid/app.apk", "version_name", "2.0")));
        // newIntent delivers the intent to the running activity's onNewIntent instead of creating
        // a new activity.
        controller.newIntent(shadowOf(posted().get(0).contentIntent).getSavedIntent());
        Map<?, ?> taken = (Map<?, ?>) DartSide.call("notifications", "takeNotificationTap", null).result;
        assertEquals("apk_update", taken.get("action_type"));
        assertEquals("https://example.invalid/app.apk", taken.get("action_url"));
        // The update's url and version pass through the tap unchanged as strings.
        assertEquals("2.0", taken.get("version_name"));
    }

    @Test
    public void directoryChannelAnswersTheFilesDirectory() {
        String files = app.getFilesDir().getAbsolutePath();
        assertEquals(files, DartSide.call("plugins.flutter.io/path_provider", "getApplicationDocumentsDirectory", null).result);
        assertEquals(files, DartSide.call("plugins.flutter.io/path_provider", "getApplicationSupportDirectory", null).result);
        // Only the temporary directory goes unanswered, and an unknown notifications method also
        // gets notImplemented.
        assertTrue(DartSide.call("plugins.flutter.io/path_provider", "getTemporaryDirectory", null).notImplemented);
        assertTrue(DartSide.call("notifications", "unknown", null).notImplemented);
    }
}
