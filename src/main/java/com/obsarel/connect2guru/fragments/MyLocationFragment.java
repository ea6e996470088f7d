/*
 * Lets the user set the stored location. The screen shows the stored address and sends the typed
 * address to the geocoding URL in a background AsyncTask. Every returned place that has a latitude
 * is listed. Tapping a listed place writes its coordinates and formatted address to the local
 * database: it adds a row when none exists and otherwise updates the existing one. The places list
 * and the adapter are filled together in the same order, so a tapped position in the ListView
 * indexes the matching map in places.
 */
package com.obsarel.connect2guru.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.controller.ConnectionDetector;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.controller.GeocodeJSONParser;
import com.obsarel.connect2guru.controller.JSONParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Shows the stored location, searches an address through the geocoding host and stores the place
 * the user picks; the lists then send its latitude and longitude.
 */
public class MyLocationFragment extends Fragment {
    /**
     * Requested with GET; the address and sensor parameters are added in doInBackground.
     */
    private String url = "http://maps.googleapis.com/maps/api/geocode/json";
    TextView loc_current;
    EditText loc_address;
    Button loc_search_but;
    ListView loc_list;
    ProgressBar loading;
    ConnectionDetector cd;
    /**
     * Parallel to adapter. Entry i is the place whose formatted address is row i of loc_list, and
     * the two are always cleared and filled together.
     */
    List<HashMap<String, String>> places = new ArrayList<>();
    ArrayAdapter<String> adapter;

    public MyLocationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_location, group, false);
        cd = new ConnectionDetector(v.getContext());
        loc_current = (TextView) v.findViewById(R.id.loc_current);
        loc_address = (EditText) v.findViewById(R.id.loc_address);
        loc_search_but = (Button) v.findViewById(R.id.loc_search_but);
        loc_list = (ListView) v.findViewById(R.id.loc_list);
        loading = (ProgressBar) v.findViewById(R.id.progress_loading);
        adapter = new ArrayAdapter<>(v.getContext(), android.R.layout.simple_list_item_1);
        loc_list.setAdapter(adapter);
        // Called here so the stored address shows as soon as the view exists, and again after each
        // pick.
        showAddress();

        loc_search_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String address = loc_address.getText().toString().trim();
                // The text is trimmed first, so an address of only spaces also gets the field
                // error and starts no request.
                if (address.isEmpty()) {
                    loc_address.setError("enter address");
                } else if (cd.isConnectingToInternet()) {
                    new GetPlaces().execute(address);
                } else {
                    Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        loc_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on places and adapter sharing order; a tapped row's position is the index
                // of its place map.
                HashMap<String, String> place = places.get(position);
                DatabaseHandler db = new DatabaseHandler(getActivity());
                // Element 0 of the returned array is used as the location id and element 1 as the
                // address. A null id means no location row exists yet, so a new one is added;
                // otherwise the existing row is updated in place.
                String loc_id = db.getLocAddressID()[0];
                if (loc_id == null) {
                    db.addLocation(place.get("lat"), place.get("lng"), place.get("formatted_address"));
                } else {
                    // -1 and "" keep the stored notification and device ids.
                    db.updateLocation(loc_id, place.get("lat"), place.get("lng"), place.get("formatted_address"), -1, "");
                }
                // Empties the result list after a pick, and the refresh below then shows the newly
                // stored address.
                places.clear();
                adapter.clear();
                loc_address.setText("");
                showAddress();
            }
        });
        return v;
    }

    private void showAddress() {
        String address = new DatabaseHandler(getActivity()).getLocAddressID()[1];
        loc_current.setText(address == null ? "No location set yet." : address);
    }

    public class GetPlaces extends AsyncTask<String, Void, List<HashMap<String, String>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the progress bar is visible while
            // doInBackground waits on the network.
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(String... params) {
            List<NameValuePair> param = new ArrayList<>();
            // params[0] is the trimmed address passed from the search button's handler.
            param.add(new BasicNameValuePair("address", params[0]));
            param.add(new BasicNameValuePair("sensor", "false"));
            JSONObject json = new JSONParser().makeHttpRequest(url, "GET", param);
            // no usable response from the server
            if (json == null || !json.has("results")) {
                // An empty list, not null, lets onPostExecute run its normal path and show the
                // no-place snackbar.
                return new ArrayList<>();
            }
            return new GeocodeJSONParser().parse(json);
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> list) {
            super.onPostExecute(list);
            loading.setVisibility(View.GONE);
            // Earlier results are cleared first, so a new search replaces the list instead of
            // appending to it.
            places.clear();
            adapter.clear();
            for (HashMap<String, String> place : list) {
                // Places without "lat" are dropped, so every kept place can be stored with
                // coordinates; for example, three results with one lacking "lat" give two rows.
                if (place.containsKey("lat")) {
                    places.add(place);
                    adapter.add(place.get("formatted_address"));
                }
            }
            // Reached both when the server gave no usable answer and when no result had
            // coordinates.
            if (places.isEmpty()) {
                Snackbar.make(getActivity().findViewById(android.R.id.content), "No place found for this address.", Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
