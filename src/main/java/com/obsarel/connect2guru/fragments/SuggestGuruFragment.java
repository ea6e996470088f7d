/*
 * Lets a signed-in user suggest a guru to a remote service, either by picking a phone contact or
 * by typing the details into a form. onCreateView binds the views, fills the city spinner and
 * calls recurStartUp, which checks connectivity and login state and animates in either the
 * selection buttons or a login prompt. Choosing a contact or a new entry swaps select_layout for
 * the suggest_layout form, sets doClose to false and shows the menu_loc_set item of the shared
 * menu; checkBack and a successful send reverse all three. setSuggestion validates the form and
 * passes the field values to SetSuggest, which sends them off the main thread and shows the
 * service's reply in a Snackbar.
 */
package com.obsarel.connect2guru.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsarel.connect2guru.Activity.HomeActivity;
import com.obsarel.connect2guru.Activity.LoginActivity;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.adapter.CitySpinnerAdapter;
import com.obsarel.connect2guru.controller.ConnectionDetector;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.controller.JSONParser;
import com.obsarel.connect2guru.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SuggestGuruFragment extends Fragment {
    View view;
    Button suggest_contact,suggest_new;
    EditText suggest_name,suggest_email,suggest_phoneno,suggest_locality,suggest_detail;
    Button login_redirect_but;
    LinearLayout select_layout,login_redirect;
    ScrollView suggest_layout;
    /**
     * Endpoint that SetSuggest sends its parameter list to.
     */
    String url="http://www.service.example/Services/UserService.aspx";
    Spinner spinner;
    /**
     * Overwritten with the spinner's text only when setSuggestion passes validation; its starting
     * text is the same string validate rejects as a city.
     */
    String city="Select City";
    LinearLayout no_internet ;
    private static final int nologCode = 3;
    /**
     * Together with REQUEST_CODE, this result code selects the branch in onActivityResult that
     * refreshes the menu and layouts instead of reading a contact.
     */
    private static final int resCode = 2;
    /**
     * False while the suggestion form is open; checkBack reads it to decide whether to close the
     * form first or report that nothing was open.
     */
    public boolean doClose = true;
    /**
     * Shared by the contact picker and the login screen, so onActivityResult can tell their
     * results apart only by result code.
     */
    private static final int REQUEST_CODE =1;
    int currentapiVersion;
    /**
     * Static, so every instance shares one Menu; it is set from HomeActivity in onCreateView or
     * through setCheckItem, and used to toggle menu_loc_set along with the form.
     */
    static Menu done_item;

    public SuggestGuruFragment() {
        // Required empty public constructor
    }

    /**
     * Every field is bound before recurStartUp runs, because that method and the listeners read
     * these fields.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view= inflater.inflate(R.layout.fragment_suggest_guru, container, false);

        suggest_contact=(Button)view.findViewById(R.id.suggest_contact);
        suggest_new=(Button)view.findViewById(R.id.suggest_new);
        suggest_name=(EditText)view.findViewById(R.id.suggest_name);
        suggest_email=(EditText)view.findViewById(R.id.suggest_email);
        suggest_phoneno=(EditText)view.findViewById(R.id.suggest_phoneno);
        suggest_locality=(EditText)view.findViewById(R.id.suggest_locality);
        suggest_detail=(EditText)view.findViewById(R.id.suggest_details);
        login_redirect = (LinearLayout) view.findViewById(R.id.login_redirect);
        login_redirect_but = (Button) view.findViewById(R.id.login_redirect_but);
        no_internet = (LinearLayout) view.findViewById(R.id.no_internet_connect);
       // The cast requires the host activity to be HomeActivity; any other host throws
       // ClassCastException here.
       done_item = ((HomeActivity)getActivity()).getMenu();

        suggest_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker is limited to phone-number rows rather than whole contacts, so the
                // returned URI points at a row that holds both the number and the display name
                // that onActivityResult reads.
                Uri uri = Uri.parse("content://contacts");
                Intent intent = new Intent(Intent.ACTION_PICK, uri);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, REQUEST_CODE);

            }
        });
        suggest_new.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the blank form shows menu_loc_set, swaps the layouts, clears leftover
                // text and marks that back should return to the selection first.
                done_item.findItem(R.id.menu_loc_set).setVisible(true);
                select_layout.setVisibility(View.GONE);
                suggest_layout.setVisibility(View.VISIBLE);
                reset();
                doClose = false;

            }
        });

        // These are assigned after the listener above is registered; that works because the
        // listener reads the fields only when it is clicked.
        select_layout = (LinearLayout) view.findViewById(R.id.select_layout);
        suggest_layout = (ScrollView) view.findViewById(R.id.suggest_layout);

        //Spinner
        CitySpinnerAdapter spinnerAdapter = new CitySpinnerAdapter(view.getContext());

        // The adapter receives these names in this order; setSuggestion sends the selected one's
        // text as the city parameter.
        List<String> cityList = new ArrayList<String>();
        cityList.add("Mumbai");
        cityList.add("Pune");
        cityList.add("Nagpur");
        cityList.add("Thane");
        cityList.add("Pimpri-Chinchwad");
        cityList.add("Nashik");
        cityList.add("Kalyan-Dombivali");
        cityList.add("Vasai-Virar");
        cityList.add("Aurangabad");
        cityList.add("Navi Mumbai");
        cityList.add("Solapur");
        cityList.add("Bhiwandi");
        cityList.add("Amravati");
        cityList.add("Nanded");
        cityList.add("Kolhapur");
        cityList.add("Sangli");
        cityList.add("Jalgaon");
        cityList.add("Akola");
        cityList.add("Latur");
        cityList.add("Dhule");
        cityList.add("Ahmednagar");
        cityList.add("Chandrapur");


        spinnerAdapter.addItems(cityList);


        spinner = (Spinner) view.findViewById(R.id.city_spinner);
        spinner.setAdapter(spinnerAdapter);

        login_redirect_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The login screen also returns under REQUEST_CODE; a result of resCode from it
                // refreshes the layouts in onActivityResult.
                Intent i = new Intent(view.getContext(), LoginActivity.class);
                startActivityForResult(i,REQUEST_CODE);
            }
        });

        recurStartUp();

        currentapiVersion = android.os.Build.VERSION.SDK_INT;

        // Below KitKat the three buttons get drawable backgrounds set here; on KitKat and later
        // this code leaves their backgrounds alone.
        if(currentapiVersion < android.os.Build.VERSION_CODES.KITKAT){

            suggest_contact.setBackgroundResource(
                    R.drawable.suggest_contact_background);
            suggest_new.setBackgroundResource(
                    R.drawable.suggest_new_background);
            login_redirect_but.setBackgroundResource(R.drawable.login_redirect_background);
        }


        return  view;
    }

    /**
     * Each call rechecks the connection and the login state. With no connection it only shows
     * no_internet and a Snackbar, leaving select_layout and login_redirect as they were.
     */
    public void recurStartUp() {

        ConnectionDetector cd = new ConnectionDetector(view.getContext());
        boolean connectionStatus = cd.isConnectingToInternet();
        if (connectionStatus) {

            no_internet.setVisibility(View.GONE);
            DatabaseHandler db = new DatabaseHandler(view.getContext());
            // Signed-in users get the contact/new choice and everyone else gets the login prompt.
            // Either view grows from scale 0 and alpha 0 to full size over 300 ms, starting 200 ms
            // after this call.
            if (db.isLoginUser()) {

                login_redirect.setVisibility(View.GONE);
                /**
                 * fade and scale the selection layout in after a short delay
                 */
                final Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        ObjectAnimator alpha = ObjectAnimator.ofFloat(select_layout, "alpha", 0, 1);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(select_layout, "scaleY", 0, 1);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(select_layout, "scaleX", 0, 1);


                        AnimatorSet animator = new AnimatorSet();
                        animator.playTogether(scaleY, scaleX, alpha);
                        animator.setDuration(300);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }
                        });
                        animator.start();

                        select_layout.setVisibility(View.VISIBLE);
                    }
                }, 200);

            } else {


                // select_layout is hidden at once, while login_redirect is made visible only when
                // the delayed runnable runs.
                select_layout.setVisibility(View.GONE);
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ObjectAnimator alpha = ObjectAnimator.ofFloat(login_redirect, "alpha", 0, 1);
                        ObjectAnimator scaleY = ObjectAnimator.ofFloat(login_redirect, "scaleY", 0, 1);
                        ObjectAnimator scaleX = ObjectAnimator.ofFloat(login_redirect, "scaleX", 0, 1);


                        AnimatorSet animator = new AnimatorSet();
                        animator.playTogether(scaleY, scaleX, alpha);
                        animator.setDuration(300);
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }
                        });
                        animator.start();

                        login_redirect.setVisibility(View.VISIBLE);
                    }
                }, 200);

            }



        } else {
            no_internet.setVisibility(View.VISIBLE);
            // The Snackbar's own text view is looked up by R.id.snackbar_text so its text can be
            // recoloured black against the custom background.
            Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "No Internet Connection", Snackbar.LENGTH_LONG);
            snackbar.getView().setBackgroundColor(Color.parseColor("#CDDC39"));
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.BLACK);
            snackbar.show();

        }
    }

    /**
     * Results from both activities started with REQUEST_CODE arrive here: RESULT_OK is treated as
     * a picked contact and resCode as a return from login; any other request or result code does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode, final Intent data)
    {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                try {

                    // The form opens before the contact is read, so if the query fails the
                    // Snackbar below appears while the form stays open with whatever its fields
                    // already held.
                    done_item.findItem(R.id.menu_loc_set).setVisible(true);
                    doClose = false;
                    select_layout.setVisibility(View.GONE);
                    suggest_layout.setVisibility(View.VISIBLE);
                    // Get the URI that points to the selected contact
                    Uri contactUri = data.getData();
                    // Columns are found by name below, so their order in this array does not
                    // affect which values are read.
                    String[] projection = {Phone.NUMBER,Phone.DISPLAY_NAME,Phone.NUMBER};

                    // Perform the query on the contact to get the number and name
                    Cursor cursor = getActivity().getContentResolver()
                            .query(contactUri, projection, null, null, null);
                    // Only the first row is read; a null cursor or an empty result throws inside
                    // the try and ends in the Snackbar below.
                    cursor.moveToFirst();

            // Retrieve the phone number and display name
            int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
            int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);

            String number = cursor.getString(numberIndex);
            String name = cursor.getString(nameIndex);
            cursor.close();

            suggest_name.setText(name);
            suggest_phoneno.setText(number);

        }
        catch (Exception e)
        {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Sorry could'nt get contact.", Snackbar.LENGTH_LONG).show();
        }
    }
    else if (resultCode == resCode)
        {
            // All six start as null and stay null when no menu has been set.
            MenuItem loc_set,rate_us,contactUs,logout,aboutUs,share;
            loc_set = aboutUs = contactUs = rate_us = share = logout = null;
            if(done_item != null){
                loc_set = done_item.findItem(R.id.menu_loc_set);
                aboutUs = done_item.findItem(R.id.aboutus);
                contactUs = done_item.findItem(R.id.contactus);
                rate_us = done_item.findItem(R.id.rateus);
                share = done_item.findItem(R.id.share);
                logout = done_item.findItem(R.id.logout);

            }
            DatabaseHandler db = new DatabaseHandler(view.getContext());

            // A user who is now signed in gets the contact/new choice with these six menu items
            // hidden; otherwise the login prompt stays up and the choice stays hidden.
            if (db.isLoginUser())
            {
                loc_set.setVisible(false);
                aboutUs.setVisible(false);

                contactUs.setVisible(false);
                rate_us.setVisible(false);
                share.setVisible(false);
                logout.setVisible(false);
                select_layout.setVisibility(View.VISIBLE);
                login_redirect.setVisibility(View.GONE);
            }
            else
            {

                select_layout.setVisibility(View.GONE);
                login_redirect.setVisibility(View.VISIBLE);
            }
        }

}
    }
    /**
     * Returns false after closing an open form, clearing it, hiding menu_loc_set and resetting
     * doClose; returns true when only the selection was showing, so the caller can go on with its
     * own handling.
     */
    public boolean checkBack()
    {
        if (!doClose)
        {
            done_item.findItem(R.id.menu_loc_set).setVisible(false);
            select_layout.setVisibility(View.VISIBLE);
            suggest_layout.setVisibility(View.GONE);
            reset();
            doClose = true;
            return false;
        }
        return true;
    }

    /**
     * Replaces the static menu shared by every instance; the next onCreateView overwrites it again
     * with HomeActivity's menu.
     */
    public void setCheckItem(Menu done)
    {
        done_item = done;
    }


    private boolean validate() {
        boolean valid = true;

        String name = suggest_name.getText().toString();
        String email = suggest_email.getText().toString();
        String mobile = suggest_phoneno.getText().toString();
        String locality = suggest_locality.getText().toString();
        String detail = suggest_detail.getText().toString();


        if (name.isEmpty()) {
            suggest_name.setError("enter name");
            valid = false;
        } else {
            // Clearing the error when the field is valid removes a message left over from an
            // earlier failed attempt.
            suggest_name.setError(null);
        }

        if (!email.isEmpty() && !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            suggest_email.setError("invalid email id");
            valid = false;
        } else {
            suggest_email.setError(null);
        }

        if (mobile.isEmpty()) {
            suggest_phoneno.setError("enter phone no.");
            valid = false;
        } else {
            suggest_phoneno.setError(null);
        }

        if (locality.isEmpty()) {
            suggest_locality.setError("enter locality");
            valid = false;
        } else {
            suggest_locality.setError(null);
        }

        if (detail.isEmpty()) {
            suggest_detail.setError("enter details");
            valid = false;
        } else {
            suggest_detail.setError(null);
        }

        // Rejects the selection when its text equals "Select City", the same string the city field
        // starts with.
        if (spinner.getSelectedItem().toString().equals("Select City")) {
            Snackbar.make(getActivity().findViewById(android.R.id.content), "Please select a city.", Snackbar.LENGTH_LONG).show();
            valid = false;
        }


        return valid;
    }

    /**
     * Clears only the five text fields; the spinner keeps its current selection.
     */
    private void reset()
    {
        suggest_name.setText("");
        suggest_email.setText("");
        suggest_phoneno.setText("");
        suggest_locality.setText("");
        suggest_detail.setText("");
    }
