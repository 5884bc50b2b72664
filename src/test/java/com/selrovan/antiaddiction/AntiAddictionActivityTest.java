/*
 * Robolectric tests that drive AntiAddictionActivity against the local verify server. Each test
 * types a name and ID, clicks verify, and pumps the main looper until the progress dialog closes.
 * It then checks the next started activity, the latest toast, and the PlayTimer pending list. The
 * play-time tests advance the main looper clock by whole minutes, so the posted warning and logout
 * tasks fire in order. GameActivity is the game entry that addGame registers.
 */
package com.selrovan.antiaddiction;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Robolectric.*;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.EditText;

import antiaddiction.sdk.core.PlayTimer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubs.VerifyServer;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionActivityTest {
    // Born 1949 and 2015, with right check characters
    static final String ADULT_ID = "11010519491231002X";
    static final String MINOR_ID = "110105201501010017";
    static final String GAME = GameActivity.class.getName();

    public static class GameActivity extends Activity {}

    @BeforeClass
    public static void startServer() throws Exception {
        VerifyServer.main(new String[0]);
    }

    static void addGame() {
        ActivityInfo info = new ActivityInfo();
        info.packageName = getApplication().getPackageName();
        info.name = GAME;
        info.metaData = new Bundle();
        // Tests that expect the game to open call this first. The test without it gets the
        // missing-entry toast instead.
        info.metaData.putString("antiaddiction_wrapper_launch", "yes");
        shadowOf(getApplication().getPackageManager()).addOrUpdateActivity(info);
    }

    static String nextStarted() {
        // Takes the oldest started intent not yet read, so each call sees a newer one. Returns
        // null when none is left.
        Intent intent = shadowOf(getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static AntiAddictionActivity start() {
        return buildActivity(AntiAddictionActivity.class).setup().get();
    }

    static AntiAddictionActivity type(String name, String id) {
        AntiAddictionActivity a = start();
        ((EditText) a.findViewById(R.id.etName)).setText(name);
        ((EditText) a.findViewById(R.id.etIdCard)).setText(id);
        // The click only starts verification; callers wait for the answer with awaitVerify.
        a.findViewById(R.id.btnVerify).performClick();
        return a;
    }

    static AntiAddictionActivity awaitVerify(AntiAddictionActivity a) throws Exception {
        // Polls at most 400 times at 25 ms each, about 10 seconds. Each turn idles the main
        // looper, so onPostExecute can run there and close the dialog.
        for (int i = 0; i < 400 && a.progressDialog.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        return a;
    }

    static void idleMinutes(int minutes) {
        // idleFor moves the paused main looper clock forward and runs, in time order, every task
        // due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void processStartSendsOnlyAFirstGameActivityToTheCheck() {
        // The test expects this provider to register the lifecycle callbacks: the first created
        // activity is redirected and finished, and the second passes.
        setupContentProvider(ActivityLifecycleMonitorInitProvider.class);
        assertTrue(buildActivity(GameActivity.class).create().get().isFinishing());
        assertEquals(AntiAddictionActivity.class.getName(), nextStarted());
        assertFalse(buildActivity(GameActivity.class).create().get().isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void emptyFieldsStopAndSavedInputVerifiesOnNextStart() throws Exception {
        AntiAddictionActivity a = type("", "");
        assertEquals("请输入姓名", getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.etName)).setText(" 张三 ");
        a.findViewById(R.id.btnVerify).performClick();
        assertEquals("请输入身份证号", getTextOfLatestToast());
        // Empty fields stop before any verification, so no progress dialog was ever made.
        assertNull(a.progressDialog);
        ((EditText) a.findViewById(R.id.etIdCard)).setText(ADULT_ID);
        addGame();
        // The watchers saved both fields, so the test expects a fresh activity to verify the saved
        // name and adult ID and reach the game.
        awaitVerify(start());
        assertEquals(GAME, nextStarted());
    }

    @Test
    public void verifyReachesTheGameOnlyWhenTheServerAgrees() throws Exception {
        // Clears tasks left by earlier tests in this process so the count below starts at zero.
        PlayTimer.instance.pendingTasks.clear();
        addGame();
        // This ID differs from ADULT_ID only in its check character. The refusal keeps the
        // activity open and starts nothing.
        assertFalse(awaitVerify(type("张三", "110105194912310020")).isFinishing());
        assertEquals("身份证号校验位错误", getTextOfLatestToast());
        assertNull(nextStarted());
        awaitVerify(type("张三", ADULT_ID));
        assertEquals(GAME, nextStarted());
        // The adult answer carries totalPlayTime 0, and no timer task is expected for it.
        assertTrue(PlayTimer.instance.pendingTasks.isEmpty());
        awaitVerify(type("李四", MINOR_ID));
        assertEquals(GAME, nextStarted());
        // The minor answer carries 5400 seconds. That yields three tasks: the five-minute warning,
        // the one-minute warning and the logout.
        assertEquals(3, PlayTimer.instance.pendingTasks.size());
    }

    @Test
    public void launchWithoutEntryActivityToastsAndFinishes() {
        AntiAddictionActivity a = start();
        a.launchGame("", 0);
        assertEquals("未找到游戏入口 Activity", getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void playTimeWarnsThenLogsOutAndANewLaunchDropsOldTasks() {
        addGame();
        // A 600-second launch: the five-minute toast is due at minute 5, the one-minute toast at
        // minute 9, and the logout notice at minute 10.
        start().launchGame("bye", 600);
        assertEquals(GAME, nextStarted());
        idleMinutes(5);
        assertEquals("游戏时间还剩5分钟", getTextOfLatestToast());
        idleMinutes(4);
        assertEquals("游戏时间还剩1分钟", getTextOfLatestToast());
        assertNull(nextStarted());
        idleMinutes(1);
        Intent logout = shadowOf(getApplication()).getNextStartedActivity();
        // The logout intent carries the message as the extra logoutMessage.
        assertEquals("bye", logout.getStringExtra("logoutMessage"));

        start().launchGame("bye", 600);
        // This 120-second launch must drop the 600-second tasks. Over 10 minutes only its
        // one-minute warning, at 60 seconds, should show, because 120 seconds leaves no room for a
        // five-minute warning. That gives one toast.
        start().launchGame("bye", 120);
        // The reset discards earlier toasts, so only the ones from the next 10 minutes are
        // counted.
        ShadowToast.reset();
        idleMinutes(10);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void logoutNoticeCannotBeDismissed() {
        Activity a = buildActivity(ExitAppDialogActivity.class,
                ExitAppDialogActivity.createIntent(getApplication(), "休息")).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("休息", shadowOf(dialog).getMessage());
        assertFalse(shadowOf(dialog).isCancelable());
        // Back is pressed on a non-cancelable dialog, and the dialog must still be showing.
        a.onBackPressed();
        assertTrue(dialog.isShowing());
    }
}
