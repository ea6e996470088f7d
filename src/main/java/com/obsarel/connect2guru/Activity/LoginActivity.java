/*
 * Collects name, contact number, e-mail and password, validates them and sends them with the
 * stored location through the Login task. On ReturnValue 1 the user, with the server's id and
 * fetch counts, is written to the local database and the activity finishes with result 2. Any
 * other answer shows the server's message and keeps the form. The static text, validate, output
 * and showMessage helpers are shared with ContactUsActivity.
 */
package com.obsarel.connect2guru.Activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.controller.ConnectionDetector;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.controller.JSONParser;
import com.obsarel.connect2guru.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers a new e-mail or logs a known one in through RegistrationService, stores the user and
 * ends with result code 2, which the fragments that opened it wait for.
 */
public class LoginActivity extends AppCompatActivity {
    EditText login_first_name, login_last_name, login_contact_no, login_email, login_password;
    Button login_but;
    ProgressBar progress_loading;
    ConnectionDetector cd;
    private static final int resCode = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        cd = new ConnectionDetector(this);
        login_first_name = (EditText) findViewById(R.id.login_first_name);
        login_last_name = (EditText) findViewById(R.id.login_last_name);
        login_contact_no = (EditText) findViewById(R.id.login_contact_no);
        login_email = (EditText) findViewById(R.id.login_email);
        login_password = (EditText) findViewById(R.id.login_password);
        login_but = (Button) findViewById(R.id.login_but);
        progress_loading = (ProgressBar) findViewById(R.id.progress_loading);

        login_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // login_email is passed once as the field checked for format and once among the
                // five required fields.
                if (!validate(login_email, login_first_name, login_last_name, login_contact_no, login_email, login_password)) {
                    return;
                }
                if (cd.isConnectingToInternet()) {
                    // The password is sent untrimmed, so surrounding spaces stay part of it, while
                    // the other fields are trimmed.
                    new Login().execute(text(login_first_name), text(login_last_name), text(login_contact_no),
                            text(login_email), login_password.getText().toString());
                } else {
                    Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Leading and trailing whitespace is dropped, so a field holding only spaces counts as empty.
     */
    static String text(EditText field) {
        return field.getText().toString().trim();
    }

    /**
     * As SuggestGuruFragment.validate() does: an error on each empty field (named by its hint) and
     * on a bad e-mail. True when every field is fine.
     */
    static boolean validate(EditText email, EditText... fields) {
        // Every field is checked with no early exit, so all errors appear at once, and &= keeps
        // valid false once any field fails. setError(null) clears an error left from an earlier
        // attempt. Example: an empty field whose hint is "Last Name" gets "enter last name".
        boolean valid = true;
        for (EditText field : fields) {
            String error = null;
            if (text(field).isEmpty()) {
                error = "enter " + field.getHint().toString().toLowerCase();
            } else if (field == email && !android.util.Patterns.EMAIL_ADDRESS.matcher(text(field)).matches()) {
                error = "invalid email id";
            }
            field.setError(error);
            valid &= error == null;
        }
        return valid;
    }

    /** Output[0] of the server's answer, or null when there is none. */
    static JSONObject output(JSONObject json) {
        // Each step allows for absence: no answer, no Output array or an empty array all give
        // null.
        JSONArray output = json == null ? null : json.optJSONArray("Output");
        return output == null ? null : output.optJSONObject(0);
    }

    /** A Snackbar with the answer's ReturnMsg, or that no answer came. */
    static void showMessage(Activity activity, JSONObject obj) {
        Snackbar.make(activity.findViewById(android.R.id.content),
                obj == null ? "Could not reach the server. Please try again." : obj.optString("ReturnMsg"), Snackbar.LENGTH_LONG).show();
    }

    private class Login extends AsyncTask<String, Void, JSONObject> {
        /**
         * Read once on the UI thread before the request, so the same coordinates go to the server
         * and into the stored profile.
         */
        double[] loc;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_loading.setVisibility(View.VISIBLE);
            // The button stays disabled until the answer arrives, so only one login request runs
            // at a time.
            login_but.setEnabled(false);
            loc = new DatabaseHandler(LoginActivity.this).getLocation();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // makeHttpRequestUpload reads the values by position in this order.
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("firstname", params[0]));
            param.add(new BasicNameValuePair("lastname", params[1]));
            param.add(new BasicNameValuePair("contactno", params[2]));
            param.add(new BasicNameValuePair("emailid", params[3]));
            param.add(new BasicNameValuePair("password", params[4]));
            param.add(new BasicNameValuePair("latitude", "" + loc[0]));
            param.add(new BasicNameValuePair("longitude", "" + loc[1]));
            return new JSONParser().makeHttpRequestUpload(null, param);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            progress_loading.setVisibility(View.GONE);
            login_but.setEnabled(true);
            JSONObject obj = output(json);
            if (obj != null && obj.optInt("ReturnValue") == 1) {
                // The display name is the first and last names joined by one space, and the
                // coordinates are stored as strings.
                UserProfile profile = new UserProfile(0, obj.optInt("UserID"),
                        text(login_first_name) + " " + text(login_last_name), text(login_email),
                        null, "" + loc[0], "" + loc[1], null);
                profile.setUser_contactno(text(login_contact_no));
                profile.setTotal_fetch_count(obj.optInt("TotalFetchCount"));
                profile.setCurrent_fetch_count(obj.optInt("CurrentFetchCount"));
                // Saved before finishing, so the caller finds the logged-in user when it receives
                // the result.
                new DatabaseHandler(LoginActivity.this).addUserProfile(profile);
                // setResult comes before finish so the result code reaches the caller.
                setResult(resCode);
                finish();
            } else {
                showMessage(LoginActivity.this, obj);
            }
        }
    }
}
