package app.notification;

import java.util.Map;
import java.util.function.Predicate;

public final class RecentNotificationFilter implements Predicate<Map.Entry<String, Long>> {
    public final long now;

    public RecentNotificationFilter(long now) {
        this.now = now;
    }

    // Matches entries at least 8 seconds old or stamped later than now.
    @Override
    public final boolean test(Map.Entry<String, Long> entry) {
        long stamp = entry.getValue();
        // Entries stamped after now are also removed, so a clock moving backwards cannot pin a
        // key. Example: now 10000 removes a stamp of 2000.
        return now - stamp >= 8000 || now < stamp;
    }
}
