/*
 * Runs phone verification by one-time code: it shows either a panel to enter a number or a panel
 * to send a code, then a panel to check the code. It uses four background tasks.
 * RegisterPhoneNumber saves the number on the backend and in the local database. SentOtp asks the
 * SMS service for a code and keeps its session id. ValidateOtp checks the typed code against that
 * session. SetPhoneActivated marks the phone active and closes the screen. The panels and the
 * shared fields phoneNo and sessionId make these steps run in that order.
 */
package com.obsarel.connect2guru.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.controller.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OTPActivity extends AppCompatActivity {
    /**
     * Only one of these three panels is meant to be visible at a time; setInvisible hides all
     * three before a step shows the next one.
     */
    LinearLayout sentOtp, updateNumber, validateOtp;
    TextView contact_number, otp_number, otpTxt, count_down_timer;
    Button resent_otp, loginRegistryLink;
    ProgressBar progress_loading;
    /**
     * The two format strings take, in order, the API key and phone number, or the API key, session
     * id and entered code. sessionId is set only by SentOtp, so ValidateOtp uses whatever the last
     * send returned.
     */
    String phoneNo, sessionId,
            otpSentUrl = "http://2factor.in/API/V1/%s/SMS/%s/AUTOGEN",
            otpValidateUrl= "http://2factor.in/API/V1/%s/SMS/VERIFY/%s/%s",
            otpApiKey = "YOUR_2FACTOR_API_KEY",
            phone_act_url = "http://www.api.example/Services/UserService.aspx";
    /**
     * The local store gives the user id for backend calls and keeps the updated phone number.
     */
    DatabaseHandler db;
    CountDownTimer counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        db = new DatabaseHandler(this);
        sentOtp = findViewById(R.id.sentOtp);
        updateNumber = findViewById(R.id.updateNumber);
        validateOtp = findViewById(R.id.validateOtp);
        progress_loading = findViewById(R.id.progress_loading);
        contact_number = findViewById(R.id.contact_number);
        otp_number = findViewById(R.id.otp_number);
        otpTxt = findViewById(R.id.otpTxt);
        count_down_timer = findViewById(R.id.count_down_timer);
        loginRegistryLink = findViewById(R.id.login_registry_link);
        resent_otp = findViewById(R.id.resent_otp);
        setInvisible();
        // A missing or empty "phone_no" extra sends the user to number entry first; otherwise the
        // number fills both text views so the send step can start at once.
        phoneNo = getIntent().getStringExtra("phone_no");
        if (phoneNo == null || phoneNo.equalsIgnoreCase("")) {
            updateNumber.setVisibility(View.VISIBLE);
        } else {
            sentOtp.setVisibility(View.VISIBLE);
            contact_number.setText(phoneNo);
            otp_number.setText(phoneNo);
        }
        loginRegistryLink.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The user id comes from the stored profile and is turned into a String by
                // concatenation, because the task takes String arguments.
                new RegisterPhoneNumber().execute("" + db.getUserProfile().getUser_id(), contact_number.getText().toString());
            }
        });
        // 1000*60*5 = 300000 ms, so resending is locked for five minutes, with a tick every
        // second. The timer is built here but started only after a send succeeds.
        counter = new CountDownTimer(1000*60*5, 1000) {
            public void onTick(long millisUntilFinished) {
                resent_otp.setEnabled(false);
                count_down_timer.setVisibility(View.VISIBLE);
                // Minutes are ms/60000 and seconds are (ms/1000)%60. For example, 125000 ms gives
                // 2 and 5, shown as "2:5" because seconds are not zero-padded.
                count_down_timer.setText("Resent OTP after : " + millisUntilFinished / (60 * 1000) + ":" + millisUntilFinished / 1000 % 60 + " mins");
            }
            public void onFinish() {
                count_down_timer.setVisibility(View.GONE);
                resent_otp.setEnabled(true);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Stops ticks that would otherwise keep updating this screen's views after it is
        // destroyed.
        counter.cancel();
        super.onDestroy();
    }

    /**
     * Returns to number entry from any step; the running countdown and the stored sessionId are
     * left as they are.
     */
    public void editNumber(View view) {
        setInvisible();
        updateNumber.setVisibility(View.VISIBLE);
    }

    private void setInvisible(){
        sentOtp.setVisibility(View.GONE);
        updateNumber.setVisibility(View.GONE);
        validateOtp.setVisibility(View.GONE);
    }

    public void sentOtp(View view) {
        new SentOtp().execute();
    }

    public void validateOtp(View view) {
        // An empty code shows a message and makes no network call.
        if (otpTxt.getText().toString() != null && !otpTxt.getText().toString().equalsIgnoreCase("")) {
            new ValidateOtp().execute(otpTxt.getText().toString());
        } else {
            Snackbar.make(findViewById(android.R.id.content), "Please enter your OTP", Snackbar.LENGTH_SHORT).show();
        }
    }

    private class ValidateOtp extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
            JSONParser jParser = new JSONParser();
            // The code from the field is sent in the URL path together with the session id from
            // the last successful send.
            String url = String.format(otpValidateUrl, otpApiKey, sessionId, strings[0]);
            return jParser.makeHttpRequest(url, "GET", nameValuePairs);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            String status = null, details = null;
            try {
                // A null response throws NullPointerException here and is caught, so a network
                // failure is reported the same way as a wrong code.
                status = jsonObject.getString("Status");
                details = jsonObject.getString("Details");
            } catch (JSONException | NullPointerException e1) {
                e1.printStackTrace();
            }
            if(status != null && status.equalsIgnoreCase("Success")) {
                // On success the spinner stays visible, because SetPhoneActivated has no
                // onPreExecute and hides it when it finishes.
                new SetPhoneActivated().execute("" + db.getUserProfile().getUser_id());
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Invalid OTP. Please try again.", Snackbar.LENGTH_SHORT).show();
                progress_loading.setVisibility(View.GONE);
            }
        }
    }

    private class SentOtp extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reads the number again when sending starts, so the latest text in the field is used,
            // not the value from the intent.
            phoneNo = contact_number.getText().toString();
            progress_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            ArrayList<NameValuePair> params = new ArrayList<>();
            JSONParser jParser = new JSONParser();
            String url = String.format(otpSentUrl, otpApiKey, phoneNo);
            return jParser.makeHttpRequest(url, "GET", params);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            String status = null;
            try {
                // If "Status" is missing, the exception skips the sessionId assignment, leaving
                // any earlier session id in place.
                status = jsonObject.getString("Status");
                // "Details" holds the session id needed to verify the OTP
                sessionId = jsonObject.getString("Details");
            } catch (JSONException | NullPointerException e1) {
                e1.printStackTrace();
            }
            if(status != null && status.equalsIgnoreCase("Success")) {
                setInvisible();
                validateOtp.setVisibility(View.VISIBLE);
                // Each successful send restarts the five-minute lock on resending.
                counter.start();
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Failed to sent OTP. Please try again.", Snackbar.LENGTH_SHORT).show();
            }
            // The spinner is hidden on both success and failure.
            progress_loading.setVisibility(View.GONE);
        }
    }

    private class RegisterPhoneNumber extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // The backend picks its operation from the "mode" parameter; params[0] is the user id
            // and params[1] is the new number.
            nameValuePairs.add(new BasicNameValuePair("mode", "UpdateContactNumber"));
            nameValuePairs.add(new BasicNameValuePair("userid", params[0]));
            nameValuePairs.add(new BasicNameValuePair("contactno", params[1]));
            JSONParser jParser = new JSONParser();
            return jParser.makeHttpRequest(phone_act_url, "GET", nameValuePairs);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            // Starting at 0 means a null response, missing keys or an empty "Output" array all
            // count as failure; only ReturnValue 1 in the first element counts as success.
            int returnValue = 0;
            try {
                JSONArray outputArray = jsonObject.getJSONArray("Output");
                JSONObject dataObject = outputArray.getJSONObject(0);
                returnValue = dataObject.getInt("ReturnValue");
            } catch (JSONException | NullPointerException e1) {
                e1.printStackTrace();
            }
            if (returnValue == 1) {
                // The local profile is updated only after the backend accepts the number, so the
                // two stay in step. The number is copied to the send panel before that panel is
                // shown.
                db.updateUserPhone(db.getUserProfile().getUser_id(), contact_number.getText().toString());
                otp_number.setText(contact_number.getText());
                setInvisible();
                sentOtp.setVisibility(View.VISIBLE);
                progress_loading.setVisibility(View.GONE);
            } else {
                Snackbar.make(findViewById(android.R.id.content), "Failed to update number. Please try again.", Snackbar.LENGTH_SHORT).show();
                progress_loading.setVisibility(View.GONE);
            }
        }
    }

    private class SetPhoneActivated extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            List<NameValuePair> nameValuePairs = new ArrayList<>();
            // Sends only the user id; the backend relates it to the number saved earlier by
            // RegisterPhoneNumber.
            nameValuePairs.add(new BasicNameValuePair("mode", "PhoneActivation"));
            nameValuePairs.add(new BasicNameValuePair("userid", params[0]));
            JSONParser jParser = new JSONParser();
            return jParser.makeHttpRequest(phone_act_url, "GET", nameValuePairs);
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);
            int returnValue = 0;
            try {
                JSONArray outputArray = jsonObject.getJSONArray("Output");
                JSONObject dataObject = outputArray.getJSONObject(0);
                returnValue = dataObject.getInt("ReturnValue");
            } catch (JSONException | NullPointerException e1) {
                e1.printStackTrace();
            }
            if (returnValue == 1) {
                progress_loading.setVisibility(View.GONE);
                // Finishing is the only exit on success; the result goes back only through the
                // backend and local state.
                OTPActivity.this.finish();
            } else {
                // On failure the user stays on the code panel and can submit again, which runs the
                // whole validation again.
                Snackbar.make(findViewById(android.R.id.content), "Failed to activate phone. Please try again.", Snackbar.LENGTH_SHORT).show();
                progress_loading.setVisibility(View.GONE);
            }
        }
    }
}
