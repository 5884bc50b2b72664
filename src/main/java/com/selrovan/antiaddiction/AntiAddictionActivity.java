/*
 * Collects a name and ID number, then runs VerifyTask behind a progress dialog the user cannot
 * dismiss. Stored inputs are read from the default SharedPreferences, and edits feed NameWatcher
 * and IdWatcher, which get the same preferences. If both stored values are non-empty, verification
 * starts at once without a tap. launchGame finds the game entry activity by its meta-data and
 * replaces any timers pending on the shared PlayTimer with a new schedule. It then starts that
 * activity and finishes this one.
 */
package com.selrovan.antiaddiction;

import antiaddiction.sdk.core.FiveMinuteWarning;
import antiaddiction.sdk.core.IdWatcher;
import antiaddiction.sdk.core.LogoutTask;
import antiaddiction.sdk.core.NameWatcher;
import antiaddiction.sdk.core.OneMinuteWarning;
import antiaddiction.sdk.core.PlayTimer;
import antiaddiction.sdk.core.VerifyTask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class AntiAddictionActivity extends Activity {
    /**
     * A new dialog is assigned on each verify call, and it is never dismissed in this class.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acantiaddiction_antiaddiction);

        final EditText etName = findViewById(R.id.etName);
        final EditText etIdCard = findViewById(R.id.etIdCard);
        Button btnVerify = findViewById(R.id.btnVerify);

        btnVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = etName.getText().toString().trim();
                String idCard = etIdCard.getText().toString().trim();

                // Whitespace-only input trims to empty, so it is rejected here with a toast before
                // any verification starts.
                if (name == null || name.length() <= 0) {
                    Toast.makeText(AntiAddictionActivity.this, "请输入姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (idCard == null || idCard.length() <= 0) {
                    Toast.makeText(AntiAddictionActivity.this, "请输入身份证号", Toast.LENGTH_SHORT).show();
                    return;
                }

                startVerify(AntiAddictionActivity.this, name, idCard);
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String inputName = prefs.getString("input_name", null);
        String inputId = prefs.getString("input_id", null);
        // A missing key gives null, which leaves the field empty. The text is set before the
        // watchers are added, so restoring it does not fire them.
        etName.setText(inputName);
        etIdCard.setText(inputId);
        etName.addTextChangedListener(new NameWatcher(this, prefs));
        etIdCard.addTextChangedListener(new IdWatcher(this, prefs));

        // Auto-verification passes the stored values as they are, while the button path trims them
        // first.
        if (inputName != null && inputName.length() > 0 && inputId != null && inputId.length() > 0) {
            verify(inputName, inputId);
        }
    }

    public final void verify(String name, String idCard) {
        // setCancelable(false) keeps the dialog on screen while VerifyTask runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在认证，请稍后...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        new VerifyTask(this, name, idCard).execute();
    }

    /**
     * Static wrapper that forwards to verify and adds no logic.
     */
    public static void startVerify(AntiAddictionActivity activity, String name, String idCard) {
        activity.verify(name, idCard);
    }

    public final void launchGame(String logoutMessage, long totalPlayTime) {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ActivityInfo mainActivity = null;
        // A failed package lookup leaves info null. The empty array then skips the loop, so the
        // not-found toast shows.
        ActivityInfo[] activities = info != null ? info.activities : new ActivityInfo[0];
        for (ActivityInfo ai : activities) {
            ComponentName componentName = new ComponentName(ai.packageName, ai.name);
            ActivityInfo actInfo = null;
            try {
                actInfo = getPackageManager().getActivityInfo(componentName, PackageManager.GET_META_DATA);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (actInfo != null && actInfo.metaData != null) {
                String val = actInfo.metaData.getString("antiaddiction_wrapper_launch");
                // Comparing from the literal handles a missing key, where getString returns null.
                // The first matching activity in the array wins.
                if ("yes".equals(val)) {
                    mainActivity = ai;
                    break;
                }
            }
        }

        if (mainActivity != null) {
            // A totalPlayTime of zero or less schedules nothing, and timers already pending from
            // an earlier launch stay in place.
            if (totalPlayTime > 0) {
                // 停止已经开启的计时器
                PlayTimer timer = PlayTimer.instance;
                // Each pending runnable is cancelled before the list is cleared, so timers from an
                // earlier launch cannot fire alongside the new schedule.
                for (Runnable runnable : timer.pendingTasks) {
                    timer.handler.removeCallbacks(runnable);
                }
                timer.pendingTasks.clear();
                Context context = getApplicationContext();
                // 时长超过5分钟时，在结束前5分钟执行
                if (totalPlayTime > 5 * 60) {
                    FiveMinuteWarning fiveMinuteWarning = new FiveMinuteWarning(timer, context);
                    timer.pendingTasks.add(fiveMinuteWarning);
                    // totalPlayTime is in seconds and delays are in milliseconds. For 600 s, the
                    // five-minute warning fires at 300000 ms.
                    timer.handler.postDelayed(fiveMinuteWarning, (totalPlayTime - 5 * 60) * 1000L);
                }
                // 时长超过1分钟时，在结束前1分钟执行
                if (totalPlayTime > 60) {
                    OneMinuteWarning oneMinuteWarning = new OneMinuteWarning(timer, context);
                    timer.pendingTasks.add(oneMinuteWarning);
                    // For 600 s this fires at 540000 ms. For 200 s only this warning is posted, at
                    // 140000 ms.
                    timer.handler.postDelayed(oneMinuteWarning, (totalPlayTime - 60) * 1000L);
                }
                // 时长到达时执行登出任务
                LogoutTask logoutTask = new LogoutTask(timer, context, logoutMessage);
                timer.pendingTasks.add(logoutTask);
                // Logout is always posted when totalPlayTime is positive, so 30 s gives a logout
                // at 30000 ms with no warnings.
                timer.handler.postDelayed(logoutTask, totalPlayTime * 1000L);
            }

            // makeMainActivity builds a MAIN/LAUNCHER intent aimed explicitly at the found
            // component.
            Intent intent = Intent.makeMainActivity(new ComponentName(mainActivity.packageName, mainActivity.name));
            startActivity(intent);
        } else {
            Toast.makeText(this, "未找到游戏入口 Activity", Toast.LENGTH_SHORT).show();
        }
        // Both branches finish this activity, so when no entry is found only the toast remains.
        finish();
    }

    /**
     * Static wrapper that forwards to launchGame and adds no logic.
     */
    public static void launchGameFrom(AntiAddictionActivity activity, String logoutMessage, long totalPlayTime) {
        activity.launchGame(logoutMessage, totalPlayTime);
    }
}