/**
 * Reads the fields again after validation and passes them by position. SetSuggest maps index 0 to
 * guruname, 1 to locality, 2 to city, 3 to details, 4 to gurucontactno and 5 to guruemail, so the
 * argument order here must match that mapping.
 */
public void setSuggestion()
{
    if (validate()) {
        String name = suggest_name.getText().toString();
        String email = suggest_email.getText().toString();
        String mobile = suggest_phoneno.getText().toString();
        String locality = suggest_locality.getText().toString();
        String detail = suggest_detail.getText().toString();
        city = spinner.getSelectedItem().toString();

        new SetSuggest().execute(name, locality, city, detail, mobile, email);
    }
}


    /**
     * doInBackground builds and sends the request on a worker thread, and onPostExecute updates
     * the screen on the main thread. As an inner class it reaches the fragment's fields and
     * getActivity() directly.
     */
    public class SetSuggest extends AsyncTask<String,String,JSONObject>
    {



        @Override
        protected JSONObject doInBackground(String... params) {

            List<NameValuePair> listParam = new ArrayList<NameValuePair>();

            // The userid sent is the id of the locally stored profile, turned into a string by
            // concatenation.
            DatabaseHandler db= new DatabaseHandler(getActivity());
            UserProfile profile=db.getUserProfile();

            NameValuePair modeParam=new BasicNameValuePair("mode", "SuggestGuru");
            NameValuePair appParam=new BasicNameValuePair("applicationid","APPID");
            NameValuePair userParam=new BasicNameValuePair("userid",""+profile.getUser_id());
            NameValuePair guruParam=new BasicNameValuePair("guruname",params[0]);
            NameValuePair localParam=new BasicNameValuePair("locality",params[1]);
            NameValuePair cityParam=new BasicNameValuePair("city",params[2]);
            NameValuePair detailParam=new BasicNameValuePair("details",params[3]);
            NameValuePair contactParam=new BasicNameValuePair("gurucontactno",params[4]);
            NameValuePair emailParam=new BasicNameValuePair("guruemail",params[5]);



            listParam.add(modeParam);
            listParam.add(appParam);
            listParam.add(userParam);
            listParam.add(guruParam);
            listParam.add(localParam);
            listParam.add(cityParam);
            listParam.add(detailParam);
            listParam.add(contactParam);
            listParam.add(emailParam);


            JSONParser jParser=new JSONParser();


            // The nine parameters are sent in the order added above with method "GET" through
            // JSONParser, and whatever it returns goes straight to onPostExecute.
            JSONObject jsonObject = jParser.makeHttpRequest(url, "GET", listParam);

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            super.onPostExecute(jsonObject);

            try
            {
                // The reply is expected to hold an Output array whose first object carries
                // ReturnValue and ReturnMsg; a missing key or a null reply ends in the catch below
                // with a generic message.
                JSONArray jsonArray=jsonObject.getJSONArray("Output");
                JSONObject obj= jsonArray.getJSONObject(0);

                int returnCode = obj.getInt("ReturnValue");
                // A ReturnValue of 1 counts as success: the service's message is shown, then the
                // form is closed and cleared the same way checkBack does it. Any other value only
                // shows the message and leaves the form filled so the user can try again.
                if (returnCode == 1) {
                    Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), obj.getString("ReturnMsg"), Snackbar.LENGTH_LONG);
                    snackbar.getView().setBackgroundColor(Color.parseColor("#336699"));
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(Color.WHITE);
                    snackbar.show();
                    select_layout.setVisibility(View.VISIBLE);
                    suggest_layout.setVisibility(View.GONE);
                    reset();
                    doClose = true;

                    done_item.findItem(R.id.menu_loc_set).setVisible(false);



                } else {

                    Snackbar.make(getActivity().findViewById(android.R.id.content), obj.getString("ReturnMsg"), Snackbar.LENGTH_LONG).show();

                }

            }catch (JSONException | NullPointerException e)
            {
                e.printStackTrace();
                Snackbar.make(getActivity().findViewById(android.R.id.content), "Sorry could'nt send your suggestion. Please try again.", Snackbar.LENGTH_LONG).show();
            }



        }
    }

}
