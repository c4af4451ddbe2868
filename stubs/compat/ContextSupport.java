// Stand-in for the support library's context helpers; it hands on to the platform's Context.
package compat;

import android.content.Context;

public abstract class ContextSupport {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
