package app.notification;

import cache.RecentKeyCache;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.RemoteViews;

import com.dil001.app.MainActivity;
import com.dil001.app.R;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

public abstract class NotificationPoster {

    public static final RecentKeyCache dedupCache = new RecentKeyCache();

    public static SpannableString boldSpan(String value) {
        SpannableString spannableString = new SpannableString(value);
        if (!value.isEmpty()) {
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    public static RemoteViews buildResultView(Context context, int layoutId, String gameName, String result, String resultTime) {
        RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
        views.setTextViewText(R.id.game_name, boldSpan(gameName.toUpperCase(Locale.US)));
        views.setTextViewText(R.id.result, boldSpan(result.toUpperCase(Locale.US)));
        views.setTextViewText(R.id.result_time, resultTime);
        return views;
    }

    public static void postNotification(Context context, HashMap payload) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean shouldPost;
        boolean permissionGranted = !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED);
        boolean canNotify = notificationManager.areNotificationsEnabled();
        SharedPreferences notificationPreferences = context.getSharedPreferences("dil001_notification_preferences", Context.MODE_PRIVATE);
        HashMap<String, Boolean> notificationPreferenceValues = new HashMap<>();
        for (String s : NotificationPrefs.PREF_KEYS) {
            notificationPreferenceValues.put(s, notificationPreferences.getBoolean(s, true));
        }
        if (canNotify && permissionGranted && !Boolean.FALSE.equals(notificationPreferenceValues.get("main_notif"))) {
            String type = NotificationPrefs.valueOr("type", "", payload).toLowerCase(Locale.US);
            if ("starline".equals(type)) {
                shouldPost = !Boolean.FALSE.equals(notificationPreferenceValues.get("starline_notif"));
            } else if ("jackpot".equals(type)) {
                shouldPost = !Boolean.FALSE.equals(notificationPreferenceValues.get("jackpot_notif"));
            } else if (!"game".equals(type) && !"main_game".equals(type) && !NotificationPrefs.isResultPayload(payload)) {
                shouldPost = true;
            } else {
                shouldPost = !Boolean.FALSE.equals(notificationPreferenceValues.get("game_notif"));
            }
        } else {
            shouldPost = false;
        }
        if (shouldPost) {
            boolean isResultPayload = NotificationPrefs.isResultPayload(payload);
            String title = NotificationPrefs.valueOr("title", NotificationPrefs.valueOr("notification_title", "CRAZY MATKA", payload), payload);
            String body = NotificationPrefs.valueOr("body", NotificationPrefs.valueOr("message", NotificationPrefs.valueOr("notification_body", "", payload), payload), payload);
            String gameName = NotificationPrefs.valueOr("gameName", title, payload);
            String result = NotificationPrefs.valueOr("result", "", payload);
            String resultTime = NotificationPrefs.valueOr("resultTime", "", payload);
            if (!isResultPayload && body.isEmpty() && !payload.containsKey("title") && !payload.containsKey("notification_title")) {
                return;
            }
            String dedupSource = NotificationPrefs.valueOr("type", "", payload) + '\u0000' + NotificationPrefs.valueOr("title", NotificationPrefs.valueOr("notification_title", "CRAZY MATKA", payload), payload) + '\u0000' + NotificationPrefs.valueOr("gameName", "", payload) + '\u0000' + NotificationPrefs.valueOr("result", "", payload) + '\u0000' + NotificationPrefs.valueOr("resultTime", "", payload) + '\u0000' + NotificationPrefs.valueOr("body", NotificationPrefs.valueOr("message", NotificationPrefs.valueOr("notification_body", "", payload), payload), payload) + '\u0000' + NotificationPrefs.valueOr("event_ref", "", payload) + '\u0000' + NotificationPrefs.notificationKind(payload) + '\u0000' + NotificationPrefs.valueOr("action_url", "", payload);
            String tapId;
            try {
                MessageDigest digester = MessageDigest.getInstance("SHA-256");
                digester.update(dedupSource.getBytes(StandardCharsets.UTF_8));
                byte[] digest = digester.digest();
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    hex.append(String.format(Locale.US, "%02x", b & 0xFF));
                }
                tapId = hex.toString();
            } catch (NoSuchAlgorithmException x) {
                throw new IllegalStateException("SHA-256 unavailable", x);
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Drop a notification whose content was already posted within the last 8 seconds.
            synchronized (dedupCache)
            {
                dedupCache.timestamps.entrySet().removeIf(new RecentNotificationFilter(currentTimeMillis));
                Long lastPosted = dedupCache.timestamps.get(tapId);
                if (lastPosted != null && currentTimeMillis >= lastPosted && currentTimeMillis - lastPosted < 8000) {
                    return;
                }
                dedupCache.timestamps.put(tapId, currentTimeMillis);
            }
            String channelId = isResultPayload ? "dil001_results" : "dil001_general";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(channelId, isResultPayload ? "CRAZY MATKA Results" : "CRAZY MATKA updates", NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(isResultPayload ? "CRAZY MATKA result notifications" : "CRAZY MATKA updates and support");
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntentForPackage == null) {
                launchIntentForPackage = new Intent(context, MainActivity.class);
            }
            launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntentForPackage.setAction("com.dil001.app.NOTIFICATION_TAP." + tapId);
            Bundle bundle = new Bundle();
            bundle.putString("action_type", NotificationPrefs.notificationKind(payload));
            bundle.putString("tap_id", tapId);
            if ("apk_update".equals(NotificationPrefs.notificationKind(payload))) {
                bundle.putString("action_url", NotificationPrefs.valueOr("action_url", "", payload));
                bundle.putString("version_name", NotificationPrefs.valueOr("version_name", "", payload));
            }
            launchIntentForPackage.putExtra("dil001.notification.tap", bundle);
            PendingIntent contentIntent = PendingIntent.getActivity(context, tapId.hashCode(), launchIntentForPackage, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new Notification.Builder(context, channelId);
            } else {
                builder = new Notification.Builder(context);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setGroupAlertBehavior(Notification.GROUP_ALERT_CHILDREN);
            }
            builder = builder.setSmallIcon(R.drawable.ic_notification).setContentTitle(isResultPayload ? boldSpan(gameName) : title).setContentText(isResultPayload ? boldSpan(result) : body).setColor(context.getColor(R.color.notification_color)).setPriority(Notification.PRIORITY_HIGH).setCategory(isResultPayload ? "status" : "msg").setAutoCancel(true).setSound(Settings.System.DEFAULT_NOTIFICATION_URI).setContentIntent(contentIntent);
            if (isResultPayload) {
                builder.setStyle(new Notification.DecoratedCustomViewStyle()).setCustomContentView(buildResultView(context, R.layout.notification_result, gameName, result, resultTime)).setCustomBigContentView(buildResultView(context, R.layout.notification_result_expanded, gameName, result, resultTime)).setGroup("com.dil001.app.RESULT_NOTIFICATION");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    builder.setColorized(true);
                }
            } else {
                builder.setStyle(new Notification.BigTextStyle().bigText(body));
            }
            try {
                notificationManager.notify(tapId, tapId.hashCode(), builder.build());
                if (isResultPayload) {
                    Notification.Builder summaryBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new Notification.Builder(context, "dil001_results") : new Notification.Builder(context);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        summaryBuilder.setGroupAlertBehavior(Notification.GROUP_ALERT_CHILDREN);
                    }
                    notificationManager.notify("result_summary", 0, summaryBuilder.setSmallIcon(R.drawable.ic_notification).setContentTitle("CRAZY MATKA Results").setColor(context.getColor(R.color.notification_color)).setStyle(new Notification.InboxStyle().setBigContentTitle("CRAZY MATKA Results").setSummaryText("CRAZY MATKA • Results")).setGroup("com.dil001.app.RESULT_NOTIFICATION").setGroupSummary(true).setAutoCancel(true).setContentIntent(contentIntent).build());
                }
            } catch (SecurityException ignored) {
                // Posting failed: forget this key so the same content can be posted again.
                synchronized (dedupCache) {
                    if (Long.valueOf(currentTimeMillis).equals(dedupCache.timestamps.get(tapId))) {
                        dedupCache.timestamps.remove(tapId);
                    }
                }
            }
        }
    }
}
