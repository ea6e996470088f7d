/*
 * Drives the guru detail screen under Robolectric against canned server replies. setUp and the
 * tests register answers with Backend, each keyed by a piece of the request text. Each test builds
 * DetailGuru from an intent carrying category, guru, location and name extras, then waits for the
 * loaded guru to show. It then acts on the screen's views and checks both what is displayed and
 * which requests went out. detail builds the GuruDetail reply with the review/recommend section
 * left to the caller, and tests that need a signed-in user call Screens.logIn before opening the
 * screen.
 */
package com.obsarel.connect2guru.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obsarel.connect2guru.Backend;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.Screens;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.model.RecentGuru;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DetailGuruTest {
    /**
     * Reply shape for the action endpoints: %d fills ReturnValue, which the tests set to 1 for
     * success, 0 for a refusal and -1 for the contact limit. TotalFetchCount 5 and
     * CurrentFetchCount 1 feed the contact counter, 5 - 1 = 4.
     */
    static final String OUTPUT = "{\"Output\":[{\"ReturnValue\":%d,\"CurrentFetchCount\":1,\"TotalFetchCount\":5}]}";

    /**
     * Builds a GuruDetail reply for guru 11 at location 101 with one specialization. session is
     * spliced verbatim into the Guru_ReviewRecommand array, so "" gives an empty array and a JSON
     * object gives that user's saved review. ContactNumber holds two comma-separated numbers, and
     * StartDate is month-first, so 06/01/2026 reads as 1 June 2026.
     */
    static String detail(String session) {
        return "{\"GuruDetail\":[{\"IsContactNoVisible\":\"1\",\"RefGuru_LocationID\":\"101\",\"RefGuruID\":\"11\","
                + "\"GuruName\":\"Sharma Maths Classes\",\"Qualification\":\"M.Sc.\",\"Recommand\":\"4\",\"Review\":\"2\","
                + "\"Experience\":\"12 years\",\"Locality\":\"Andheri West\",\"Address\":\"12 Link Road\",\"CityState\":\"Mumbai\","
                + "\"distance\":\"8.54\",\"ContactNumber\":\"9820000001, 9820000002\",\"EmailID\":\"s@example.com\",\"WebSite\":\"\","
                + "\"Details\":\"Small batches\",\"Latitude\":\"19.1364\",\"Longitude\":\"72.8296\",\"LocationImagesCount\":\"2\"}],"
                + "\"GuruCategoryDetail\":[{\"Specialization\":\"Mathematics\",\"StartDate\":\"06/01/2026 09:00:00 AM\",\"EndDate\":\"\","
                + "\"GurukulType\":\"\",\"Frequency\":\"\",\"Schedule\":\"\",\"Fees\":\"0.00\",\"Capacity\":\"20\"}],"
                + "\"Guru_ReviewRecommand\":[" + session + "]}";
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // The key matches a GuruDetail request for any location, which is why two tests start over
        // and answer per location id instead.
        Backend.answer("mode=GuruDetail&", detail(""));
    }

    /**
     * cat_id 1 and guru_id 11 stay fixed; only the location id varies between tests.
     */
    static Intent intent(String location_id) {
        return new Intent(RuntimeEnvironment.getApplication(), DetailGuru.class).putExtra("cat_id", "1")
                .putExtra("guru_id", "11").putExtra("location_id", location_id).putExtra("name", "Sharma Maths Classes");
    }

    static DetailGuru open(String location_id) throws Exception {
        // setup() runs create, start and resume before the wait below.
        DetailGuru activity = Robolectric.buildActivity(DetailGuru.class, intent(location_id)).setup().get();
        // Holds until the detail reply has been applied, so callers can assert on loaded views; a
        // reply that never shows guru_layout would keep this waiting, which is why the
        // unreadable-detail test builds its activity directly.
        Backend.waitFor(() -> activity.guru_layout.getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Collects the text of every TextView in the tree, depth first in child order, each followed
     * by "|". Buttons and EditTexts count because they extend TextView, while other leaf views add
     * nothing, so a tree with no text views yields "".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /**
     * Sends a down and then an up at the same point, 50 ms apart, through dispatchTouchEvent, so
     * the view's touch handling sees a tap rather than only its click listener. x and y are in the
     * view's own frame.
     */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void detailShowsSpecsAndPhotosAndLandsInRecent() throws Exception {
        DetailGuru activity = open("101");

        // No user is logged in here, so userid goes out empty, and the coordinates go out as 0.0.
        assertTrue(Backend.request("mode=GuruDetail&").contains("?mode=GuruDetail&categoryid=1&latitude=0.0&longitude=0.0&locationid=101&userid="));
        assertEquals("Sharma Maths Classes", activity.guru_name.getText().toString());
        assertEquals("4", activity.guru_recommand.getText().toString());
        // The raw distance 8.54 gets a " km" suffix.
        assertEquals("8.54 km", activity.guru_dist.getText().toString());
        // Fee 0.00, EndDate, type, frequency and schedule are absent from the text, and the
        // month-first 06/01/2026 is shown as 01 June, 2026.
        assertEquals("Mathematics|Start Date : |01 June, 2026|Capacity : |20|", texts(activity.spec_section));
        // Opening the detail records the guru in the recent list, where the locality joins
        // Address, Locality and CityState with commas.
        List<RecentGuru> recent = new DatabaseHandler(activity).getRecentGuru();
        assertEquals(1, recent.size());
        assertEquals("101 Sharma Maths Classes 12 Link Road, Andheri West, Mumbai", recent.get(0).getLoc_id() + " "
                + recent.get(0).getTitle() + " " + recent.get(0).getLocality());

        RecyclerView photos = activity.findViewById(R.id.multi_image_list);
        // LocationImagesCount 2 gives two photos and two page dots.
        assertEquals(2, photos.getAdapter().getItemCount());
        assertEquals(2, ((LinearLayout) activity.findViewById(R.id.viewPagerCountDots)).getChildCount());
        // Tapping the second photo, index 1, opens the full-screen pager on that same page.
        Screens.tap(photos, 1);
        Backend.waitFor(() -> true);
        assertEquals(View.VISIBLE, activity.multi_image_pager_setup.getVisibility());
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.multi_image_pager)).getCurrentItem());
        // Back closes the pager overlay.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.multi_image_pager_setup.getVisibility());
    }

    @Test
    public void recommendBookmarkAndCommentSendTheirRequests() throws Exception {
        // The userid=7 checked in the requests below belongs to the user this logs in.
        Screens.logIn();
        Backend.answer("mode=Recommand", String.format(OUTPUT, 1));
        Backend.answer("mode=Bookmark", String.format(OUTPUT, 1));
        Backend.answer("mode=Review", String.format(OUTPUT, 1));
        DetailGuru activity = open("101");

        // The like button toggles: the first click raises the shown count from 4 to 5, the second
        // takes it back to 4.
        activity.but_like.performClick();
        Backend.waitFor(() -> "5".contentEquals(activity.guru_recommand.getText()));
        // The trailing space makes the check fail if more digits or parameters followed
        // locationid=101.
        assertTrue(Backend.request("mode=Recommand").contains("mode=Recommand&userid=7&locationid=101 "));
        activity.but_like.performClick();
        Backend.waitFor(() -> "4".contentEquals(activity.guru_recommand.getText()));
        // a dropped or refused recommendation puts the button back and says so
        for (String answer : new String[]{"", String.format(OUTPUT, 0)}) {
            // An empty answer stands for a dropped reply and ReturnValue 0 for a refusal. After
            // each, likedis is true again and the count stays at 4.
            Backend.answer("mode=Recommand", answer);
            activity.but_like.performClick();
            Backend.waitFor(() -> activity.likedis);
            assertEquals("Could'nt Recommand. Please try again.", Screens.snackbar(activity));
            assertEquals("4", activity.guru_recommand.getText().toString());
        }

        activity.but_fav.performClick();
        // A successful bookmark sets fav_status and swaps the icon to the filled favourite
        // drawable.
        Backend.waitFor(() -> activity.fav_status);
        assertEquals(R.drawable.ic_favorite_white, shadowOf(activity.but_fav.getDrawable()).getCreatedFromResId());
        assertTrue(Backend.request("mode=Bookmark").contains("mode=Bookmark&userid=7&locationid=101&categoryid=1 "));

        activity.but_comment.performClick();
        Backend.waitFor(() -> true);
        // The comment form lives in a DialogFragment tagged CommentDialog; its AlertDialog is
        // fetched to fill in the text and rating.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("CommentDialog")).getDialog();
        ((TextView) dialog.findViewById(R.id.comment_text)).setText("Good notes");
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Looked up with the trailing & so that a ReviewDelete request, whose text also contains
        // mode=Review, cannot satisfy the wait.
        Backend.waitFor(() -> Backend.request("mode=Review&") != null);
        assertEquals("Thanks for your comment, your comment will be posted after approval.", Screens.snackbar(activity));
        // Posting sends a ReviewDelete for the location alongside the new review. The review text
        // is form-encoded, so the space in "Good notes" goes out as +.
        assertTrue(Backend.request("mode=ReviewDelete").contains("mode=ReviewDelete&userid=7&locationid=101 "));
        assertTrue(Backend.request("mode=Review&").contains("mode=Review&userid=7&locationid=101&rating=4&reviewtext=Good+notes "));
    }

    @Test
    public void anUnreadableDetailStopsLoadingAndABareWebsiteOpensOverHttp() throws Exception {
        // Starts over without the setUp GuruDetail answer so each location id gets its own reply.
        Backend.reset();
        // An empty GuruDetail array is the unreadable case.
        Backend.answer("locationid=102&userid", "{\"GuruDetail\":[]}");
        // Location 101 gets the normal detail but with a website that has no scheme.
        Backend.answer("locationid=101&userid", detail("").replace("\"WebSite\":\"\"", "\"WebSite\":\"www.sharma.example\""));
        // Built directly because open waits for guru_layout, which this reply is not expected to
        // show.
        DetailGuru broken = Robolectric.buildActivity(DetailGuru.class, intent("102")).setup().get();
        Backend.waitFor(() -> Screens.snackbar(broken) != null);
        assertEquals("Could'nt load the guru. Please try again.", Screens.snackbar(broken));
        // Loading stops: the spinner is hidden and the error snackbar is shown.
        assertEquals(View.GONE, broken.progress_loading.getVisibility());

        DetailGuru activity = open("101");
        activity.guru_detail_website_url.performClick();
        assertEquals("http://www.sharma.example", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void commentDialogKeepsNoCommentOfAnotherGuru() throws Exception {
        Screens.logIn();
        Backend.reset();
        // Location 102 has no saved review, while 101 carries this user's review "Great" rated 5.
        Backend.answer("locationid=102&userid", detail(""));
        Backend.answer("locationid=101&userid", detail("{\"ID\":\"1\",\"Recommand\":\"0\",\"ReviewText\":\"Great\",\"Rating\":\"5\","
                + "\"BookmarkDate\":\"\",\"ReviewDate\":\"\"}"));
        open("101");
        // 101 is opened first so its saved review could leak into the next screen; the 102 comment
        // dialog must start empty with rating 0.
        DetailGuru other = open("102");

        other.but_comment.performClick();
        Backend.waitFor(() -> true);
        Dialog dialog = ((DialogFragment) other.getSupportFragmentManager().findFragmentByTag("CommentDialog")).getDialog();
        assertEquals("", ((TextView) dialog.findViewById(R.id.comment_text)).getText().toString());
        assertEquals(0f, ((RatingBar) dialog.findViewById(R.id.ratingBar)).getRating(), 0f);
    }

    @Test
    public void contactDialogCountsFetchesOffersContactUsAtLimitAndLoginWhenLoggedOut() throws Exception {
        DetailGuru activity = open("101");
        // Logged out, the contact dialog shows only the login redirect.
        activity.findViewById(R.id.show_contact_button).performClick();
        Backend.waitFor(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.login_redir_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.contact_content).getVisibility());
        dialog.findViewById(R.id.login_redirect_but).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No phone-status check is sent for a logged-out user.
        assertNull(Backend.request("GetPhoneActiveStatus"));

        Screens.logIn();
        activity = open("101");
        Backend.answer("GuruDetail_UserLog", String.format(OUTPUT, 1));
        Backend.answer("GetPhoneActiveStatus", String.format(OUTPUT, 1));
        activity.findViewById(R.id.show_contact_button).performClick();
        // Idling the main looper lets the dialog be shown before getLatestDialog reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog counted = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> counted.findViewById(R.id.contact_content).getVisibility() == View.VISIBLE);
        // The counter shows 4, which is TotalFetchCount 5 minus CurrentFetchCount 1; the current
        // count 1 from the reply is also saved in the stored profile.
        assertEquals("4", ((TextView) counted.findViewById(R.id.fetch_counter)).getText().toString());
        assertEquals(1, new DatabaseHandler(activity).getUserProfile().getCurrent_fetch_count());
        // The log request carries the signed-in user's contact number.
        assertTrue(Backend.request("GuruDetail_UserLog").contains("locationid=101&userid=7&usercontactno=9876500001 "));
        // several numbers: CallDialog lists them and calls the one tapped
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With CALL_PHONE granted, tapping a listed number starts an ACTION_CALL directly.
        counted.findViewById(R.id.call_button_contact).performClick();
        Backend.waitFor(() -> true);
        ViewGroup numbers = ShadowDialog.getLatestDialog().findViewById(R.id.contact_list);
        // The two comma-separated numbers from ContactNumber become two rows, with the space after
        // the comma dropped.
        assertEquals("9820000001|9820000002|", texts(numbers));
        numbers.getChildAt(1).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:9820000002", call.getAction() + " " + call.getData());

        // ReturnValue -1 from the log call is the limit case: the dialog shows limit_exceeded
        // instead of the contact details and offers Contact Us.
        Backend.answer("GuruDetail_UserLog", String.format(OUTPUT, -1));
        activity.findViewById(R.id.show_contact_button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Dialog limit = ShadowDialog.getLatestDialog();
        Backend.waitFor(() -> limit.findViewById(R.id.limit_exceeded).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, limit.findViewById(R.id.contact_content).getVisibility());
        limit.findViewById(R.id.contact_redirect_but).performClick();
        assertEquals(ContactUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showContactSendsUnverifiedPhoneToOtpAndTellsVerifiedOneTheGuruWillCall() throws Exception {
        Screens.logIn();
        Backend.answer("GuruDetail_UserLog", String.format(OUTPUT, 0));
        // Phone status 0 means the number is not verified yet.
        Backend.answer("GetPhoneActiveStatus", String.format(OUTPUT, 0));
        DetailGuru activity = open("101");
        activity.findViewById(R.id.show_contact_button).performClick();
        // A one-element array lets the lambda hand back the started intent, since a lambda can
        // only capture effectively final locals.
        Intent[] next = new Intent[1];
        Backend.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        // An unverified phone sends the user to OTPActivity with the number to verify.
        assertEquals(OTPActivity.class.getName(), next[0].getComponent().getClassName());
        assertEquals("9876500001", next[0].getStringExtra("phone_no"));
        assertTrue(Backend.request("GetPhoneActiveStatus").contains("mode=GetPhoneActiveStatus&userid=7 "));

        // Status 1 starts no screen; a snackbar says the guru will call instead.
        Backend.answer("GetPhoneActiveStatus", String.format(OUTPUT, 1));
        DetailGuru verified = open("101");
        verified.findViewById(R.id.show_contact_button).performClick();
        Backend.waitFor(() -> Screens.snackbar(verified) != null);
        assertEquals("Guru will contact you on your phone number shortly.", Screens.snackbar(verified));
        assertNull(shadowOf(verified).getNextStartedActivity());
    }

    @Test
    public void mapAndCommentsOpenWithTheGuru() throws Exception {
        DetailGuru activity = open("101");
        // map_locate is tapped through touch events at (5, 5) inside the view.
        tap(activity.map_locate, 5, 5);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapGuruActivity.class.getName(), map.getComponent().getClassName());
        // The map screen gets the coordinates as doubles and name, distance and address as
        // CharSequence extras, with the distance already carrying its km suffix.
        assertEquals("19.1364,72.8296 Sharma Maths Classes 8.54 km 12 Link Road", map.getDoubleExtra("lat", 0) + ","
                + map.getDoubleExtra("lng", 0) + " " + map.getCharSequenceExtra("guruname") + " "
                + map.getCharSequenceExtra("distance") + " " + map.getCharSequenceExtra("address"));

        activity.show_comments_but.performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowCommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen gets location, name and category as string extras.
        assertEquals("101 Sharma Maths Classes 1", comments.getStringExtra("location_id") + " "
                + comments.getStringExtra("name") + " " + comments.getStringExtra("cat_id"));
    }
}
