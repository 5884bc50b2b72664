/*
 * This file decides which Activity is allowed to open first in the process. It registers as
 * Application lifecycle callbacks and watches only the first Activity that is created. If that
 * Activity is not AntiAddictionActivity, it starts AntiAddictionActivity and finishes the
 * original. The shared flag is never reset, so later Activities are never checked again in the
 * same process.
 */
package antiaddiction.sdk.core;

import com.selrovan.antiaddiction.AntiAddictionActivity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

/**
 * Sends the first Activity of the process through the real-name check: the timers died with it.
 */
public class LifecycleMonitor {
    /**
     * There is one monitor per process, and ActivityCallbacks reads and sets its flag.
     */
    public static final LifecycleMonitor instance = new LifecycleMonitor();

    /**
     * This is false until the first onActivityCreated runs, and true for the rest of the process.
     */
    private boolean activityCreated;

    public static class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
        private final LifecycleMonitor monitor;

        public ActivityCallbacks(LifecycleMonitor monitor) {
            this.monitor = monitor;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Every Activity after the first passes untouched.
            if (monitor.activityCreated) {
                return;
            }
            // The flag is set before the redirect. That way, the AntiAddictionActivity started on
            // the next lines reaches the early return instead of being redirected again.
            monitor.activityCreated = true;
            if (!(activity instanceof AntiAddictionActivity)) {
                activity.startActivity(new Intent(activity, AntiAddictionActivity.class));
                // The first Activity is finished so it does not stay under the check in the back
                // stack.
                activity.finish();
            }
        }

        @Override public void onActivityStarted(Activity activity) {}
        @Override public void onActivityResumed(Activity activity) {}
        @Override public void onActivityPaused(Activity activity) {}
        @Override public void onActivityStopped(Activity activity) {}
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
        @Override public void onActivityDestroyed(Activity activity) {}
    }
}
