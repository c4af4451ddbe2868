// Stand-in for the biometric library's activity wrapper: it holds the activity.
package wrapper;

import android.app.Activity;

public final class ActivityHolder {
    public final Activity activity;
    public final int kind;

    public ActivityHolder(Activity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }
}
