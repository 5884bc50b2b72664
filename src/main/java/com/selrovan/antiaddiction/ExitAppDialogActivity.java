/*
 * Shows a non-cancellable alert with the logout message taken from the intent extra. Its single
 * button ends the process. createIntent builds the matching intent so both sides use the same
 * extra key.
 */
package com.selrovan.antiaddiction;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class ExitAppDialogActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A missing extra gives null, and the alert then shows no message text.
        String logoutMessage = intent.getStringExtra("logoutMessage");

        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("提示");
        alert.setMessage(logoutMessage);
        alert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            }

        });
        // Touches outside the dialog cannot dismiss it, and with back also blocked the button is
        // the only way out.
        alert.setCancelable(false);
        alert.show();
    }

    /**
     * Callers should use this so that the extra key matches the one onCreate reads.
     */
    public static Intent createIntent(Context context, String logoutMessage) {
        Intent intent = new Intent(context, ExitAppDialogActivity.class);
        intent.putExtra("logoutMessage", logoutMessage);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // 不让取消对话框
    }
}
