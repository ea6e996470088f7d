/*
 * Shows one tutor listing in full. It loads the detail record from a web service, fills the
 * header, description, category cards and image gallery, and lets a logged-in user recommend,
 * bookmark, review or fetch the contact details, where each fetch is logged and counted against a
 * limit. onCreate reads the intent extras, finds the views and starts GetGuruDetailAsync. That
 * task's onPostExecute fills the views and the static dialog_*, contactno, user_comment and
 * user_rating fields. The static nested dialogs CommentDialog, ContactDetailDialog and CallDialog
 * read those fields later, so these dialogs can show only data from a loaded screen. The response
 * keys are kept as constants at the top of the class.
 */
package com.obsarel.connect2guru.Activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.adaptation.RecyclerItemClickListener;
import com.obsarel.connect2guru.adaptation.ZoomOutPageTransformer;
import com.obsarel.connect2guru.adapter.ContactListAdapter;
import com.obsarel.connect2guru.adapter.MultiImageAdapter;
import com.obsarel.connect2guru.controller.ConnectionDetector;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.controller.JSONParser;
import com.obsarel.connect2guru.controller.UserProfileStatus;
import com.obsarel.connect2guru.fragments.MultiImageSliderFragment;
import com.obsarel.connect2guru.model.ContactListItem;
import com.obsarel.connect2guru.model.MultiImageItem;
import com.obsarel.connect2guru.model.RoundedImageView;
import com.obsarel.connect2guru.model.UserProfile;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailGuru extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Base for location images. The backdrop loads location_id + ".jpg", and gallery image i
     * (counted from 1) loads location_id + "_" + i + ".jpg". With location_id 42, the third
     * gallery image is 42_3.jpg.
     */
    private final String loc_img_url = "http://www.tutorhub.example/Images/GuruImages/LocationImgs/";
    /**
     * Base for profile pictures, keyed by guru_id + ".jpg". When the load fails, Picasso shows the
     * avatar_profile drawable instead.
     */
    private final String profile_img_url = "http://www.tutorhub.example/Images/GuruImages/ProfileImgs/";
    /**
     * Request code passed by ContactDetailDialog when asking for CALL_PHONE, and matched again in
     * onRequestPermissionsResult.
     */
    private static final int CALL_PERMISSION = 2001;
    TextView guru_name,guru_qual,guru_recommand,guru_reviews,guru_exp,guru_dist,
            guru_website,guru_contact_phone,guru_email,guru_desc,guru_full_address,guru_pincode;
    TextView guru_locality,guru_city_state;
    CardView guru_detail_website_layout;
    TextView guru_detail_website_url;
    RoundedImageView profile_pic;
    LinearLayout spec_section;
    FloatingActionButton but_more;
    /**
     * True while the comment, bookmark and like buttons are folded away. The but_more click flips
     * it, and hideFloatingBut sets it back to true.
     */
    boolean more_alter=true;
    /**
     * True means the user has not recommended this listing. recommandEvent flips it and swaps the
     * icon. SetRecommand reads the flipped value to decide whether the shown count goes up or
     * down.
     */
    boolean likedis=true;
    /**
     * Whether the bookmark icon is shown as filled. Only favourateEvent changes it, either when
     * the server confirms a bookmark or when the user's session row carries a bookmark date.
     */
    boolean fav_status =false;
    ProgressBar progress_loading;
    LinearLayout guru_layout,detail_class_banner_layout;
    ImageButton but_like,but_comment,but_fav;
    LinearLayout shadow;
    /**
     * Endpoint shared by the Bookmark, Recommand, ReviewDelete and Review requests. The "mode"
     * parameter chooses the action.
     */
    String fav_url = "http://www.tutorhub.example/Services/UserService.aspx";
    /**
     * Endpoint queried with mode GetPhoneActiveStatus by GetPhoneActivated.
     */
    String phone_act_url = "http://www.tutorhub.example/Services/UserService.aspx";

    /**
     * Set only by GetGuruDetailAsync. The other tasks create their own JSONParser.
     */
    JSONParser parser;
    ImageView back_banner;
    boolean transition = false;

    Button show_comments_but;
    /**
     * Value of IsContactNoVisible from the detail response. showContactEvent writes it to the log.
     */
    private String contactVisiStat;
    Toolbar toolbar;

    LinearLayout multi_image_pager_setup;
    private RecyclerView multiImgRecyclerView;
    private CardView multiImageContainer;
    private ViewPager mPager;

    /**
     * Collapse fraction of the app bar, from 0 (expanded) to 1 (collapsed). At or above 0.9 the
     * toolbar title fades in. initParallaxValues also uses this value as the backdrop's parallax
     * multiplier.
     */
    private static final float PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR = 0.9f;
    /**
     * At or above 0.3 collapse, the header title block fades out. This value is also the title
     * frame's parallax multiplier.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.3f;
    /**
     * Duration in milliseconds of each title fade started by the offset handlers.
     */
    private static final int ALPHA_ANIMATIONS_DURATION = 200;

    /**
     * Current state of the toolbar title. The handlers compare against it so that a fade starts
     * only when a threshold is crossed, not on every offset callback.
     */
    private boolean mIsTheTitleVisible = false;
    /**
     * Current state of the header title block, starting visible. It is used the same way as
     * mIsTheTitleVisible.
     */
    private boolean mIsTheTitleContainerVisible = true;

    private LinearLayout mTitleContainer;
    private TextView mTitle;
    private AppBarLayout mAppBarLayout;
    private FrameLayout mFrameParallax;
    int currentapiVersion;

    private String guru_id;
    /**
     * Raw contact number string from the detail response. It may hold several numbers separated by
     * commas, which ContactDetailDialog splits. It is passed to that dialog as an argument.
     */
    static String contactno;
    private Typeface tf;
    /**
     * Static so the static CommentDialog can prefill its text box. commentDialogCallback updates
     * it after each commit.
     */
    private static String user_comment;
    String title;

    /**
     * Rating shown in CommentDialog's RatingBar. It holds a whole number when set by
     * commentDialogCallback, and any float when read from the session row.
     */
    private static float user_rating;

    private MultiImageAdapter adapter;
    /**
     * Coordinates parsed from the detail response and handed to MapGuruActivity. They stay 0.0
     * until the detail loads.
     */
    private double guru_lat;
    private double guru_lng;
    ImageView map_locate;
    private Button show_contact_button;
    private LinearLayout detail_banner;
    private LinearLayout pager_indicator;

    /**
     * Index of the last gallery thumbnail tapped. It is only written to the log.
     */
    private int cur_page =0;

    /**
     * Detail service. GetGuruDetailAsync uses it for the detail record, and UpdateLog and
     * SentSmsToGuru use it with mode GuruDetail_UserLog.
     */
    private static final String url_guru_detail = "http://www.tutorhub.example/Services/GuruService.aspx";

    /**
     * Name of the detail array in the response. onCreate also sends this same string as the
     * request's "mode" value.
     */
    private static final String DET_ARRAY = "GuruDetail";
    private static final String DET_CONTACT_STATUS = "IsContactNoVisible";
    private static final String DET_RefGuru_LocationID = "RefGuru_LocationID";
    private static final String DET_RefGuruID = "RefGuruID";
    private static final String DET_GuruName = "GuruName";
    private static final String DET_Qualification = "Qualification";
    private static final String DET_Recommand = "Recommand";
    private static final String DET_Review = "Review";
    private static final String DET_Experience = "Experience";
    private static final String DET_Locality = "Locality";
    private static final String DET_Address = "Address";
    private static final String DET_CityState = "CityState";
    private static final String DET_distance = "distance";
    private static final String DET_ContactNumber = "ContactNumber";
    private static final String DET_EmailID = "EmailID";
    private static final String DET_WebSite = "WebSite";
    private static final String DET_Details = "Details";

    private static final String DET_Latitude = "Latitude";
    private static final String DET_Longitude = "Longitude";
    private static final String DET_LOC_IMG_COUNT = "LocationImagesCount";


    /**
     * Array with one entry per category offered at this location. populateSpec turns each entry
     * into a card.
     */
    private static final String SPEC_DET_ARRAY = "GuruCategoryDetail";
    private static final String SPEC_DET_Specialization = "Specialization";
    private static final String SPEC_DET_Start_Date = "StartDate";
    private static final String SPEC_DET_End_Date = "EndDate";
    private static final String SPEC_DET_GurukulType = "GurukulType";
    private static final String SPEC_DET_Frequency = "Frequency";
    private static final String SPEC_DET_Schedule = "Schedule";
    private static final String SPEC_DET_Fees = "Fees";
    private static final String SPEC_DET_Capacity = "Capacity";

    /**
     * Becomes true once the detail response arrives. After that, onResume re-runs showMoreBut so
     * but_more follows a login that happened on another screen.
     */
    private boolean pageLoad = false;
    /**
     * Array holding this user's own recommendation, review and bookmark row for the location. It
     * is empty when the user has none.
     */
    private static final String USER_SESSION ="Guru_ReviewRecommand";
    private static final String USER_SESSION_ID ="ID";
    private static final String USER_SESSION_RECOMMAND ="Recommand";
    private static final String USER_SESSION_REVIEW ="ReviewText";
    private static final String USER_SESSION_RATING ="Rating";
    private static final String USER_SESSION_FAV_DATE ="BookmarkDate";
    private static final String USER_SESSION_REVIEW_DATE = "ReviewDate";

    //Input Data
    private static String cat_id;
    /**
     * Static so the static dialogs and tasks can send it. onCreate sets it from the "location_id"
     * extra.
     */
    private static String location_id;
    /**
     * Set from the local profile only when a user is logged in. Otherwise it keeps its earlier
     * static value, which is 0 on first use, and is sent as text in every request.
     */
    private static int userid;

    /**
     * Static so ContactDetailDialog and UpdateLog can read the profile. Each new DetailGuru
     * replaces it in onCreate.
     */
    static DatabaseHandler db;
    /**
     * Numbers parsed from contactno. ContactDetailDialog rebuilds this list each time it opens,
     * and CallDialog lists its entries.
     */
    static List<ContactListItem> data;
    /**
     * Recommendation count on screen. It is seeded from the detail response and adjusted locally
     * after each successful recommend or undo.
     */
    private int recCounter = 0;
    ConnectionDetector connect;
    /**
     * Number of gallery images, from LocationImagesCount. It sets how many dots, thumbnails and
     * pager pages are created.
     */
    private int multiImgCount;
    private PagerAdapter mPagerAdapter;
    /**
     * One indicator dot per gallery image. onPageSelected highlights the dot whose index matches
     * the page.
     */
    private ImageView[] dots;

    private int dotsCount;

    /**
     * User's stored position, with index 0 as latitude and index 1 as longitude. It is sent with
     * the detail and log requests, so it needs at least two entries.
     */
    static double[] latlng;
    /**
     * Copy of the contact number used by the static ContactDetailDialog. It is filled from the
     * detail response.
     */
    private static String dialog_contact_no;
    private static String dialog_email;
    private static String dialog_website;

    /**
     * Address parts for ContactDetailDialog. dialog_distance already carries the " km" suffix.
     */
    private static String dialog_full_add;
    private static String dialog_locality;
    private static String dialog_state;
    private static String dialog_distance;
    /**
     * Backing list shared by the thumbnail adapter and the pager adapter. imageViewerSetup fills
     * it after the detail arrives.
     */
    ArrayList<MultiImageItem> multi_image_data = new ArrayList<>();
    /**
     * Sets up the screen in this order: find views, build the button animators, register
     * listeners, read extras, start the detail load, load images and category colours, hook up the
     * collapsing header, then prepare the gallery. The detail task's onPostExecute runs only after
     * onCreate returns, so the views and adapters created here are ready when it fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_guru);
        // One Roboto typeface from assets is shared by the text views here and by the category
        // cards built in populateSpec.
        tf = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
        // Opened here and stored in a static field, so the static dialogs use this instance's
        // database handler.
        db=new DatabaseHandler(DetailGuru.this);
        connect=new ConnectionDetector(this);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar ran just before, so getSupportActionBar returns this toolbar's
        // action bar.
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Fresh list for this screen. ContactDetailDialog clears and refills it.
        data = new ArrayList<ContactListItem>();
        //get Current SDK Version
        currentapiVersion = Build.VERSION.SDK_INT;


        guru_layout = (LinearLayout) findViewById(R.id.guru_layout);
        progress_loading=(ProgressBar)findViewById(R.id.progress_loading);
        guru_name=(TextView)findViewById(R.id.guru_name);
        guru_qual=(TextView)findViewById(R.id.guru_qual);
        guru_exp=(TextView)findViewById(R.id.guru_exp);
        guru_website = (TextView) findViewById(R.id.guru_website);
        guru_detail_website_layout = (CardView) findViewById(R.id.guru_detail_website_layout);
        guru_detail_website_url = (TextView)findViewById(R.id.guru_detail_website_url);
        guru_recommand=(TextView)findViewById(R.id.guru_recommand);
        guru_reviews=(TextView)findViewById(R.id.guru_reviews);
        guru_locality=(TextView)findViewById(R.id.guru_locality);
        guru_full_address=(TextView)findViewById(R.id.guru_full_address);
        guru_pincode=(TextView)findViewById(R.id.guru_pincode);
        guru_city_state=(TextView)findViewById(R.id.guru_city_state);

        guru_dist=(TextView)findViewById(R.id.guru_dist);
        guru_contact_phone=(TextView)findViewById(R.id.guru_contact_phone);
        guru_email=(TextView)findViewById(R.id.guru_email);
        guru_desc=(TextView)findViewById(R.id.guru_desc);
        spec_section=(LinearLayout)findViewById(R.id.spec_section);
        detail_class_banner_layout = (LinearLayout) findViewById(R.id.detail_class_banner_layout);

        guru_name.setTypeface(tf);
        guru_exp.setTypeface(tf);
        guru_detail_website_url.setTypeface(tf);
        guru_qual.setTypeface(tf);
        guru_recommand.setTypeface(tf);
        guru_reviews.setTypeface(tf);
        guru_locality.setTypeface(tf);
        guru_full_address.setTypeface(tf);
        guru_pincode.setTypeface(tf);
        guru_city_state.setTypeface(tf);
        guru_dist.setTypeface(tf);
        guru_contact_phone.setTypeface(tf);
        guru_email.setTypeface(tf);
        guru_website.setTypeface(tf);
        guru_desc.setTypeface(tf);


        profile_pic = (RoundedImageView) findViewById(R.id.profile_pic);
        detail_banner = (LinearLayout) findViewById(R.id.detail_class_banner_layout);

        spec_section = (LinearLayout) findViewById(R.id.spec_section);
        but_more = (FloatingActionButton) findViewById(R.id.floating_more);
        but_like = (ImageButton) findViewById(R.id.floating_like);
        but_fav = (ImageButton) findViewById(R.id.floating_fav);
        but_comment = (ImageButton) findViewById(R.id.floating_comment);
        shadow = (LinearLayout) findViewById(R.id.shadow);
        show_comments_but = (Button) findViewById(R.id.show_comment_but);
        map_locate = (ImageView) findViewById(R.id.map_locate);
        show_contact_button = (Button) findViewById(R.id.show_contact_button);
        multi_image_pager_setup = (LinearLayout) findViewById(R.id.multi_image_pager_setup);

        // Must run before the code below. mFrameParallax is coloured further down, mAppBarLayout
        // and mTitle are used at the end of onCreate, and GetGuruDetailAsync.onPreExecute hides
        // mAppBarLayout.
        bindActivity();

        // The animators are built once and reused on every toggle. Each button gets a rise pair, a
        // 2 px "bound" pair, a return pair, and fades and scales. The targets grow per button:
        // comment (-40, -110), bookmark (-68, -260), like (-105, -450). This fans the three
        // buttons out above but_more.
        ObjectAnimator moverX_up_com = ObjectAnimator.ofFloat(but_comment, "translationX", 0f, -40f);
        ObjectAnimator moverY_up_com = ObjectAnimator.ofFloat(but_comment, "translationY", 0f, -110f);


        // After the rise ends, this 5 ms pair places the comment button at its resting offset of
        // (-33, -108).
        ObjectAnimator moverX_up_bound_com = ObjectAnimator.ofFloat(but_comment, "translationX", -35f, -33f);
        ObjectAnimator moverY_up_bound_com = ObjectAnimator.ofFloat(but_comment, "translationY", -110f,-108f);



        // Return pair that brings the comment button back to translation 0 when the menu folds.
        ObjectAnimator moverX_down_com = ObjectAnimator.ofFloat(but_comment, "translationX", -35f, 0f);
        ObjectAnimator moverY_down_com = ObjectAnimator.ofFloat(but_comment, "translationY", -110f,0f);

        ObjectAnimator fadeIn_com = ObjectAnimator.ofFloat(but_comment, "alpha",  0f, 1f );
        // With a single value, ObjectAnimator starts from the view's current alpha, so this fades
        // to 0 from wherever the button is.
        ObjectAnimator fadeOut_com = ObjectAnimator.ofFloat(but_comment, "alpha",  0f);
        ObjectAnimator scaleYOut_com = ObjectAnimator.ofFloat(but_comment, "scaleY", 1f, 0);
        ObjectAnimator scaleXOut_com = ObjectAnimator.ofFloat(but_comment, "scaleX", 1f, 0);
        ObjectAnimator scaleYIn_com = ObjectAnimator.ofFloat(but_comment, "scaleY", 0, 1f);
        ObjectAnimator scaleXIn_com = ObjectAnimator.ofFloat(but_comment, "scaleX", 0, 1f);



        // Bookmark button rises to (-68, -260). Its bound pair then rests it at (-66, -258).
        ObjectAnimator moverX_up_fav = ObjectAnimator.ofFloat(but_fav, "translationX", 0f, -68f);
        ObjectAnimator moverY_up_fav = ObjectAnimator.ofFloat(but_fav, "translationY",0f, -260f);

        ObjectAnimator moverX_up_bound_fav = ObjectAnimator.ofFloat(but_fav, "translationX", -68f, -66f);
        ObjectAnimator moverY_up_bound_fav = ObjectAnimator.ofFloat(but_fav, "translationY", -260f,-258f);

        ObjectAnimator moverX_down_fav = ObjectAnimator.ofFloat(but_fav, "translationX", -68f, 0f);
        ObjectAnimator moverY_down_fav = ObjectAnimator.ofFloat(but_fav, "translationY", -260f,0f);

        ObjectAnimator fadeIn_fav = ObjectAnimator.ofFloat(but_fav, "alpha",  0f, 1f );
        ObjectAnimator fadeOut_fav = ObjectAnimator.ofFloat(but_fav, "alpha",  0f);
        ObjectAnimator scaleYOut_fav = ObjectAnimator.ofFloat(but_fav, "scaleY", 1f, 0);
        ObjectAnimator scaleXOut_fav = ObjectAnimator.ofFloat(but_fav, "scaleX", 1f, 0);
        ObjectAnimator scaleYIn_fav = ObjectAnimator.ofFloat(but_fav, "scaleY", 0, 1f);
        ObjectAnimator scaleXIn_fav = ObjectAnimator.ofFloat(but_fav, "scaleX", 0, 1f);


        // Like button rises to (-105, -450), the farthest of the three, and rests at (-103, -448).
        ObjectAnimator moverX_up_like = ObjectAnimator.ofFloat(but_like, "translationX", 0f, -105f);
        ObjectAnimator moverY_up_like = ObjectAnimator.ofFloat(but_like, "translationY", 0f, -450f);

        ObjectAnimator moverX_up_bound_like = ObjectAnimator.ofFloat(but_like, "translationX", -105f, -103f);
        ObjectAnimator moverY_up_bound_like = ObjectAnimator.ofFloat(but_like, "translationY", -450f,-448f);

        ObjectAnimator moverX_down_like = ObjectAnimator.ofFloat(but_like, "translationX", -105f, 0f);
        ObjectAnimator moverY_down_like = ObjectAnimator.ofFloat(but_like, "translationY", -450f,0f);

        ObjectAnimator fadeIn_like = ObjectAnimator.ofFloat(but_like, "alpha",  0f, 1f );
        ObjectAnimator fadeOut_like = ObjectAnimator.ofFloat(but_like, "alpha",  0f);
        ObjectAnimator scaleYOut_like = ObjectAnimator.ofFloat(but_like, "scaleY", 1f, 0);
        ObjectAnimator scaleXOut_like = ObjectAnimator.ofFloat(but_like, "scaleX", 1f, 0);
        ObjectAnimator scaleYIn_like = ObjectAnimator.ofFloat(but_like, "scaleY", 0, 1f);
        ObjectAnimator scaleXIn_like = ObjectAnimator.ofFloat(but_like, "scaleX", 0, 1f);


        // Toggles the fan of action buttons. Opening runs three sets lasting 300, 350 and 400 ms
        // so the buttons arrive one after another. Closing plays the return animators with the
        // same staggering.
        but_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Built on each click. Opening rotates but_more from 0 to 225 degrees, and closing
                // from 225 to 450.
                ObjectAnimator animRotate = ObjectAnimator.ofFloat(but_more, "rotation",0f,225f);
                ObjectAnimator animRotateOut = ObjectAnimator.ofFloat(but_more, "rotation",225f,450f);

                // more_alter true means the buttons are folded, so this branch opens them.
                if(more_alter){

                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(
                            moverX_up_com, moverY_up_com, fadeIn_com, scaleYIn_com, scaleXIn_com
                    );
                    set.setDuration(300);
                    // When the rise finishes, the listener starts the short bound set so the
                    // button lands slightly inside its end point.
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {


                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(
                                    // Set from current position
                                    moverY_up_bound_com, moverX_up_bound_com
                            );
                            set.setDuration(5);
                            set.start();

                        }
                    });

                    set.start();

                    AnimatorSet set2 = new AnimatorSet();
                    set2.playTogether(
                            moverX_up_fav, moverY_up_fav, fadeIn_fav, scaleYIn_fav, scaleXIn_fav
                    );
                    set2.setDuration(350);
                    set2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {


                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(
                                    // Set from current position
                                    moverY_up_bound_fav, moverX_up_bound_fav
                            );
                            set.setDuration(5);
                            set.start();

                        }
                    });

                    set2.start();


                    // Only the like set also carries the but_more rotation, so the rotation lasts
                    // the longest duration, 400 ms.
                    AnimatorSet set4 = new AnimatorSet();
                    set4.playTogether(
                            moverX_up_like, moverY_up_like, fadeIn_like,animRotate, scaleYIn_like, scaleXIn_like
                    );
                    set4.setDuration(400);
                    set4.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {


                            AnimatorSet set = new AnimatorSet();
                            set.playTogether(
                                    // Set from current position
                                    moverY_up_bound_like, moverX_up_bound_like
                            );
                            set.setDuration(5);
                            set.start();

                        }
                    });

                    set4.start();



                    // The buttons are made visible at once so the fade-in can be seen. The shadow
                    // overlay catches taps outside the buttons and folds them through
                    // hideFloatingBut.
                    shadow.setVisibility(View.VISIBLE);
                    but_comment.setVisibility(View.VISIBLE);
                    but_fav.setVisibility(View.VISIBLE);
                    but_like.setVisibility(View.VISIBLE);
                    more_alter=false;
                }
                else {
                    // While folding, each button is set GONE only in its set's onAnimationEnd, so
                    // it stays visible as it slides back.
                    shadow.setVisibility(View.GONE);
                    AnimatorSet set = new AnimatorSet();

                    set.playTogether(
                            moverX_down_com, moverY_down_com, fadeOut_com, animRotateOut, scaleYOut_com, scaleXOut_com
                    );
                    set.setDuration(300);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            but_comment.setVisibility(View.GONE);

                        }
                    });
                    set.start();

                    AnimatorSet set2 = new AnimatorSet();
                    set2.playTogether(
                            moverX_down_fav, moverY_down_fav, fadeOut_fav, animRotateOut, scaleYOut_fav, scaleXOut_fav
                    );
                    set2.setDuration(350);
                    set2.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            but_fav.setVisibility(View.GONE);

                        }
                    });
                    set2.start();

                    AnimatorSet set4 = new AnimatorSet();
                    set4.playTogether(
                            moverX_down_like, moverY_down_like, fadeOut_like, scaleYOut_like, scaleXOut_like
                    );
                    set4.setDuration(400);
                    set4.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            but_like.setVisibility(View.GONE);

                        }
                    });
                    set4.start();





                    more_alter=true;



                }



            }
        });


        // Tapping the dim overlay folds the buttons the same way the comment button does before
        // opening its dialog.
        shadow.setOnClickListener(new View.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(View v) {
                hideFloatingBut();
            }
        });
        // The like, bookmark and comment buttons can only be reached through but_more, which
        // showMoreBut shows only to a logged-in user with a connection.
        but_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect.isConnectingToInternet()) {
                    // The icon changes before the request is sent. SetRecommand flips it back when
                    // the server does not return 1.
                    recommandEvent();
                    new SetRecommand().execute(""+userid,""+location_id);
                }
                else {
                    Snackbar.make(findViewById(android.R.id.content), "Could'nt Recommand. Please connect to Internet.", Snackbar.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Reads Toolbar's private mTitleTextView field by reflection, widens it to the full width
        // and centres its text. Any exception, such as a missing field or a title view that does
        // not exist yet, is swallowed and leaves the default layout.
        try {
            Field title = toolbar.getClass().getDeclaredField("mTitleTextView");
            title.setAccessible(true);
            // This local mTitle shadows the field of the same name, which holds the separate
            // header title view.
            TextView mTitle = (TextView) title.get(toolbar);
            ViewGroup.LayoutParams params = mTitle.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mTitle.setLayoutParams(params);
            mTitle.setGravity(Gravity.CENTER_HORIZONTAL);
        } catch (Exception e) {
        }

        // Folds the buttons first, then opens CommentDialog. The dialog is prefilled from the
        // static user_comment and user_rating.
        but_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect.isConnectingToInternet()) {
                    hideFloatingBut();
                    DialogFragment dialog = new CommentDialog();
                    dialog.show(getSupportFragmentManager(), "CommentDialog");
                }
                else {
                    // The offline message is repeated at each network action: a coloured Snackbar
                    // background with black text, reached through the design library's
                    // snackbar_text id.
                    final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please connect to Internet.", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(Color.parseColor("#CDDC39"));
                    TextView sbText = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
                    sbText.setTextColor(Color.BLACK);
                    snackbar.show();
                }
            }
        });

        // Expects the extras location_id, guru_id, cat_id and name. cat_id must be a numeric
        // string, because Integer.parseInt reads it below and again in initImageViewer.
        Intent i = getIntent();


        location_id =  i.getStringExtra("location_id");
        guru_id = i.getStringExtra("guru_id");
        cat_id = i.getStringExtra("cat_id");
        title = i.getStringExtra("name");

        // Read once per screen. Both entries are sent as text in the detail request.
        latlng=db.getLocation();

        // Refreshes userid when someone is logged in. onResume repeats this after returning from
        // other screens.
        if(db.isLoginUser()){
            UserProfile userProfile = db.getUserProfile();
            userid = userProfile.getUser_id();
        }
        // The arguments follow GetGuruDetailAsync's order: mode, category, latitude, longitude,
        // location, user.
        if(connect.isConnectingToInternet()) {
            new GetGuruDetailAsync().execute(DET_ARRAY, cat_id, "" + latlng[0], "" + latlng[1], location_id, "" + userid);
        }
        else {
            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please connect to Internet.", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(Color.parseColor("#CDDC39"));
            TextView sbText = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
            sbText.setTextColor(Color.BLACK);
            snackbar.show();
        }


        // Unlike the like button, the bookmark icon changes only after the server confirms, inside
        // SetFavourite.onPostExecute.
        but_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if(connect.isConnectingToInternet()) {
                    new SetFavourite().execute(""+userid,location_id);
                }
                else {

                    final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please connect to Internet.", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(Color.parseColor("#CDDC39"));
                    TextView sbText = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
                    sbText.setTextColor(Color.BLACK);
                    snackbar.show();
                }

            }
        });

        // The comments screen receives the same location, title and category that this screen got.
        show_comments_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DetailGuru.this, ShowCommentActivity.class);
                i.putExtra("location_id", location_id);
                i.putExtra("name",title);
                i.putExtra("cat_id",cat_id);
                startActivity(i);

            }
        });







        // Darkens the map icon while pressed. Returning true for every event, including
        // ACTION_DOWN, is what makes the later ACTION_UP and ACTION_CANCEL events arrive here.
        map_locate.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        ImageView view = (ImageView) v;
                        //overlay is black with transparency of 0x77 (119)
                        view.getDrawable().setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP);
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        ImageView view = (ImageView) v;
                        // The map opens only when online. The overlay is cleared either way so the
                        // icon does not stay dark.
                        if(connect.isConnectingToInternet()) {
                            Intent i = new Intent(DetailGuru.this, MapGuruActivity.class);
                            i.putExtra("lat", guru_lat);
                            i.putExtra("lng", guru_lng);
                            i.putExtra("guruname", guru_name.getText());
                            i.putExtra("distance", guru_dist.getText());
                            i.putExtra("address", guru_full_address.getText());
                            startActivity(i);
                        }
                        view.invalidate();
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        ImageView view = (ImageView) v;
                        //clear the overlay
                        view.getDrawable().clearColorFilter();
                        view.invalidate();
                        break;
                    }
                }

                return true;
            }

        });
        // Images and category colours are applied only when online. Offline, the backdrop keeps
        // its layout default and a Snackbar is shown.
        back_banner = (ImageView) findViewById(R.id.backdrop);
        if(connect.isConnectingToInternet()){

            back_banner.setVisibility(View.VISIBLE);
            // The backdrop uses the location image and the round picture uses the guru image.
            // SetPalette runs after the backdrop loads and may recolour the header.
            String profile_hires_url = loc_img_url+location_id+".jpg";
            String profile_lowres_url = profile_img_url+guru_id+".jpg";
            Picasso.with(this).load(profile_hires_url).into(back_banner, new SetPalette());
            Picasso.with(this).load(profile_lowres_url).error(R.drawable.avatar_profile).into(profile_pic);
            // Chooses the backdrop, header frame and toolbar colours for category ids 1 to 6. Any
            // other id leaves the layout colours. Case 5 pairs a fixed backdrop colour with the
            // blue frame.
            switch (Integer.parseInt(cat_id)){
                case 1:
                    back_banner.setBackgroundColor(getResources().getColor(R.color.connectBlueDark));
                    mFrameParallax.setBackgroundColor(getResources().getColor(R.color.connectBlue));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.connectBlue));
                    break;
                case 2:
                    back_banner.setBackgroundColor(getResources().getColor(R.color.connectRedDark));
                    mFrameParallax.setBackgroundColor(getResources().getColor(R.color.connectRed));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.connectRed));
                    break;
                case 3:
                    back_banner.setBackgroundColor(getResources().getColor(R.color.connectGreenDark));
                    mFrameParallax.setBackgroundColor(getResources().getColor(R.color.connectGreen));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.connectGreen));
                    break;
                case 4:
                    back_banner.setBackgroundColor(getResources().getColor(R.color.connectYellowDark));
                    mFrameParallax.setBackgroundColor(getResources().getColor(R.color.connectYellow));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.connectYellow));
                    break;
                case 5:
                    back_banner.setBackgroundColor(Color.parseColor("#455A64"));
                    mFrameParallax.setBackgroundColor(getResources().getColor(R.color.connectBlue));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.connectBlue));
                    break;
                case 6:
                    back_banner.setBackgroundColor(getResources().getColor(R.color.connectPurpleDark));
                    mFrameParallax.setBackgroundColor(getResources().getColor(R.color.connectPurple));
                    toolbar.setBackgroundColor(getResources().getColor(R.color.connectPurple));
                    break;

            }
        } else {

            final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please connect to Internet.", Snackbar.LENGTH_SHORT);
            snackbar.getView().setBackgroundColor(Color.parseColor("#CDDC39"));
            TextView sbText = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
            sbText.setTextColor(Color.BLACK);
            snackbar.show();
        }


        // Before KitKat, the comments button gets its look from a drawable background resource.
        if(currentapiVersion < Build.VERSION_CODES.KITKAT){
            show_comments_but.setBackgroundResource(R.drawable.show_comment_back);
        }
        // The toolbar's own title stays empty. The custom mTitle view shows the name once the bar
        // collapses.
        toolbar.setTitle("");


        // mTitle starts hidden with a zero-length fade, which matches mIsTheTitleVisible starting
        // false.
        this.mAppBarLayout.addOnOffsetChangedListener(this);
        startAlphaAnimation(mTitle, 0, View.INVISIBLE);
        // Needs back_banner, which is looked up above, and mFrameParallax from bindActivity.
        initParallaxValues();

        // Contact details need a connection, because the dialog logs each fetch with the server.
        show_contact_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(connect.isConnectingToInternet()) {
                    showContactEvent();
                }
                else {

                    final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please connect to Internet.", Snackbar.LENGTH_SHORT);
                    snackbar.getView().setBackgroundColor(Color.parseColor("#CDDC39"));
                    TextView sbText = (TextView)snackbar.getView().findViewById(R.id.snackbar_text);
                    sbText.setTextColor(Color.BLACK);
                    snackbar.show();
                }
            }
        });

        // Creates the thumbnail adapter, the pager and pager_indicator, which imageViewerSetup
        // uses once the detail has loaded.
        initImageViewer();

    }//on Create

    /**
     * Refreshes userid, since the user may have logged in on another screen. Once the detail has
     * loaded, showMoreBut is re-run so but_more appears or disappears to match the login and
     * connection state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(db.isLoginUser()){
            UserProfile userProfile = db.getUserProfile();
            userid = userProfile.getUser_id();
        }
        if (pageLoad){
            showMoreBut();
        }
    }


    /**
     * Returns true without inflating anything, so the action bar shows no menu items. The Up
     * button is handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * The Up/Home item closes this screen. action_settings is consumed without doing anything.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        //Respond to the action bar's Up/Home button
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The fade transition pair is applied only while transition is true, and the field starts
     * false.
     */
    @Override
    protected void onStart() {
        super.onStart();

        if(transition){
            overridePendingTransition( R.anim.fadein,R.anim.fadeout);
            transition = true;
        }

    }

    /**
     * Asks whether the logged-in user's phone is activated. showContactEvent starts it alongside
     * the contact dialog, with userid as the only argument.
     */
    private class GetPhoneActivated extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress_loading.setVisibility(View.VISIBLE);
        }

        protected JSONObject doInBackground(String... args) {

            JSONObject object = null;

            JSONParser parser = new JSONParser();
            BasicNameValuePair modePair = new BasicNameValuePair("mode","GetPhoneActiveStatus");
            // This local named userid is a request pair and hides the static field of the same
            // name inside this method.
            BasicNameValuePair userid = new BasicNameValuePair("userid",args[0]);

            List<NameValuePair> object_param = new ArrayList<>();
            object_param.add(modePair);
            object_param.add(userid);
            object = parser.makeHttpRequest(phone_act_url,"GET",object_param);
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);

            // -1 stays when the reply is missing or malformed, so neither branch below runs in
            // that case.
            int returnVal = -1;

            try {
                JSONArray outputArray = object.getJSONArray("Output");
                JSONObject dataObject = outputArray.getJSONObject(0);
                returnVal = dataObject.getInt("ReturnValue");
            } catch (JSONException | NullPointerException e){
                e.printStackTrace();
            }
            progress_loading.setVisibility(View.GONE);

            // 0 sends the user to OTPActivity, passing the stored number when there is one. 1 only
            // confirms with a Snackbar. Any other value shows nothing.
            if(returnVal == 0){
                UserProfile userProfile = db.getUserProfile();
                if(userProfile.getUser_contactno()==null || userProfile.getUser_contactno().equalsIgnoreCase("")){
                    Intent i = new Intent(DetailGuru.this,OTPActivity.class);
                    startActivity(i);
                    Snackbar.make(findViewById(android.R.id.content), "Share your phone number so that guru can reach you.", Snackbar.LENGTH_LONG)
                            .show();
                } else {
                    Intent i = new Intent(DetailGuru.this,OTPActivity.class);
                    i.putExtra("phone_no",userProfile.getUser_contactno());
                    startActivity(i);
                }
            } else if (returnVal == 1){
                Snackbar.make(findViewById(android.R.id.content), "Guru will contact you on your phone number shortly.", Snackbar.LENGTH_LONG)
                        .show();
            }

        }
    }

    /**
     * Builds the same GuruDetail_UserLog request as UpdateLog and writes the reply to the log
     * without acting on it. Being static, it keeps no reference to the activity. It needs six
     * arguments.
     */
    private static class SentSmsToGuru extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected JSONObject doInBackground(String... args) {

            JSONObject object = null;

            JSONParser parser = new JSONParser();
            BasicNameValuePair cat_id = new BasicNameValuePair("categoryid",args[0]);
            BasicNameValuePair lat = new BasicNameValuePair("latitude",args[1]);
            BasicNameValuePair lng = new BasicNameValuePair("longitude",args[2]);
            BasicNameValuePair locationid = new BasicNameValuePair("locationid",args[3]);
            BasicNameValuePair userPair = new BasicNameValuePair("userid",args[4]);
            // A null or empty phone number is sent as "0", so the usercontactno parameter always
            // carries a value.
            if (args[5] == null || args[5].equalsIgnoreCase("")){
                args[5] = "0";
            }
            BasicNameValuePair userphoneno = new BasicNameValuePair("usercontactno",args[5]);

            List<NameValuePair> object_param = new ArrayList<>();
            object_param.add(new BasicNameValuePair("mode","GuruDetail_UserLog"));
            object_param.add(cat_id);
            object_param.add(lat);
            object_param.add(lng);
            object_param.add(locationid);
            object_param.add(userPair);
            object_param.add(userphoneno);

            object = parser.makeHttpRequest(url_guru_detail,"GET",object_param);
            Log.d("update log -",String.valueOf(object));
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
        }
    }

    /**
     * While the full-screen gallery is open, Back closes it instead of leaving the screen.
     */
    @Override
    public void onBackPressed(){
        if (multi_image_pager_setup.getVisibility() == View.VISIBLE)
            multi_image_pager_setup.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    /**
     * Loads the detail record. onPreExecute hides all content behind the spinner. onPostExecute
     * reveals the content only after every field has been read, and on any JSON or null failure it
     * leaves the content hidden and shows a retry message.
     */
    public class GetGuruDetailAsync extends AsyncTask<String, String, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            guru_layout.setVisibility(View.GONE);
            profile_pic.setVisibility(View.GONE);
            mAppBarLayout.setVisibility(View.INVISIBLE);
            toolbar.setVisibility(View.GONE);
            progress_loading.setVisibility(View.VISIBLE);
        }
        protected JSONObject doInBackground(String... args) {

            parser = new JSONParser();

            List<NameValuePair> object_param = new ArrayList<NameValuePair>();
            // With no arguments, the request is sent without parameters. onCreate always passes
            // six.
            if(args.length>0) {
                BasicNameValuePair modePair = new BasicNameValuePair("mode", args[0]);
                BasicNameValuePair categoryPair = new BasicNameValuePair("categoryid",args[1]);
                BasicNameValuePair latitude = new BasicNameValuePair("latitude",args[2]);
                BasicNameValuePair longitude = new BasicNameValuePair("longitude",args[3]);
                BasicNameValuePair locationPair = new BasicNameValuePair("locationid",args[4]);
                BasicNameValuePair userPair = new BasicNameValuePair("userid",args[5]);

                object_param.add(modePair);
                object_param.add(categoryPair);
                object_param.add(latitude);
                object_param.add(longitude);
                object_param.add(locationPair);
                object_param.add(userPair);
            }

            // Runs on the background thread. A null result, for example after a network failure,
            // reaches onPostExecute and is caught there as a NullPointerException.
            JSONObject object = parser.makeHttpRequest(url_guru_detail, "GET", object_param);
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            JSONObject dataObject;
            JSONObject sessionObject;
            JSONArray specArray;
            JSONArray sessionArray;
            try {
                // Set before parsing, so but_more can appear even when parsing later fails.
                pageLoad = true;
                showMoreBut();
                // Only the first row of the detail array is used. The category and session arrays
                // must also be present, or the JSONException path runs.
                dataObject = object.getJSONArray(DET_ARRAY).getJSONObject(0);
                specArray = object.getJSONArray(SPEC_DET_ARRAY);
                sessionArray = object.getJSONArray(USER_SESSION);
                // static: without this user's row here, the last guru's comment would fill CommentDialog
                user_comment = "";
                user_rating = 0;

                // When the user has a session row, a Recommand value of "1" calls recommandEvent,
                // which sets likedis to false and shows the dislike icon. The review text and
                // rating then prefill CommentDialog.
                if(sessionArray.length()>0) {
                    sessionObject = sessionArray.getJSONObject(0);
                    if(sessionObject.getString(USER_SESSION_RECOMMAND).equals("1")) {
                        recommandEvent();
                    }
                        user_comment = sessionObject.getString(USER_SESSION_REVIEW);
                        // The rating arrives as text and is parsed to a float. For example, "4"
                        // becomes 4.0.
                        user_rating = Float.parseFloat(sessionObject.getString(USER_SESSION_RATING));

                    // A non-empty bookmark date means the user already bookmarked this location,
                    // so favourateEvent shows the filled icon.
                    String favDate = sessionObject.getString(USER_SESSION_FAV_DATE);
                    if(!(favDate==null) && !(favDate.equals(""))){
                        favourateEvent();
                    }
                }
                guru_name.setText(dataObject.getString(DET_GuruName));


                // An empty qualification or experience hides its view instead of showing a blank
                // line.
                String qual = dataObject.getString(DET_Qualification);
                String exp = dataObject.getString(DET_Experience);
                String weblink = dataObject.getString(DET_WebSite);
                if(qual!=null && !qual.equalsIgnoreCase("")){
                    guru_qual.setText(qual);
                } else {
                    guru_qual.setVisibility(View.GONE);
                }
                if(exp!=null && !exp.equalsIgnoreCase("")){
                    guru_exp.setText(exp);
                } else {
                    guru_exp.setVisibility(View.GONE);
                }
                if(weblink!=null && !weblink.equalsIgnoreCase("")){
                    // open the website when its link is tapped
                    guru_detail_website_url.setTypeface(null, Typeface.BOLD);
                    // The tap listener is attached only when the site is non-empty. weblink is
                    // captured by the listener, which works because the variable is never
                    // reassigned.
                    guru_detail_website_url.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uri.parse(weblink).getScheme() == null ? "http://" + weblink : weblink));
                            startActivity(intent);
                        }
                    });
                } else {
                    // no website available: remove the website card
                    guru_detail_website_layout.setVisibility(View.GONE);
                }
                // Seeds the counter that SetRecommand later raises or lowers.
                recCounter = Integer.parseInt(dataObject.getString(DET_Recommand));
                guru_recommand.setText(dataObject.getString(DET_Recommand));
                guru_reviews.setText(dataObject.getString(DET_Review));

                // Copies for the static ContactDetailDialog. The distance gets a unit suffix, so
                // "3.2" becomes "3.2 km".
                dialog_full_add = dataObject.getString(DET_Address);
                dialog_locality = dataObject.getString(DET_Locality);
                dialog_state = dataObject.getString(DET_CityState);
                dialog_distance = dataObject.getString(DET_distance) + " km";
                dialog_contact_no = dataObject.getString(DET_ContactNumber);
                dialog_email = dataObject.getString(DET_EmailID);
                dialog_website = dataObject.getString(DET_WebSite);

                guru_locality.setText(dialog_locality);
                guru_full_address.setText(dialog_full_add);
                guru_city_state.setText(dialog_state);
                guru_dist.setText(dialog_distance);
                guru_contact_phone.setText(dialog_contact_no);
                guru_email.setText(dialog_email);
                guru_website.setText(dialog_website);
                guru_desc.setText(dataObject.getString(DET_Details));
                // Latitude and longitude arrive as text and are parsed for the map screen.
                guru_lat = Double.parseDouble(dataObject.getString(DET_Latitude));
                guru_lng = Double.parseDouble(dataObject.getString(DET_Longitude));


                mTitle.setText(dataObject.getString(DET_GuruName));
                // imageViewerSetup reads this count, so it must be set before the call below.
                multiImgCount = Integer.parseInt(dataObject.getString(DET_LOC_IMG_COUNT));
                contactVisiStat = dataObject.getString(DET_CONTACT_STATUS);

                imageViewerSetup();
                // Kept unsplit. ContactDetailDialog splits it on commas.
                contactno = dataObject.getString(DET_ContactNumber);


                // Records the listing in the local recent list. The address is joined as "Address,
                // Locality, CityState".
                db.addRecentGuru(dataObject.getString(DET_RefGuruID),dataObject.getString(DET_RefGuru_LocationID),cat_id,dataObject.getString(DET_GuruName),dataObject.getString(DET_Address)+", "+dataObject.getString(DET_Locality)+", "+dataObject.getString(DET_CityState)
                        ,dataObject.getString(DET_ContactNumber),dataObject.getString(DET_Details),dataObject.getString(DET_distance),dataObject.getString(DET_Review),dataObject.getString(DET_Recommand));

                // May throw JSONException, which the catch below handles like any other parse
                // failure.
                populateSpec(specArray);

                // The content becomes visible only here, after every field has been read
                // successfully.
                progress_loading.setVisibility(View.GONE);
                guru_layout.setVisibility(View.VISIBLE);
                profile_pic.setVisibility(View.VISIBLE);
                mAppBarLayout.setVisibility(View.VISIBLE);
                toolbar.setVisibility(View.VISIBLE);
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                progress_loading.setVisibility(View.GONE);
                Snackbar.make(findViewById(android.R.id.content), "Could'nt load the guru. Please try again.", Snackbar.LENGTH_LONG)
                        .show();
            }
        }

    }

    /**
     * Builds one grey card per category entry: a bold title, then a label and value row for each
     * non-blank field. Cards are appended to spec_section without clearing it first. The section
     * is made visible only when there is at least one entry.
     */
    private void populateSpec(JSONArray specArray) throws JSONException {
        if (specArray.length()>0)
            spec_section.setVisibility(View.VISIBLE);
        for (int i = 0; i < specArray.length(); i++) {
            JSONObject tempObject = specArray.getJSONObject(i);

            // One set of parameters with 10 px margins is shared by the card, its inner column and
            // each row.
            LinearLayout.LayoutParams lltparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            lltparams.setMargins(10, 10, 10, 10);



            ViewGroup.LayoutParams lltparams1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            ViewGroup.LayoutParams llparams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);

            CardView cardCommentView = new CardView(this);


            cardCommentView.setLayoutParams(lltparams);
            cardCommentView.setCardBackgroundColor(getResources().getColor(R.color.connectGray));

            LinearLayout linearLayout = new LinearLayout(this);

            linearLayout.setLayoutParams(lltparams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setPadding(10,10,10,10);

            TextView specializationText = new TextView(this, null, android.R.attr.textAppearance);
            specializationText.setLayoutParams(lltparams1);
            specializationText.setTypeface(Typeface.DEFAULT_BOLD);
            specializationText.setText(tempObject.getString(SPEC_DET_Specialization));
            specializationText.setPadding(8, 0, 8, 0);
            specializationText.setTextColor(Color.parseColor("#ffffff"));
            specializationText.setTypeface(tf);
            specializationText.setTextSize(15);

            linearLayout.addView(specializationText);

            // Parses server dates given as month/day/year with 12-hour time and AM/PM.
            // Locale.ENGLISH keeps the AM/PM marker parseable on any device.
            SimpleDateFormat fromDate = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
            // Output pattern: day, full month name, year. It uses the device's default locale, so
            // month names follow the device language.
            SimpleDateFormat toDate = new SimpleDateFormat("dd MMMM, yyyy");





            if (!tempObject.getString(SPEC_DET_Start_Date).trim().equals("")){
                LinearLayout linearLayout1 = new LinearLayout(this);

                linearLayout1.setLayoutParams(lltparams);

                TextView paraTv = new TextView(this, null, android.R.attr.textAppearance);
                paraTv.setLayoutParams(llparams2);
                paraTv.setText("Start Date : ");
                paraTv.setTextColor(Color.parseColor("#eeeeee"));
                paraTv.setTypeface(tf);
                paraTv.setTextSize(14);

                linearLayout1.addView(paraTv);
                TextView textTv = new TextView(this, null, android.R.attr.textAppearance);
                textTv.setLayoutParams(llparams2);
                String startDate  = tempObject.getString(SPEC_DET_Start_Date);
                try {
                    // On a ParseException, the value view stays empty while its "Start Date" label
                    // is still added.
                    textTv.setText(toDate.format(fromDate.parse(startDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                textTv.setTextColor(Color.parseColor("#dddddd"));
                textTv.setTypeface(tf);
                textTv.setTextSize(14);
                linearLayout1.addView(textTv);
                linearLayout.addView(linearLayout1);
            }

            if (!tempObject.getString(SPEC_DET_End_Date).trim().equals("")){
                LinearLayout linearLayout1 = new LinearLayout(this);

                linearLayout1.setLayoutParams(lltparams);

                TextView paraTv = new TextView(this, null, android.R.attr.textAppearance);
                paraTv.setLayoutParams(llparams2);
                paraTv.setText("End Date : ");
                paraTv.setTextColor(Color.parseColor("#eeeeee"));
                paraTv.setTypeface(tf);
                paraTv.setTextSize(14);

                linearLayout1.addView(paraTv);



                TextView textTv = new TextView(this, null, android.R.attr.textAppearance);
                textTv.setLayoutParams(llparams2);
                String endDate= tempObject.getString(SPEC_DET_End_Date);
                try {
                    textTv.setText(toDate.format(fromDate.parse(endDate)));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                textTv.setTextColor(Color.parseColor("#dddddd"));
                textTv.setTypeface(tf);
                textTv.setTextSize(14);
                linearLayout1.addView(textTv);
                linearLayout.addView(linearLayout1);
            }

            if (!tempObject.getString(SPEC_DET_GurukulType).trim().equals("")){
                LinearLayout linearLayout1 = new LinearLayout(this);

                linearLayout1.setLayoutParams(lltparams);

                TextView paraTv = new TextView(this, null, android.R.attr.textAppearance);
                paraTv.setLayoutParams(llparams2);
                paraTv.setText("Gurukul Type : ");
                paraTv.setTextColor(Color.parseColor("#eeeeee"));
                paraTv.setTypeface(tf);
                paraTv.setTextSize(14);

                linearLayout1.addView(paraTv);

                TextView textTv = new TextView(this, null, android.R.attr.textAppearance);
                textTv.setLayoutParams(llparams2);
                textTv.setText(tempObject.getString(SPEC_DET_GurukulType));
                textTv.setTextColor(Color.parseColor("#dddddd"));
                textTv.setTypeface(tf);
                textTv.setTextSize(14);
                linearLayout1.addView(textTv);
                linearLayout.addView(linearLayout1);
            }

            if (!tempObject.getString(SPEC_DET_Frequency).trim().equals("")){
                LinearLayout linearLayout1 = new LinearLayout(this);

                linearLayout1.setLayoutParams(lltparams);

                TextView paraTv = new TextView(this, null, android.R.attr.textAppearance);
                paraTv.setLayoutParams(llparams2);
                paraTv.setText("Frequency : ");
                paraTv.setTextColor(Color.parseColor("#eeeeee"));
                paraTv.setTypeface(tf);
                paraTv.setTextSize(14);

                linearLayout1.addView(paraTv);

                TextView textTv = new TextView(this, null, android.R.attr.textAppearance);
                textTv.setLayoutParams(llparams2);
                textTv.setText(tempObject.getString(SPEC_DET_Frequency));
                textTv.setTextColor(Color.parseColor("#dddddd"));
                textTv.setTypeface(tf);
                textTv.setTextSize(14);
                linearLayout1.addView(textTv);
                linearLayout.addView(linearLayout1);
            }

            if (!tempObject.getString(SPEC_DET_Schedule).trim().equals("")){
                LinearLayout linearLayout1 = new LinearLayout(this);

                linearLayout1.setLayoutParams(lltparams);

                TextView paraTv = new TextView(this, null, android.R.attr.textAppearance);
                paraTv.setLayoutParams(llparams2);
                paraTv.setText("Schedule : ");
                paraTv.setTextColor(Color.parseColor("#eeeeee"));
                paraTv.setTypeface(tf);
                paraTv.setTextSize(14);

                linearLayout1.addView(paraTv);

                TextView textTv = new TextView(this, null, android.R.attr.textAppearance);
                textTv.setLayoutParams(llparams2);
                textTv.setText(tempObject.getString(SPEC_DET_Schedule));
                textTv.setTextColor(Color.parseColor("#dddddd"));
                textTv.setTypeface(tf);
                textTv.setTextSize(14);
                linearLayout1.addView(textTv);
                linearLayout.addView(linearLayout1);
            }

            // Fees are hidden when the text is exactly "0.00" or blank. This is a text comparison,
            // so "0" would still be shown.
            if (!tempObject.getString(SPEC_DET_Fees).trim().equals("0.00") && !tempObject.getString(SPEC_DET_Fees).trim().equals("")){
                LinearLayout linearLayout1 = new LinearLayout(this);

                linearLayout1.setLayoutParams(lltparams);

                TextView paraTv = new TextView(this, null, android.R.attr.textAppearance);
                paraTv.setLayoutParams(llparams2);
                // The currency label comes from the R.string.Rs resource and is placed before the
                // amount.
                paraTv.setText("Fees : "+getString(R.string.Rs)+" ");
                paraTv.setTextColor(Color.parseColor("#eeeeee"));
                paraTv.setTypeface(tf);
                paraTv.setTextSize(14);

                linearLayout1.addView(paraTv);

                TextView textTv = new TextView(this, null, android.R.attr.textAppearance);
                textTv.setLayoutParams(llparams2);
                textTv.setText(tempObject.getString(SPEC_DET_Fees));
                textTv.setTextColor(Color.parseColor("#dddddd"));
                textTv.setTypeface(tf);
                textTv.setTextSize(14);
                linearLayout1.addView(textTv);
                linearLayout.addView(linearLayout1);
            }

            if (!tempObject.getString(SPEC_DET_Capacity).trim().equals("")){
                LinearLayout linearLayout1 = new LinearLayout(this);

                linearLayout1.setLayoutParams(lltparams);

                TextView paraTv = new TextView(this, null, android.R.attr.textAppearance);
                paraTv.setLayoutParams(llparams2);
                paraTv.setText("Capacity : ");
                paraTv.setTextColor(Color.parseColor("#eeeeee"));
                paraTv.setTypeface(tf);
                paraTv.setTextSize(14);

                linearLayout1.addView(paraTv);

                TextView textTv = new TextView(this, null, android.R.attr.textAppearance);
                textTv.setLayoutParams(llparams2);
                textTv.setText(tempObject.getString(SPEC_DET_Capacity));
                textTv.setTextColor(Color.parseColor("#dddddd"));
                textTv.setTypeface(tf);
                textTv.setTextSize(14);
                linearLayout1.addView(textTv);
                linearLayout.addView(linearLayout1);
            }


            cardCommentView.addView(linearLayout);


            // Add View To ParentView
            spec_section.addView(cardCommentView);
        }

    }

    /**
     * Sends mode Recommand for userid and location. The reply's Output[0].ReturnValue must be 1 to
     * keep the change already shown on the icon.
     */
    private class SetRecommand extends AsyncTask<String, Void, JSONObject> {

        protected JSONObject doInBackground(String... args) {

            JSONObject object;

            BasicNameValuePair userPair = new BasicNameValuePair("userid",args[0]);
            BasicNameValuePair locationPair = new BasicNameValuePair("locationid",args[1]);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mode","Recommand"));
            nameValuePairs.add(userPair);
            nameValuePairs.add(locationPair);

            object = new JSONParser().makeHttpRequest(fav_url, "GET", nameValuePairs);

            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);

            // Defaults to 0, so a missing or malformed reply counts as failure.
            int returnValue = 0;
            try {
                JSONArray outputArray = object.getJSONArray("Output");
                JSONObject dataObject = outputArray.getJSONObject(0);
                returnValue = dataObject.getInt("ReturnValue");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            // likedis was already flipped before sending. After recommending, it is false and the
            // count goes up, for example 5 to 6. Tapping again flips it to true and the count goes
            // back to 5. On failure, recommandEvent restores the icon.
            if(returnValue==1) {
                if (likedis){
                    recCounter--;
                } else {
                    recCounter++;
                }
                guru_recommand.setText(""+recCounter);
            } else {
                recommandEvent();
                Snackbar.make(findViewById(android.R.id.content), "Could'nt Recommand. Please try again.", Snackbar.LENGTH_SHORT)
                        .show();
            }
        }

    }

    /**
     * Replaces the user's review. It sends ReviewDelete, then Review with the rating and text, and
     * checks only the second reply. It needs arguments for user, location, a whole-number rating
     * and the text.
     */
    private class SetComment extends AsyncTask<String, Void, JSONObject> {

        protected JSONObject doInBackground(String... args) {

            JSONObject object = null;

            BasicNameValuePair userPair = new BasicNameValuePair("userid",args[0]);
            BasicNameValuePair locationPair = new BasicNameValuePair("locationid",args[1]);
            int rating = Integer.parseInt(args[2]);


            JSONParser parser = new JSONParser();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("mode","ReviewDelete"));
            nameValuePairs.add(userPair);
            nameValuePairs.add(locationPair);

            List<NameValuePair> nameValuePairs1 = new ArrayList<NameValuePair>();
            nameValuePairs1.add(new BasicNameValuePair("mode","Review"));
            nameValuePairs1.add(userPair);
            nameValuePairs1.add(locationPair);
            nameValuePairs1.add(new BasicNameValuePair("rating",""+rating));
            nameValuePairs1.add(new BasicNameValuePair("reviewtext",args[3]));

            // The result of the delete call is overwritten by the next line, so only the Review
            // reply decides the message.
            object = parser.makeHttpRequest(fav_url, "GET", nameValuePairs);
            object = parser.makeHttpRequest(fav_url, "GET", nameValuePairs1);
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);

            int returnValue = 0;
            try {
                JSONArray outputArray = object.getJSONArray("Output");
                JSONObject dataObject = outputArray.getJSONObject(0);
                returnValue = dataObject.getInt("ReturnValue");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            if(returnValue==1) {
                Snackbar.make(findViewById(android.R.id.content), "Thanks for your comment, your comment will be posted after approval.", Snackbar.LENGTH_LONG)
                        .show();
            } else {

                Snackbar.make(findViewById(android.R.id.content), "Could'nt comment. Please comment again.", Snackbar.LENGTH_SHORT)
                        .show();

            }


        }


    }

    /**
     * Sends mode Bookmark for the user, location and the static cat_id. The icon changes only when
     * ReturnValue is 1. Any other outcome leaves the icon as it was, without a message.
     */
    private class SetFavourite extends AsyncTask<String, Void, JSONObject> {

        protected JSONObject doInBackground(String... args) {

            JSONObject object = null;

            JSONParser parser = new JSONParser();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("mode","Bookmark"));
            nameValuePairs.add(new BasicNameValuePair("userid",args[0]));
            nameValuePairs.add(new BasicNameValuePair("locationid",args[1]));
            nameValuePairs.add(new BasicNameValuePair("categoryid", cat_id));

            object = parser.makeHttpRequest(fav_url, "GET", nameValuePairs);
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);

            int returnValue = 0;
            try {
                JSONArray outputArray = object.getJSONArray("Output");
                JSONObject dataObject = outputArray.getJSONObject(0);
                returnValue = dataObject.getInt("ReturnValue");
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            if(returnValue==1) {
                favourateEvent();
            }

        }



    }


    /**
     * Flips likedis and swaps the icon with a half-turn. It is called on the like tap, when the
     * user's session row shows an existing recommendation, and to undo the icon after a failed
     * request.
     */
    private void recommandEvent() {
        if (likedis) {
            but_like.setBackgroundResource(R.drawable.circle_dislike);
            ObjectAnimator animRotateOut = ObjectAnimator.ofFloat(but_like, "rotation", 0f,180f);
            animRotateOut.start();
            likedis = false;
        } else {
            but_like.setBackgroundResource(R.drawable.circle_like);
            ObjectAnimator animRotateIn = ObjectAnimator.ofFloat(but_like, "rotation",180f,360f);
            animRotateIn.start();
            likedis = true;
        }
    }

    /**
     * The outer set has no child animators. Its end listener starts a 10 ms set that runs the
     * shrink and grow animators on the bookmark button together. The icon and fav_status are then
     * flipped between filled and outlined.
     */
    private void favourateEvent() {

        ObjectAnimator scaleYOut_com = ObjectAnimator.ofFloat(but_fav, "scaleY", 1f, 0.8f);
        ObjectAnimator scaleXOut_com = ObjectAnimator.ofFloat(but_fav, "scaleX", 1f, 0.8f);
        ObjectAnimator scaleYIn_com = ObjectAnimator.ofFloat(but_fav, "scaleY", 0.8f, 1f);
        ObjectAnimator scaleXIn_com = ObjectAnimator.ofFloat(but_fav, "scaleX", 0.8f,1f);




        AnimatorSet set = new AnimatorSet();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatorSet set = new AnimatorSet();
                set.playTogether(scaleYOut_com,scaleXOut_com,scaleYIn_com,scaleXIn_com);
                set.setDuration(10);
                set.start();
            }
        });
        set.start();


        if(fav_status){
            but_fav.setImageResource(R.drawable.ic_favorite_border_white);
            but_fav.setBackgroundResource(R.drawable.circle_fav);
            fav_status=false;
        } else {
            but_fav.setImageResource(R.drawable.ic_favorite_white);
            but_fav.setBackgroundResource(R.drawable.circle_fav_clicked);
            fav_status=true;
        }
    }

    /**
     * Folds the three buttons with freshly built animators that have the same values and durations
     * as the but_more close branch. It rotates but_more from 45 to 90 degrees and marks the menu
     * as folded.
     */
    private void hideFloatingBut(){
        // Hiding animations for Comment, Like and Favourite buttons.
        ObjectAnimator moverX_down_com = ObjectAnimator.ofFloat(but_comment, "translationX", -35f, 0f);
        ObjectAnimator moverY_down_com = ObjectAnimator.ofFloat(but_comment, "translationY", -110f,0f);
        ObjectAnimator fadeOut_com = ObjectAnimator.ofFloat(but_comment, "alpha",  0f);
        ObjectAnimator scaleYOut_com = ObjectAnimator.ofFloat(but_comment, "scaleY", 1f, 0);
        ObjectAnimator scaleXOut_com = ObjectAnimator.ofFloat(but_comment, "scaleX", 1f, 0);

        ObjectAnimator moverX_down_fav = ObjectAnimator.ofFloat(but_fav, "translationX", -68f, 0f);
        ObjectAnimator moverY_down_fav = ObjectAnimator.ofFloat(but_fav, "translationY", -260f,0f);
        ObjectAnimator fadeOut_fav = ObjectAnimator.ofFloat(but_fav, "alpha",  0f);
        ObjectAnimator scaleYOut_fav = ObjectAnimator.ofFloat(but_fav, "scaleY", 1f, 0);
        ObjectAnimator scaleXOut_fav = ObjectAnimator.ofFloat(but_fav, "scaleX", 1f, 0);


        ObjectAnimator moverX_down_like = ObjectAnimator.ofFloat(but_like, "translationX", -105f, 0f);
        ObjectAnimator moverY_down_like = ObjectAnimator.ofFloat(but_like, "translationY", -450f,0f);
        ObjectAnimator fadeOut_like = ObjectAnimator.ofFloat(but_like, "alpha",  0f);
        ObjectAnimator scaleYOut_like = ObjectAnimator.ofFloat(but_like, "scaleY", 1f, 0);
        ObjectAnimator scaleXOut_like = ObjectAnimator.ofFloat(but_like, "scaleX", 1f, 0);

        ObjectAnimator animRotateOut = ObjectAnimator.ofFloat(but_more, "rotation", 45f, 90f);

        // The overlay goes away at once, while each button is set GONE only when its own slide
        // ends.
        shadow.setVisibility(View.GONE);
        AnimatorSet set = new AnimatorSet();

        set.playTogether(
                moverX_down_com, moverY_down_com, fadeOut_com, animRotateOut, scaleYOut_com, scaleXOut_com
        );
        set.setDuration(300);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                but_comment.setVisibility(View.GONE);

            }
        });
        set.start();

        AnimatorSet set2 = new AnimatorSet();
        set2.playTogether(
                moverX_down_fav, moverY_down_fav, fadeOut_fav, animRotateOut, scaleYOut_fav, scaleXOut_fav
        );
        set2.setDuration(350);
        set2.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                but_fav.setVisibility(View.GONE);

            }
        });
        set2.start();

        AnimatorSet set4 = new AnimatorSet();
        set4.playTogether(
                moverX_down_like, moverY_down_like, fadeOut_like, scaleYOut_like, scaleXOut_like
        );
        set4.setDuration(400);
        set4.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                but_like.setVisibility(View.GONE);

            }
        });
        set4.start();


        // Marks the menu as folded, so the next but_more tap opens it again.
        more_alter=true;

    }

    /**
     * Shows but_more only to a logged-in user with a connection. It waits 1 s, then fades, scales
     * and rotates the button in over 1 s. Otherwise the button is GONE, which also hides the like,
     * bookmark and comment actions.
     */
    private void showMoreBut() {
        ObjectAnimator scaleYIn_more = ObjectAnimator.ofFloat(but_more, "scaleY", 0f, 1f);
        ObjectAnimator scaleXIn_more = ObjectAnimator.ofFloat(but_more, "scaleX", 0f, 1f);
        ObjectAnimator fadeIn_more = ObjectAnimator.ofFloat(but_more, "alpha", 0f, 1f);
        ObjectAnimator animRotate = ObjectAnimator.ofFloat(but_more, "rotation", 0f, 90f);

        if (UserProfileStatus.isUserLogin(this) && connect.isConnectingToInternet()) {
            // show the button after a short delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(fadeIn_more, scaleYIn_more, scaleXIn_more, animRotate);
                    set.setDuration(1000);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        }
                    });
                    set.start();
                    but_more.setVisibility(View.VISIBLE);
                }
            }, 1000);
        } else {
            but_more.setVisibility(View.GONE);
        }
    }

    /**
     * Review box prefilled from the static user_comment and user_rating. Commit casts the host
     * activity to DetailGuru, so this dialog must be shown from DetailGuru.
     */
    public static class CommentDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View view = inflater.inflate(R.layout.dialog_comment_box,null);

            final TextView commentTxt = (TextView)view.findViewById(R.id.comment_text);
            final RatingBar rating = (RatingBar) view.findViewById(R.id.ratingBar);

            commentTxt.setText(user_comment);
            rating.setRating(user_rating);

            builder.setView(view)
                    .setPositiveButton("Commit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            String text = commentTxt.getText().toString();
                            // The rating is truncated to a whole number. For example, 3.5 stars is
                            // sent as 3.
                            int val = (int) rating.getRating();
                            ((DetailGuru)getActivity()).commentDialogCallback(text,val);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel closes the dialog without calling back into the activity.
                            CommentDialog.this.getDialog().cancel();
                        }
                    });

            return builder.create();
        }

        /**
         * AlertDialog creates its buttons only when shown, so the button colours are set here
         * rather than in onCreateDialog.
         */
        @Override
        public void onStart() {
            super.onStart();
            AlertDialog d = (AlertDialog)getDialog();
            d.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#115599"));
            d.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#dd1122"));
        }
    }

    /**
     * Stores the text and rating first, so reopening the dialog shows them even when the request
     * is not sent. The request goes out only when online, and nothing tells the user when it is
     * skipped.
     */
    private void commentDialogCallback(String text, int val) {
        // Updating the user comments and ratings on the call of Setcomment()
        user_comment = text;
        user_rating = val;
        if(connect.isConnectingToInternet())
            new SetComment().execute(""+userid,""+location_id,""+val,text);

    }

    /**
     * The offset i is zero when expanded and falls toward the negative scroll range as the bar
     * collapses. With a range of 400 and an offset of -150, percentage is 0.375. That hides the
     * title block (at or above 0.3) and keeps the toolbar title hidden (below 0.9).
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        final int maxScroll = appBarLayout.getTotalScrollRange();
        final float percentage = (float) Math.abs(i) / (float) maxScroll;
        handleAlphaOnTitle(percentage);
        handleToolbarTitleVisibility(percentage);
    }

    /**
     * Fades mTitle in at or above the 0.9 threshold and out below it. The flag guard starts an
     * animation only on a crossing.
     */
    private void handleToolbarTitleVisibility(final float percentage) {
        if (percentage >= PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR) {

            if(!mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleVisible = true;
            }

        } else {
            if(mIsTheTitleVisible) {
                startAlphaAnimation(mTitle, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleVisible = false;
            }
        }
    }

    /**
     * Fades the header title block out at or above the 0.3 threshold and back in below it, guarded
     * like handleToolbarTitleVisibility.
     */
    private void handleAlphaOnTitle(final float percentage) {
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if(mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }

        } else {

            if(!mIsTheTitleContainerVisible) {
                startAlphaAnimation(mTitleContainer, ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Finds the collapsing-header views that onCreate and the detail task use.
     */
    private void bindActivity() {

        mTitle         =   (TextView)      findViewById(R.id.main_textview_title);
        mTitleContainer = (LinearLayout) findViewById(R.id.main_linearlayout_title);
        mAppBarLayout   =   (AppBarLayout)  findViewById(R.id.main_appbar);
        mFrameParallax  = (FrameLayout) findViewById(R.id.main_framelayout_title);
    }

    /**
     * Sets how fast each view moves while the bar collapses: the backdrop uses 0.9 and the title
     * frame 0.3. Both views must be direct children of a CollapsingToolbarLayout, or the casts
     * fail.
     */
    private void initParallaxValues() {
        CollapsingToolbarLayout.LayoutParams bannerLp =
                (CollapsingToolbarLayout.LayoutParams) back_banner.getLayoutParams();
        CollapsingToolbarLayout.LayoutParams titleFrameLp =
                (CollapsingToolbarLayout.LayoutParams) mFrameParallax.getLayoutParams();

        bannerLp.setParallaxMultiplier(PERCENTAGE_TO_SHOW_TITLE_AT_TOOLBAR );
        titleFrameLp.setParallaxMultiplier(PERCENTAGE_TO_HIDE_TITLE_DETAILS );

        back_banner.setLayoutParams(bannerLp);
        mFrameParallax.setLayoutParams(titleFrameLp);
    }

    /**
     * Sets up a horizontal thumbnail list over multi_image_data, which is still empty here, and
     * the full-screen pager it opens. Category "6" gives the list a fixed height of 1000 px.
     */
    private void initImageViewer() {
        multiImageContainer = (CardView) findViewById(R.id.multiImageContainer);
        multiImgRecyclerView = (RecyclerView) findViewById(R.id.multi_image_list);
        adapter = new MultiImageAdapter(DetailGuru.this,multi_image_data,Integer.parseInt(cat_id));
        multiImgRecyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(DetailGuru.this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        multiImgRecyclerView.setLayoutManager(linearLayoutManager);
        if (cat_id.equalsIgnoreCase("6")){
            ViewGroup.LayoutParams params=multiImgRecyclerView.getLayoutParams();
            params.height=1000;
            multiImgRecyclerView.setLayoutParams(params);
        }
        mPager = (ViewPager) findViewById(R.id.multi_image_pager);
        mPager.setPageTransformer(true, new ZoomOutPageTransformer());
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            // Resets every dot, then highlights the selected page. The pager's count equals
            // dotsCount, so i is always a valid index into dots.
            @Override
            public void onPageSelected(int i) {
                Log.d("onPageSelected",cur_page+"   "+i);
                for (int j = 0; j < dotsCount; j++) {
                    dots[j].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));}
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        pager_indicator = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        // Tapping a thumbnail opens the full-screen pager at the same index. Back hides it again
        // through onBackPressed.
        multiImgRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,multiImgRecyclerView , new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mPager.setCurrentItem(position);
                cur_page = position;
                multi_image_pager_setup.setVisibility(View.VISIBLE);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        Log.d("onScale(ScaleGes)", "before");

    }
    /**
     * Shows the contact dialog with the raw number string. For a logged-in user, it also starts
     * the phone-activation check, which may open OTPActivity.
     */
    private void showContactEvent() {
        ContactDetailDialog contactDetailDialog = new ContactDetailDialog();
        Log.d("stat visible", contactVisiStat);
        Bundle bundle = new Bundle();
        bundle.putString("contactno", contactno);
        contactDetailDialog.setArguments(bundle);
        contactDetailDialog.show(getSupportFragmentManager(), "ContactDetailDialog");
        if (db.isLoginUser()) new GetPhoneActivated().execute("" + userid);
    }



    /**
     * Shows the address, phone, email and website from the static dialog_* fields. Logged-in users
     * trigger UpdateLog, which logs the fetch and reveals the contact section. Other users see a
     * login prompt. The call button dials one number directly, or opens CallDialog when there are
     * several.
     */
    public static class ContactDetailDialog extends DialogFragment {

        /**
         * True only when the permission is already granted.
         */
        private boolean checkPermission(String permission){
            int check = ActivityCompat.checkSelfPermission(getContext(),permission);
            return (check == PackageManager.PERMISSION_GRANTED);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();

            View view = inflater.inflate(R.layout.dialog_contact_detail,null);

            TextView guru_full_address=(TextView)view.findViewById(R.id.dialog_guru_full_address);
            TextView guru_locality=(TextView)view.findViewById(R.id.dialog_guru_locality);
            TextView guru_city_state=(TextView)view.findViewById(R.id.dialog_guru_city_state);
            TextView guru_dist=(TextView)view.findViewById(R.id.dialog_guru_dist);
            TextView guru_contact_phone=(TextView)view.findViewById(R.id.dialog_guru_contact_phone);
            TextView guru_email=(TextView)view.findViewById(R.id.dialog_guru_email);
            TextView guru_website=(TextView)view.findViewById(R.id.dialog_guru_website);
            Button but_login = (Button) view.findViewById(R.id.login_redirect_but);
            Button but_contact_us = (Button) view.findViewById(R.id.contact_redirect_but);

            ImageView call_button_contact=(ImageView)view.findViewById(R.id.call_button_contact);
            LinearLayout phone_no=(LinearLayout) view.findViewById(R.id.dialog_phone_layout);
            LinearLayout email=(LinearLayout) view.findViewById(R.id.dialog_email_layout);
            LinearLayout website=(LinearLayout) view.findViewById(R.id.dialog_website_layout);

            guru_contact_phone.setText(dialog_contact_no);
            guru_email.setText(dialog_email);

            guru_website.setClickable(true);
            guru_website.setMovementMethod(LinkMovementMethod.getInstance());
            // Wraps the site in an underlined anchor. LinkMovementMethod, set above, makes the
            // link open when tapped.
            String link = "<u><a href='"+dialog_website+"'> "+dialog_website+" </a></u>";

            guru_website.setText(Html.fromHtml(link));

            // Each of phone, email and website hides its row when null or blank after trimming.
            if(dialog_contact_no==null || dialog_contact_no.trim().equalsIgnoreCase("")) {
                phone_no.setVisibility(View.GONE);
            }

            if(dialog_email==null || dialog_email.trim().equalsIgnoreCase("")) {
                email.setVisibility(View.GONE);
            }

            if(dialog_website==null || dialog_website.trim().equalsIgnoreCase("")) {
                website.setVisibility(View.GONE);
            }

            guru_full_address.setText(dialog_full_add);
            guru_locality.setText(dialog_locality);
            guru_city_state.setText(dialog_state);
            guru_dist.setText(dialog_distance);

            // The profile is read up front but used only in the logged-in branch.
            UserProfile userProfile = db.getUserProfile();

            if(db.isLoginUser()){
                // The arguments follow UpdateLog's order: category, latitude, longitude, location,
                // user, user phone.
                new UpdateLog(view).execute(cat_id,""+latlng[0],""+latlng[1],location_id,""+userid,userProfile.getUser_contactno());
            } else {
                // Not logged in: only the login prompt is shown, and no fetch is logged or
                // counted.
                view.findViewById(R.id.limit_exceeded).setVisibility(View.GONE);
                view.findViewById(R.id.progressDialogBar).setVisibility(View.GONE);
                view.findViewById(R.id.contact_content).setVisibility(View.GONE);
                view.findViewById(R.id.login_redir_layout).setVisibility(View.VISIBLE);
            }

            but_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {

                    dismiss();
                    Intent i = new Intent(view.getContext(),LoginActivity.class);
                    startActivity(i);
                }
            });

            but_contact_us.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view1) {

                    dismiss();
                    Intent i = new Intent(view.getContext(),ContactUsActivity.class);
                    startActivity(i);
                }
            });

            // An empty string hides the call button. Splitting "" still yields one empty entry, so
            // data holds one blank item.
            final String contactno = getArguments().getString("contactno");

            if(contactno.equals("")){
                // hide the call button when the guru has no contact number
                Log.d("Button","Gone");
                call_button_contact.setVisibility(View.GONE);
            }
            // Splits on commas. "111,222" gives two entries, so a tap opens CallDialog. A single
            // number dials contactno as it is.
            final String number[] = contactno.split(",");

            // Cleared first so the list holds only this listing's numbers. Entries are trimmed, so
            // "111, 222" is stored as "111" and "222".
            data.clear();
            for (String str:number) {

            ContactListItem item=new ContactListItem();
            item.setNumber(str.trim());
            data.add(item);
            }
            Log.d("contactno", contactno);


            call_button_contact.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d("Button Click","dialog");
                    Log.d("call", "clicked " + number.length);
                    // Without CALL_PHONE, the permission is requested and nothing is dialled. The
                    // user must tap again after granting it.
                    if(checkPermission(Manifest.permission.CALL_PHONE)) {
                        if(number.length > 1) {
                            CallDialog callDialog = new CallDialog();
                            callDialog.show(getFragmentManager(), "CallDialog");
                        }
                        else {
                            Intent i = new Intent(Intent.ACTION_CALL);
                            i.setData(Uri.parse("tel:" + contactno));
                            startActivity(i);
                        }
                    } else {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.CALL_PHONE},
                                CALL_PERMISSION);
                    }
                }
            });


            builder.setView(view);
            return builder.create();
        }
    }

    /**
     * Lists each number in data as a row. Tapping a row places an ACTION_CALL to that number and
     * closes the dialog. It is shown only after ContactDetailDialog has confirmed CALL_PHONE.
     */
    public static class CallDialog extends DialogFragment{

        private ContactListAdapter adapter;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Get the layout inflater
            LayoutInflater inflater = getActivity().getLayoutInflater();
            View view = inflater.inflate(R.layout.contact_list_dialog, null);

            LinearLayout contact_list=(LinearLayout)view.findViewById(R.id.contact_list);

            // One inflated row per entry. Each row's listener captures its own final number
            // string.
            for (int index=0; index<data.size();index++){
            View inflatedView = inflater.inflate(R.layout.contact_list_item, null);
            TextView numberText = (TextView) inflatedView.findViewById(R.id.contact_title);
            final String contactno_str = data.get(index).getNumber();

            numberText.setText(contactno_str);
                inflatedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Intent.ACTION_CALL);
                        i.setData(Uri.parse("tel:" + contactno_str));
                        startActivity(i);
                        dismiss();
                    }
                });
                // Add View To ParentView
                contact_list.addView(inflatedView);
            }

            builder.setView(view);
            return builder.create();
        }



        @Override
        public void onStart() {
            super.onStart();
        }
    }

    /**
     * Only a denial is handled, with a Toast. A grant does not place the pending call.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == CALL_PERMISSION){
            if(grantResults.length<=0 || grantResults[0]!=PackageManager.PERMISSION_GRANTED){
                Toast.makeText(this,
                        "Couldn't call as permission not granted", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Builds the gallery once the detail count is known. It adds one dot per image to
     * pager_indicator, fills multi_image_data, refreshes the thumbnail adapter and attaches the
     * pager adapter. A count of 0 or less hides the whole gallery card.
     */
    private void imageViewerSetup() {
        dotsCount = multiImgCount;
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(4, 0, 4, 0);

            pager_indicator.addView(dots[i], params);
        }

        if(multiImgCount<=0) {
            multiImageContainer.setVisibility(View.GONE);
        } else {
            // Image numbers start at 1 while list positions start at 0. With a count of 3,
            // positions 0 to 2 hold location_id_1.jpg to location_id_3.jpg.
            for (int i=1;i<=multiImgCount;i++){
                MultiImageItem item = new MultiImageItem();
                item.setImgUrl(loc_img_url+location_id+"_"+i+".jpg");
                multi_image_data.add(item);
            }
            adapter.notifyDataSetChanged();

            // The pager adapter is attached only after the list is filled, because getCount
            // reports multiImgCount and getItem reads the list by position.
            mPagerAdapter = new MultiImageSlidePagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
        }

    }
    /**
     * One MultiImageSliderFragment per gallery image. FragmentStatePagerAdapter keeps only the
     * saved state of pages that are off screen.
     */
    private class MultiImageSlidePagerAdapter extends FragmentStatePagerAdapter {
        public MultiImageSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            MultiImageSliderFragment multiImageSliderFragment = new MultiImageSliderFragment();
            multiImageSliderFragment.setImgItem(multi_image_data.get(position));
            return multiImageSliderFragment;
        }

        @Override
        public int getCount() {
            return multiImgCount;
        }
    }

    /**
     * Fades a view in or out with a view animation. fillAfter keeps the final alpha. The
     * visibility argument only chooses the direction and does not change the view's visibility
     * property.
     */
    public static void startAlphaAnimation (View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }

    /**
     * Logs a contact-details fetch and updates the dialog's sections from the reply. It holds the
     * dialog's root view and shows the progress bar while the request runs. It needs six
     * arguments.
     */
    private static class UpdateLog extends AsyncTask<String, Void, JSONObject> {

        View view;

        public UpdateLog(View view) {
            this.view = view;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            view.findViewById(R.id.limit_exceeded).setVisibility(View.GONE);
            view.findViewById(R.id.progressDialogBar).setVisibility(View.VISIBLE);
            view.findViewById(R.id.contact_content).setVisibility(View.GONE);
            view.findViewById(R.id.login_redir_layout).setVisibility(View.GONE);
        }

        protected JSONObject doInBackground(String... args) {

            JSONObject object = null;

            JSONParser parser = new JSONParser();
            BasicNameValuePair cat_id = new BasicNameValuePair("categoryid",args[0]);
            BasicNameValuePair lat = new BasicNameValuePair("latitude",args[1]);
            BasicNameValuePair lng = new BasicNameValuePair("longitude",args[2]);
            BasicNameValuePair locationid = new BasicNameValuePair("locationid",args[3]);
            BasicNameValuePair userPair = new BasicNameValuePair("userid",args[4]);
            // A blank user phone number is sent as "0", the same as in SentSmsToGuru.
            if (args[5] == null || args[5].equalsIgnoreCase("")){
                args[5] = "0";
            }
            BasicNameValuePair userphoneno = new BasicNameValuePair("usercontactno",args[5]);

            List<NameValuePair> object_param = new ArrayList<>();
            object_param.add(new BasicNameValuePair("mode","GuruDetail_UserLog"));
            object_param.add(cat_id);
            object_param.add(lat);
            object_param.add(lng);
            object_param.add(locationid);
            object_param.add(userPair);
            object_param.add(userphoneno);

            object = parser.makeHttpRequest(url_guru_detail,"GET",object_param);
            Log.d("update log -",String.valueOf(object));
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject object) {
            super.onPostExecute(object);
            JSONObject dataObject;
            try {
                dataObject = object.getJSONArray("Output").getJSONObject(0);
                int returnValue = dataObject.getInt("ReturnValue");
                int current_fetch_count = dataObject.getInt("CurrentFetchCount");
                int total_fetch_count = dataObject.getInt("TotalFetchCount");

                // -1 shows the limit-exceeded section. 1 and 0 show the contact section with the
                // remaining count. Any other value leaves the progress bar showing.
                switch (returnValue){
                    case -1:
                        view.findViewById(R.id.limit_exceeded).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.progressDialogBar).setVisibility(View.GONE);
                        view.findViewById(R.id.contact_content).setVisibility(View.GONE);
                        view.findViewById(R.id.login_redir_layout).setVisibility(View.GONE);
                        break;
                    case 1:
                        // Case 1 has no break, so after raising the stored fetch count by one it
                        // continues into case 0.
                        UserProfile userProfile = db.getUserProfile();
                        db.updateGuruFetchCount(userProfile.getUser_id(),userProfile.getCurrent_fetch_count()+1);
                    case 0:
                        // Remaining fetches are total minus current. For example, 10 and 4 display
                        // "6".
                        String remaining_fetch_count = ""+(total_fetch_count-current_fetch_count);
                        TextView fetch_counter_display = (TextView) view.findViewById(R.id.fetch_counter);
                        fetch_counter_display.setText(remaining_fetch_count);
                        view.findViewById(R.id.limit_exceeded).setVisibility(View.GONE);
                        view.findViewById(R.id.progressDialogBar).setVisibility(View.GONE);
                        view.findViewById(R.id.contact_content).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.login_redir_layout).setVisibility(View.GONE);
                        break;
                }
            } catch (JSONException | NullPointerException e) {
                // On a missing or malformed reply, all four sections are hidden.
                view.findViewById(R.id.limit_exceeded).setVisibility(View.GONE);
                view.findViewById(R.id.progressDialogBar).setVisibility(View.GONE);
                view.findViewById(R.id.contact_content).setVisibility(View.GONE);
                view.findViewById(R.id.login_redir_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * After Picasso loads the backdrop, this derives a header colour from the image. It tries the
     * light vibrant swatch, then dark muted, then light muted. The chosen colour is applied to the
     * title frame, the toolbar and but_more's tint, replacing the category colours set in
     * onCreate.
     */
    private class SetPalette implements com.squareup.picasso.Callback{

        @Override
        public void onSuccess() {
            Bitmap bitmap = ((BitmapDrawable) back_banner.getDrawable()).getBitmap();
            if (bitmap != null) {
                // Palette works out the colours asynchronously and calls onGenerated when done. If
                // no swatch is found, the category colours stay.
                Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
                    public void onGenerated(Palette palette) {
                        Palette.Swatch swatch = palette.getLightVibrantSwatch();
                        if(swatch==null){
                            swatch = palette.getDarkMutedSwatch();
                            if(swatch==null){
                                swatch = palette.getLightMutedSwatch();
                             }
                        }
                        if(swatch!=null) {
                            mFrameParallax.setBackgroundColor(swatch.getRgb());
                            toolbar.setBackgroundColor(swatch.getRgb());
                            but_more.setBackgroundTintList(ColorStateList.valueOf(swatch.getRgb()));
                        }
                    }
                });
            }
        }

        /**
         * On a load error, the category colours from onCreate stay.
         */
        @Override
        public void onError() {

        }
    }
}
