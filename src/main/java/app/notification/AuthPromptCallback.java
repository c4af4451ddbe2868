package app.notification;

import com.dil001.app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import prompt.PromptCallback;

public final class AuthPromptCallback extends PromptCallback {
    public final MainActivity activity;
    public final MethodChannel.Result reply;

    public AuthPromptCallback(MainActivity activity, MethodChannel.Result reply) {
        super(3);
        this.activity = activity;
        this.reply = reply;
    }

    /**
     * Any error ends the attempt. The flag is cleared so a later authenticate call can prompt
     * again, and the reply is false.
     */
    @Override
    public final void onAuthError(int errCode) {
        this.activity.authInProgress = false;
        this.reply.success(false);
    }

    @Override
    public final void onAuthSucceeded() {
        this.activity.authInProgress = false;
        this.reply.success(true);
    }
}
