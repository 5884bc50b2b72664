/*
 * A text watcher that stores the trimmed name field under input_name after each change. For
 * example, " 张三 " is saved as 张三.
 */
package antiaddiction.sdk.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;

public class NameWatcher implements TextWatcher {
    private final SharedPreferences prefs;

    public NameWatcher(Activity activity, SharedPreferences prefs) {
        this.prefs = prefs;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        prefs.edit().putString("input_name", s.toString().trim()).apply();
    }
}
