/*
 * A Runnable posted on the PlayTimer handler that drops itself from the pending list and shows a
 * long toast saying one minute is left.
 */
package antiaddiction.sdk.core;

import android.content.Context;
import android.widget.Toast;

public class OneMinuteWarning implements Runnable {
    private final PlayTimer timer;
    private final Context context;

    public OneMinuteWarning(PlayTimer timer, Context context) {
        this.timer = timer;
        this.context = context;
    }

    @Override
    public void run() {
        timer.pendingTasks.remove(this);
        Toast.makeText(context, "游戏时间还剩1分钟", Toast.LENGTH_LONG).show();
    }
}
