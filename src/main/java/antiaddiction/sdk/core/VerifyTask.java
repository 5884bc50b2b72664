/*
 * An AsyncTask that posts the name and ID card as a form to the URL held in a string resource, and
 * reads the whole reply as one JSON object. Back on the main thread, it closes the activity's
 * progress dialog and then picks one branch. No readable reply gives a network-failure toast. Code
 * 0 passes logoutMessage and totalPlayTime to AntiAddictionActivity.launchGameFrom. Any other code
 * shows the server's message.
 */
package antiaddiction.sdk.core;

import com.selrovan.antiaddiction.AntiAddictionActivity;
import com.selrovan.antiaddiction.R;

import android.os.AsyncTask;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

public class VerifyTask extends AsyncTask<Void, Void, JSONObject> {
    private final AntiAddictionActivity activity;
    private final String name;
    private final String idCard;

    public VerifyTask(AntiAddictionActivity activity, String name, String idCard) {
        this.activity = activity;
        this.name = name;
        this.idCard = idCard;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            URL url = new URL(activity.getString(R.string.antiaddiction_verify_url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Enabling output makes HttpURLConnection send the request as POST.
            conn.setDoOutput(true);
            // Both values are URL-encoded as UTF-8, so Chinese names travel as percent escapes.
            String body = "name=" + URLEncoder.encode(name, "UTF-8")
                    + "&idCard=" + URLEncoder.encode(idCard, "UTF-8");
            conn.getOutputStream().write(body.getBytes("UTF-8"));
            try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
                // The delimiter \A matches only at the start of input, so next() returns the
                // entire body. An empty body throws NoSuchElementException, which is caught as a
                // RuntimeException.
                return new JSONObject(in.useDelimiter("\\A").next());
            }
        } catch (IOException | JSONException | RuntimeException e) {
            // The server can't be reached or its answer can't be read.
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // The dialog is closed in every branch, and the tests' awaitVerify polls for exactly this.
        activity.progressDialog.dismiss();
        if (answer == null) {
            Toast.makeText(activity, "认证失败，请检查网络", Toast.LENGTH_SHORT).show();
        } else if (answer.optInt("code", -1) == 0) {
            AntiAddictionActivity.launchGameFrom(activity, answer.optString("logoutMessage"),
                    answer.optLong("totalPlayTime"));
        } else {
            Toast.makeText(activity, answer.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }
}
