/*
 * Collects a name, an e-mail address and a message, checks them, and posts them with the stored
 * user's id through SendMessage. The task keeps the send button disabled while the request runs
 * and reports the outcome with LoginActivity's shared helpers.
 */
package com.obsarel.connect2guru.Activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.controller.ConnectionDetector;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.controller.JSONParser;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the user's message to UserService (mode ContactUs) and shows the answer's ReturnMsg.
 */
public class ContactUsActivity extends AppCompatActivity {
    private String url = "http://www.tutorapp.example/Services/UserService.aspx";
    EditText contact_name, contact_email, contact_message;
    Button contact_send_but;
    ProgressBar progress_loading;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Contact Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        cd = new ConnectionDetector(this);
        contact_name = (EditText) findViewById(R.id.contact_name);
        contact_email = (EditText) findViewById(R.id.contact_email);
        contact_message = (EditText) findViewById(R.id.contact_message);
        contact_send_but = (Button) findViewById(R.id.contact_send_but);
        progress_loading = (ProgressBar) findViewById(R.id.progress_loading);

        contact_send_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // contact_email is both the field checked for e-mail format and one of the three
                // required fields; each bad field gets its own error and nothing is sent.
                if (!LoginActivity.validate(contact_email, contact_name, contact_email, contact_message)) {
                    return;
                }
                if (cd.isConnectingToInternet()) {
                    // A LinkedHashMap keeps the parameters in the order they are put, with mode
                    // first.
                    Map<String, String> param = new LinkedHashMap<>();
                    param.put("mode", "ContactUs");
                    // The user id is read from the locally stored profile at send time.
                    param.put("userid", "" + new DatabaseHandler(ContactUsActivity.this).getUserProfile().getUser_id());
                    param.put("name", LoginActivity.text(contact_name));
                    param.put("emailid", LoginActivity.text(contact_email));
                    param.put("message", LoginActivity.text(contact_message));
                    new SendMessage().execute(param);
                } else {
                    // When offline the form keeps its contents, so the user can send once
                    // connected.
                    Snackbar.make(findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up only finishes this screen, returning to whichever screen opened it.
        finish();
        return true;
    }

    private class SendMessage extends AsyncTask<Map<String, String>, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_loading.setVisibility(View.VISIBLE);
            // The button stays disabled until onPostExecute, so a second tap cannot start another
            // send while one is pending.
            contact_send_but.setEnabled(false);
        }

        @Override
        protected JSONObject doInBackground(Map<String, String>... params) {
            // Only the first map is sent, as execute is called with exactly one.
            return new JSONParser().makeHttpPostCall(url, params[0]);
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            progress_loading.setVisibility(View.GONE);
            contact_send_but.setEnabled(true);
            // output() gives null for no answer or no Output entry, and showMessage turns that
            // into the could-not-reach text.
            JSONObject obj = LoginActivity.output(json);
            // Only a ReturnValue of 1 clears the message box; on any other value the typed text
            // stays for another try, while the name and e-mail are kept either way.
            if (obj != null && obj.optInt("ReturnValue") == 1) {
                contact_message.setText("");
            }
            LoginActivity.showMessage(ContactUsActivity.this, obj);
        }
    }
}
