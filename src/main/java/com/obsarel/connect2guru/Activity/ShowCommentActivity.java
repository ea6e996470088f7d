/*
 * Loads the reviews of one guru location and shows each one as an inflated row in a plain
 * LinearLayout. onCreate sets the title from the name extra and starts GetComments with the
 * location_id extra when online; otherwise it shows only the no-connection notice. The task
 * fetches in the background and builds the rows on the UI thread, showing the empty notice when no
 * row was added.
 */
package com.obsarel.connect2guru.Activity;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.controller.ConnectionDetector;
import com.obsarel.connect2guru.controller.JSONParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowCommentActivity extends AppCompatActivity {
    private static final String url_review_list = "http://www.tutorhub.example/Services/UserService.aspx";
    LinearLayout comment_list;
    ProgressBar progress_loading;
    TextView no_comment;
    /**
     * Loaded once from the app's assets and applied to the three text views of every row.
     */
    private Typeface tf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_comment);
        tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        comment_list = (LinearLayout) findViewById(R.id.comment_list);
        progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
        no_comment = (TextView) findViewById(R.id.no_comment);

        if (new ConnectionDetector(this).isConnectingToInternet())
            new GetComments().execute(getIntent().getStringExtra("location_id"));
        else
            ClassListActivity.noInternet(this);
    }

    private class GetComments extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("mode", "ReviewList"));
            param.add(new BasicNameValuePair("locationid", args[0]));
            JSONObject json = new JSONParser().makeHttpRequest(url_review_list, "GET", param);
            // no usable response from the server: read as an answer without the list
            return json == null ? new JSONObject() : json;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            progress_loading.setVisibility(View.GONE);
            try {
                // An answer without ReviewList, including the empty object used when there is no
                // answer, throws here and is caught, leaving no rows.
                JSONArray reviews = object.getJSONArray("ReviewList");
                for (int i = 0; i < reviews.length(); i++) {
                    JSONObject review = reviews.getJSONObject(i);
                    // Inflated with attachToRoot false so the row gets the list's layout params
                    // but is added explicitly below.
                    View row = getLayoutInflater().inflate(R.layout.comment_row, comment_list, false);
                    setText(row, R.id.comment_user, review.getString("UserName"));
                    setText(row, R.id.comment_text, review.getString("ReviewText"));
                    setText(row, R.id.comment_date, review.getString("ReviewDate"));
                    ((RatingBar) row.findViewById(R.id.comment_rating)).setRating((float) review.getDouble("Rating"));
                    comment_list.addView(row);
                }
            } catch (JSONException e) {
                // A bad review stops the loop, and the rows added before it stay.
                e.printStackTrace();
            }
            // The empty notice depends on the rows actually added, so it also covers a failed or
            // partial parse.
            no_comment.setVisibility(comment_list.getChildCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The text view is looked up in the row, not in the activity, because every row has its own
     * views with the same ids.
     */
    private void setText(View row, int id, String text) {
        TextView textView = (TextView) row.findViewById(id);
        textView.setTypeface(tf);
        textView.setText(text);
    }
}
