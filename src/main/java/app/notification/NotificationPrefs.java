/*
 * Reads string fields from a notification payload map to classify it, and holds the preference
 * keys that the channel handler and the poster share.
 */
package app.notification;

import java.util.HashMap;
import java.util.Locale;

public abstract class NotificationPrefs {
    public static final String[] PREF_KEYS = {
        "main_notif",
        "game_notif",
        "starline_notif",
        "jackpot_notif"
    };

    public static boolean isResultPayload(HashMap data) {
        String type = valueOr("type", "", data).toLowerCase(Locale.US);
        // The type is lower-cased but the layout is compared as is, and the gameName and result
        // keys count even when their values are empty.
        return "dil_result".equals(valueOr("layout", "", data)) || "game".equals(type) || "main_game".equals(type) || "starline".equals(type) || "jackpot".equals(type) || (data.containsKey("gameName") && data.containsKey("result"));
    }

    public static String notificationKind(HashMap data) {
        String actionType = valueOr("action_type", "", data).toLowerCase(Locale.US);
        String type = valueOr("type", "", data).toLowerCase(Locale.US);
        // For example, an empty action_type with type "Chat" gives support_chat, and anything
        // unmatched gives notice_history.
        return "apk_update".equals(actionType) ? "apk_update" : ("support_chat".equals(actionType) || (actionType.isEmpty() && "chat".equals(type))) ? "support_chat" : "notice_history";
    }

    public static String valueOr(String key, String fallback, HashMap data) {
        String string = (String) data.get(key);
        return (string == null || string.trim().isEmpty()) ? fallback : string.trim();
    }
}
