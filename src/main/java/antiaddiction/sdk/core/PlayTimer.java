/*
 * A process-wide holder for the main-looper Handler that runs the warning and logout Runnables. It
 * also keeps the list of posted Runnables that have not run yet; each task removes itself as it
 * runs.
 */
package antiaddiction.sdk.core;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PlayTimer {
    public static final PlayTimer instance = new PlayTimer();

    public final Handler handler = new Handler(Looper.getMainLooper());
    // Posted to handler and not run yet.
    public final List<Runnable> pendingTasks = new ArrayList<>();
}
