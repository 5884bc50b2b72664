/*
 * A Runnable posted on the PlayTimer handler that ends play. It removes itself from the pending
 * list and then opens ExitAppDialogActivity with the stored logout message.
 */
package antiaddiction.sdk.core;

import com.selrovan.antiaddiction.ExitAppDialogActivity;

import android.content.Context;
import android.content.Intent;

public class LogoutTask implements Runnable {
    private final PlayTimer timer;
    private final Context context;
    private final String logoutMessage;

    public LogoutTask(PlayTimer timer, Context context, String logoutMessage) {
        this.timer = timer;
        this.context = context;
        this.logoutMessage = logoutMessage;
    }

    @Override
    public void run() {
        timer.pendingTasks.remove(this);
        Intent intent = ExitAppDialogActivity.createIntent(context, logoutMessage);
        // The context may be an application context, not an Activity. Android refuses
        // startActivity from a non-Activity context unless FLAG_ACTIVITY_NEW_TASK is set.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
