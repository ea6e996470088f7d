/*
 * Shows the logged-in user's bookmarked gurus in a RecyclerView backed by the shared list data.
 * onCreateView wires the list, its click handler and the login button, then calls recurFav when
 * online. recurFav reads the stored location and login state from DatabaseHandler. If a user is
 * logged in, it starts GetFavourite; otherwise it animates in the login prompt. GetFavourite
 * fetches the list through JSONParser on a background thread, and onPostExecute appends the items
 * to data and shows an empty message when nothing came back. Returning from LoginActivity with
 * result code 2 triggers recurFav again.
 */
package com.obsarel.connect2guru.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obsarel.connect2guru.Activity.DetailGuru;
import com.obsarel.connect2guru.Activity.LoginActivity;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.adaptation.RecyclerItemClickListener;
import com.obsarel.connect2guru.adapter.FavListAdapter;
import com.obsarel.connect2guru.controller.ConnectionDetector;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.controller.JSONParser;
import com.obsarel.connect2guru.model.FavListItem;
import com.obsarel.connect2guru.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavouriteFragment extends Fragment {
    /**
     * Endpoint queried with a GET whose mode parameter selects the bookmark list.
     */
    private String url = "http://www.tutorapp.example/Services/UserService.aspx";
    RecyclerView fav_list;
    LinearLayout no_login;
    LinearLayout no_internet_connect;
    TextView no_favourites;
    ProgressBar loading;
    Button login_redirect_but;
    View v;
    /**
     * Request code for the LoginActivity launch; onActivityResult reloads only when this code
     * comes back together with resCode.
     */
    private static final int REQUEST_CODE = 1;
    private static final int resCode = 2;
    private int currentapiVersion;
    FavListAdapter adapter;
    private ConnectionDetector cd;
    /**
     * The same list object is handed to the adapter, so appending to it and notifying the adapter
     * updates the screen. The click handler also indexes it by adapter position.
     */
    List<FavListItem> data;
    /**
     * Sent as the page parameter; nothing in this class changes it, so every request asks for page
     * 1.
     */
    int pageno =1;
    public FavouriteFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {

        // Passing false leaves attaching the view to the fragment manager, which adds the returned
        // view itself.
        v = inflater.inflate(R.layout.fragment_favourite, group, false);
        fav_list = (RecyclerView) v.findViewById(R.id.fav_list);
        loading  = (ProgressBar) v.findViewById(R.id.progress_loading);
        cd = new ConnectionDetector(v.getContext());
        no_login = (LinearLayout) v.findViewById(R.id.no_login);
        no_internet_connect = (LinearLayout) v.findViewById(R.id.no_internet_connect);
        no_favourites = (TextView) v.findViewById(R.id.no_favourite);
        login_redirect_but = (Button) v.findViewById(R.id.login_redirect_but);

        data = new ArrayList<>();
        adapter = new FavListAdapter(v.getContext() , data);
        fav_list.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(v.getContext());
        fav_list.setLayoutManager(linearLayoutManager);

        fav_list.addOnItemTouchListener(new RecyclerItemClickListener(v.getContext(), fav_list, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Connectivity is checked on each tap. Offline taps show the offline panel and a
                // short snackbar instead of opening the detail screen.
                if (cd.isConnectingToInternet())
                {
                    Intent in = new Intent(getActivity(), DetailGuru.class);
                    in.putExtra("cat_id", data.get(position).getCat_id());
                    in.putExtra("guru_id", data.get(position).getGuru_id());
                    // Concatenating with "" sends the location id as a String extra whatever type
                    // the getter returns.
                    in.putExtra("location_id", "" + data.get(position).getLoc_id());
                    in.putExtra("name", data.get(position).getGuru_name());
                    in.putExtra("address", data.get(position).getGuru_locality());
                    in.putExtra("rate", data.get(position).getGuru_recommand());
                    startActivity(in);
                }
                else{
                    no_internet_connect.setVisibility(View.VISIBLE);
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                            "No Internet Connection", Snackbar.LENGTH_SHORT);
                    // Changing message text color
                    snackbar.getView().setBackgroundColor(Color.parseColor("#CDDC39"));
                    // The snackbar's text view is found by the design library's snackbar_text id
                    // so its colour can be set to black on the custom background.
                    TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    tv.setTextColor(Color.BLACK);
                    snackbar.show();
                }

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        })
        );



        login_redirect_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(cd.isConnectingToInternet()) {
                    Intent in = new Intent(v.getContext(), LoginActivity.class);
                    // Launched for a result so that a successful login can trigger a reload in
                    // onActivityResult.
                    startActivityForResult(in, REQUEST_CODE);
                }else
                    no_internet_connect.setVisibility(View.VISIBLE);
            }
        });

        if(cd.isConnectingToInternet())
            recurFav(v);
        else
            no_internet_connect.setVisibility(View.VISIBLE);

        // On versions below KitKat the button's background is replaced by a drawable resource.
        currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion <android.os.Build.VERSION_CODES.KITKAT)
            login_redirect_but.setBackgroundResource(R.drawable.login_redirect_background);

        return v;
    }

    public void recurFav(View v){
        DatabaseHandler db = new DatabaseHandler(v.getContext());
        // loc[0] and loc[1] are sent as latitude and longitude, in that order.
        double[] loc = db.getLocation();
        UserProfile profile;
        if (cd.isConnectingToInternet()) {
            no_internet_connect.setVisibility(View.GONE);
            if (db.isLoginUser()) {
                no_login.setVisibility(View.GONE);
                profile = db.getUserProfile();
                // The arguments are passed as strings in the order GetFavourite reads them:
                // params[0] user id, [1] latitude, [2] longitude, [3] page.
                new GetFavourite().execute(""+profile.getUser_id() , ""+loc[0] , ""+loc[1] , ""+pageno);
            }
            else {
                // After a 200 ms delay, the login prompt grows from zero scale and full
                // transparency to full size and opacity over 300 ms.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ObjectAnimator anim1 = ObjectAnimator.ofFloat(no_login, "alpha",  0f, 1f);
                        ObjectAnimator anim2 = ObjectAnimator.ofFloat(no_login, "scaleY", 0f, 1f);
                        ObjectAnimator anim3 = ObjectAnimator.ofFloat(no_login, "scaleX", 0f, 1f);
                        AnimatorSet animSet = new AnimatorSet();
                        animSet.playTogether(anim2, anim3 ,anim1);
                        animSet.setDuration(300);
                        animSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }
                        });
                        animSet.start();
                        no_login.setVisibility(View.VISIBLE);
                    }
                } , 200);
            }
        }
        else{
            // Offline case: an indefinite snackbar offers Retry, which dismisses it and runs
            // recurFav again with the tapped view, whose context is then used to open the
            // database.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content),
                    "No Internet Connection", Snackbar.LENGTH_INDEFINITE);
            // Changing message text color
            snackbar.getView().setBackgroundColor(Color.parseColor("#CDDC39"));
            TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.BLACK);

            snackbar.setAction("Retry", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                    recurFav(v);
                }
            });
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();

            no_internet_connect.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when this fragment's login request returns, the device is online and the
        // result code equals resCode (2).
        if (requestCode == REQUEST_CODE){
            if(cd.isConnectingToInternet()){
                if (resultCode == resCode)
                    recurFav(v);
            }

        }
    }


    public class GetFavourite extends AsyncTask<String,String,List<FavListItem>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground, so the spinner shows for
            // the whole request.
            loading.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<FavListItem> doInBackground(String... params) {
            // Building Parameters
            List<NameValuePair> param  = new ArrayList<>();
            param.add(new BasicNameValuePair("mode", "BookmarkList"));
            param.add(new BasicNameValuePair("userid", params[0]));
            param.add(new BasicNameValuePair("latitude", params[1]));
            param.add(new BasicNameValuePair("longitude", params[2]));
            param.add(new BasicNameValuePair("pageno", params[3]));
            JSONParser jParser = new JSONParser();

            // getting JSON from URL
            JSONObject json = jParser.makeHttpRequest(url, "GET", param);
            Log.d("fav list" , String.valueOf(json));
            List<FavListItem> list = new ArrayList<>();
            // no usable response from the server
            if (json == null)
                return list;
            // A JSONException part-way keeps the items parsed before it. If the third entry lacks
            // Review, for example, the first two items are still returned.
            try {
                JSONArray jsonArray = json.getJSONArray("BookmarkGuruList");
                for (int i = 0; i < jsonArray.length(); i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    FavListItem item = new FavListItem();
                    item.setLoc_id(jsonObject.getString("RefGuru_LocationID"));
                    item.setGuru_id(jsonObject.getString("RefGuruID"));
                    item.setGuru_name(jsonObject.getString("GuruName"));
                    item.setGuru_locality(jsonObject.getString("Locality"));
                    item.setGuru_contact(jsonObject.getString("ContactNumber"));
                    // The distance is stored as display text, so "2.5" becomes "2.5 kms".
                    item.setGuru_dist(jsonObject.getString("distance")+" kms");
                    item.setGuru_recommand(jsonObject.getString("Recommand"));
                    item.setGuru_review(jsonObject.getString("Review"));
                    // The image URL is built from the location id, with the fixed suffix _1.jpg.
                    item.setImg_url("http://www.tutorapp.example/Images/GuruImages/LocationImgs/" + item.getLoc_id() + "_1.jpg");
                    item.setCat_id(jsonObject.getString("RefCategoryID"));
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<FavListItem> list) {
            super.onPostExecute(list);
            // Items are appended to any already in data rather than replacing them, and the
            // adapter is told the whole set changed.
            data.addAll(list);
            adapter.notifyDataSetChanged();
            // The empty message appears only when data holds no items at all, after a 300 ms delay
            // and the same grow-in animation as the login prompt.
            if(data.size() ==0) {

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator anim1 = ObjectAnimator.ofFloat(no_favourites, "alpha", 0f, 1f);
                            ObjectAnimator anim2 = ObjectAnimator.ofFloat(no_favourites, "scaleY", 0f, 1f);
                            ObjectAnimator anim3 = ObjectAnimator.ofFloat(no_favourites, "scaleX", 0f, 1f);
                            AnimatorSet animSet = new AnimatorSet();
                            animSet.playTogether(anim2, anim3, anim1);
                            animSet.setDuration(300);
                            animSet.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }
                            });
                            animSet.start();
                            no_favourites.setVisibility(View.VISIBLE);
                        }
                    }, 300);


            }
            // The spinner is hidden whether or not any items arrived.
            loading.setVisibility(View.GONE);

        }
    }

}
