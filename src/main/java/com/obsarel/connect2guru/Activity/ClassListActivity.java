/*
 * Lists the gurus of one category near the user's stored location and lets the user narrow them
 * with filters supplied by the server. onCreate reads the category from the intent, binds data to
 * the adapter and starts GetClassList. That task builds the query in the background and replaces
 * data on the UI thread. The filter menu item fetches the options once with GetFilter and wraps
 * them in a dialog, whose Apply button sends the chosen filters back through loadClasses for a new
 * GetClassList run. A tap on a row opens DetailGuru, but only while a connection is present.
 */
package com.obsarel.connect2guru.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.adaptation.RecyclerItemClickListener;
import com.obsarel.connect2guru.adapter.FilterSubAdapter;
import com.obsarel.connect2guru.adapter.RecentClassListAdapter;
import com.obsarel.connect2guru.controller.ConnectionDetector;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.controller.JSONParser;
import com.obsarel.connect2guru.model.FilterSubItem;
import com.obsarel.connect2guru.model.RecentClassListItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListActivity extends AppCompatActivity {
    private static final String url_guru_list = "http://www.tutorhub.example/Services/GuruService.aspx";
    private static final String url_filter_list = "http://www.tutoring-service.example/Services/MasterService.aspx";
    Toolbar toolbar;
    RecyclerView class_list;
    ProgressBar progress_loading;
    TextView no_class;
    RecentClassListAdapter adapter;
    FilterSubAdapter filter_adapter;
    AlertDialog filter_dialog;
    /**
     * Filled only in GetClassList.onPostExecute on the UI thread; the row-tap handler reads it by
     * position to build the DetailGuru extras.
     */
    List<RecentClassListItem> data = new ArrayList<>();
    ConnectionDetector cd;
    /**
     * Category id from the "cat" extra, 0 when the extra is missing; it is sent as categoryid in
     * both requests and set on every parsed item.
     */
    int cat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_list);
        cat = getIntent().getIntExtra("cat", 0);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getIntent().getStringExtra("cat_name"));
        cd = new ConnectionDetector(this);
        class_list = (RecyclerView) findViewById(R.id.class_list);
        progress_loading = (ProgressBar) findViewById(R.id.progress_loading);
        no_class = (TextView) findViewById(R.id.no_class);

        adapter = new RecentClassListAdapter(this, data);
        class_list.setAdapter(adapter);
        class_list.setLayoutManager(new LinearLayoutManager(this));
        class_list.addOnItemTouchListener(new RecyclerItemClickListener(this, class_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (cd.isConnectingToInternet()) {
                    RecentClassListItem item = data.get(position);
                    Intent in = new Intent(ClassListActivity.this, DetailGuru.class);
                    // The item holds the category as an int, so it is turned into a String for the
                    // cat_id extra; the other values are passed as the item holds them.
                    in.putExtra("cat_id", "" + item.getCategory());
                    in.putExtra("guru_id", item.getGuruId());
                    in.putExtra("location_id", item.getLocationId());
                    in.putExtra("name", item.getName());
                    in.putExtra("address", item.getLocality());
                    in.putExtra("rate", item.getRecommand());
                    startActivity(in);
                } else {
                    noInternet(ClassListActivity.this);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // The first load passes four empty strings, one per filter slot, because no filter has
        // been chosen yet.
        loadClasses(new String[]{"", "", "", ""});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_class_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_filter) {
            // The dialog and its adapter are kept, so the ticks stay from one opening to the next.
            if (filter_dialog != null)
                filter_dialog.show();
            else if (cd.isConnectingToInternet())
                new GetFilter().execute();
            else
                noInternet(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * filter must hold at least four entries, which become filter1 to filter4 of the request. The
     * location is read from the local database as latitude then longitude. When offline nothing is
     * sent and the list on screen stays as it was.
     */
    private void loadClasses(String[] filter) {
        if (cd.isConnectingToInternet()) {
            double[] loc = new DatabaseHandler(this).getLocation();
            new GetClassList().execute("" + loc[0], "" + loc[1], filter[0], filter[1], filter[2], filter[3]);
        } else {
            noInternet(this);
        }
    }

    /**
     * Static so other screens, such as ShowCommentActivity, can show the same short notice; it
     * recolours the Snackbar background and sets its text black. The activity's content view must
     * already be set.
     */
    static void noInternet(Activity activity) {
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content),
                "No Internet Connection", Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.parseColor("#CDDC39"));
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        tv.setTextColor(Color.BLACK);
        snackbar.show();
    }

    /**
     * Runs one guru query; execute takes six strings in this order: latitude, longitude and the
     * four filter values.
     */
    private class GetClassList extends AsyncTask<String, Void, List<RecentClassListItem>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The empty notice is hidden while loading so it does not sit beside the progress
            // indicator.
            progress_loading.setVisibility(View.VISIBLE);
            no_class.setVisibility(View.GONE);
        }

        @Override
        protected List<RecentClassListItem> doInBackground(String... args) {
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("mode", "GuruList"));
            param.add(new BasicNameValuePair("categoryid", "" + cat));
            param.add(new BasicNameValuePair("latitude", args[0]));
            param.add(new BasicNameValuePair("longitude", args[1]));
            // Only the first page of results is requested.
            param.add(new BasicNameValuePair("pageno", "1"));
            // Takes the four filter arguments that follow latitude and longitude: i=1 reads
            // args[2] as filter1, and i=4 reads args[5] as filter4.
            for (int i = 1; i <= 4; i++) {
                param.add(new BasicNameValuePair("filter" + i, args[i + 1]));
            }
            JSONObject json = new JSONParser().makeHttpRequest(url_guru_list, "GET", param);
            List<RecentClassListItem> list = new ArrayList<>();
            // no usable response from the server
            if (json == null)
                return list;
            try {
                JSONArray jsonArray = json.getJSONArray("GuruList");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    RecentClassListItem item = new RecentClassListItem();
                    item.setGuruId(jsonObject.getString("RefGuruID"));
                    item.setLocationId(jsonObject.getString("RefGuru_LocationID"));
                    item.setName(jsonObject.getString("GuruName"));
                    item.setLocality(jsonObject.getString("Locality"));
                    item.setPhone(jsonObject.getString("ContactNumber"));
                    item.setRecommand(jsonObject.getString("Recommand"));
                    // The unit is appended to the server's value, so "3.2" becomes "3.2 kms".
                    item.setDistance(jsonObject.getString("distance") + " kms");
                    item.setReview(jsonObject.getString("Review"));
                    item.setState(jsonObject.getString("State"));
                    // The category comes from this screen, not from the response.
                    item.setCategory(cat);
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<RecentClassListItem> list) {
            super.onPostExecute(list);
            // The list is replaced, not appended, so each Apply shows only the new result; the
            // empty notice appears whenever the result has no items, including after a failed
            // request.
            data.clear();
            data.addAll(list);
            adapter.notifyDataSetChanged();
            progress_loading.setVisibility(View.GONE);
            no_class.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fetches the filter options for this category and builds the filter dialog from them.
     */
    private class GetFilter extends AsyncTask<Void, Void, List<FilterSubItem>> {

        @Override
        protected List<FilterSubItem> doInBackground(Void... args) {
            List<NameValuePair> param = new ArrayList<>();
            param.add(new BasicNameValuePair("mode", "FilterList"));
            param.add(new BasicNameValuePair("categoryid", "" + cat));
            JSONObject json = new JSONParser().makeHttpRequest(url_filter_list, "GET", param);
            List<FilterSubItem> list = new ArrayList<>();
            if (json == null)
                return list;
            try {
                // One array per filter class: a header row (negative id, e.g. "Gurukul Type" for
                // GurukulTypeList), then its options tagged with the class name.
                Iterator<String> classes = json.keys();
                // Headers are numbered -1, -2, and so on in the order the keys come back, one per
                // array in the response.
                for (int header = -1; classes.hasNext(); header--) {
                    String filter_class = classes.next();
                    JSONArray options = json.getJSONArray(filter_class);
                    // The label drops "List" from the key and puts a space wherever a lowercase
                    // letter is followed by a capital; the key itself is kept as the third value.
                    list.add(new FilterSubItem(header, filter_class.replace("List", "").replaceAll("([a-z])([A-Z])", "$1 $2"), filter_class));
                    for (int i = 0; i < options.length(); i++) {
                        JSONObject option = options.getJSONObject(i);
                        // Each option keeps the server's ID and Name.
                        list.add(new FilterSubItem(option.getInt("ID"), option.getString("Name"), filter_class));
                    }
                }
            } catch (JSONException e) {
                // A JSON error ends parsing and keeps the rows read so far.
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<FilterSubItem> list) {
            super.onPostExecute(list);
            // An empty list, whether from no answer or from an answer without filters, shows the
            // no-connection notice and builds no dialog, so the next tap on the menu fetches
            // again.
            if (list.isEmpty()) {
                noInternet(ClassListActivity.this);
                return;
            }
            // The Apply listener reads the current selection from this adapter when it is pressed,
            // after this method has returned.
            filter_adapter = new FilterSubAdapter(ClassListActivity.this, list, cat);
            RecyclerView filter_list = new RecyclerView(ClassListActivity.this);
            filter_list.setLayoutManager(new LinearLayoutManager(ClassListActivity.this));
            filter_list.setAdapter(filter_adapter);
            filter_dialog = new AlertDialog.Builder(ClassListActivity.this)
                    .setTitle("Filter")
                    .setView(filter_list)
                    .setPositiveButton("Apply", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // getFilter must return at least the four values that loadClasses
                            // reads.
                            loadClasses(filter_adapter.getFilter());
                        }
                    })
                    .create();
            // The dialog is kept in filter_dialog and shown again from onOptionsItemSelected on
            // later taps.
            filter_dialog.show();
        }
    }
}
