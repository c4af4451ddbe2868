/*
 * Registers three method-channel handlers on start, one ChannelCallHandler per channel told apart
 * by index 0, 1 or 2. It also captures notification-tap extras into pendingTap from both the
 * launching intent and later intents. authInProgress and pendingTap are public so those handlers
 * can share them with the activity.
 */
package com.dil001.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.notification.ChannelCallHandler;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/**
 * Hosts the app's screens and answers the notification, biometric and directory-path channels.
 */
public class MainActivity extends Activity {
    public boolean authInProgress;
    public HashMap<String, String> pendingTap;

    /** A non-blank String value, trimmed, else the fallback. */
    public static String stringOr(Object value, String fallback) {
        // Example: "  7 " gives "7", while "   ", null or a non-String such as an Integer all give
        // the fallback.
        if (value instanceof String && !((String) value).trim().isEmpty()) {
            return ((String) value).trim();
        }
        return fallback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new MethodChannel("notifications").setMethodCallHandler(new ChannelCallHandler(this, 0));
        new MethodChannel("biometrics").setMethodCallHandler(new ChannelCallHandler(this, 1));
        new MethodChannel("plugins.flutter.io/path_provider").setMethodCallHandler(new ChannelCallHandler(this, 2));
        takeTap(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent, and taking the tap here as well as
        // in onCreate covers taps that reach an already running activity.
        setIntent(intent);
        takeTap(intent);
    }

    /** Keeps the string values of a notification tap's extras for "takeNotificationTap". */
    private void takeTap(Intent intent) {
        Bundle tap = intent == null ? null : intent.getBundleExtra("dil001.notification.tap");
        if (tap == null) {
            return;
        }
        HashMap<String, String> values = new HashMap<>();
        for (String key : tap.keySet()) {
            // Null results, which include extras that are not Strings, are dropped, so the map
            // holds only String values.
            String value = tap.getString(key);
            if (value != null) {
                values.put(key, value);
            }
        }
        // Replaces any earlier untaken tap instead of merging; an intent without the tap bundle
        // leaves pendingTap as it was.
        pendingTap = values;
    }
}
