/*
 * Drives HomeActivity's drawer screens by row index and its menu items through Robolectric, with
 * Backend answering the app's requests and a DatabaseHandler holding the stored user, location and
 * recent gurus. Each test opens a screen with show, waits for a view to appear while the main
 * looper runs, then checks rows, launched intents, snackbars and what was sent. As the tests use
 * them, row 1 is the location search, 2 favourites, 3 recently viewed, 4 the guru suggestion and 6
 * sharing.
 */
package com.obsarel.connect2guru.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsarel.connect2guru.Activity.ContactUsActivity;
import com.obsarel.connect2guru.Activity.DetailGuru;
import com.obsarel.connect2guru.Activity.HomeActivity;
import com.obsarel.connect2guru.Activity.LoginActivity;
import com.obsarel.connect2guru.Backend;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.Screens;
import com.obsarel.connect2guru.controller.DatabaseHandler;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The drawer's personal screens and the menu, inside HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class PersonalScreensTest {
    HomeActivity activity;
    /**
     * Tests write stored rows through this handler and read back what the screens stored.
     */
    DatabaseHandler db;

    @Before
    public void setUp() throws Exception {
        // Clears the answers and requests left by earlier tests while the server keeps running;
        // the category list gets an empty answer, and a request no answer matches gets a 404.
        Backend.reset();
        Backend.answer("mode=CategoryList", "{\"CategoryList\":[]}");
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        db = new DatabaseHandler(activity);
    }

    private void show(int row, int viewId) throws Exception {
        activity.displayView(row);
        // Up to ten seconds of polling; a view that never appears fails the test as timed out.
        Backend.waitFor(() -> visible(viewId));
    }

    private boolean visible(int id) {
        // Null when the shown fragment's layout has no view with this id, which counts as not
        // visible.
        View view = activity.findViewById(id);
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private Intent openedRow(int listId) {
        RecyclerView list = activity.findViewById(listId);
        Screens.tap(list, 0);
        // Null when the tap started nothing, as it does offline.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void favouritesListTheBookmarksAndARowOpensTheGuru() throws Exception {
        Screens.logIn();
        // The stored location gives the latitude and longitude in the bookmark request checked
        // below.
        db.addLocation("19.1", "72.8", "Andheri West");
        Backend.answer("mode=BookmarkList", "{\"BookmarkGuruList\":[{\"RefGuru_LocationID\":\"101\",\"RefGuruID\":\"11\",\"GuruName\":\"Sharma Maths Classes\","
                + "\"Locality\":\"Andheri West\",\"ContactNumber\":\"9820000001\",\"distance\":\"1.20\",\"Recommand\":\"4\",\"Review\":\"2\",\"RefCategoryID\":\"1\"}]}");
        show(2, R.id.fav_list);
        RecyclerView list = activity.findViewById(R.id.fav_list);
        // Rows appear only after the answer arrives, so this waits for the single row.
        Backend.waitFor(() -> list.getChildCount() == 1);

        View row = list.getChildAt(0);
        // The distance 1.20 is shown with its unit appended, as 1.20 kms.
        assertEquals("Sharma Maths Classes|Andheri West|9820000001|1.20 kms|4|2", String.join("|", text(row, R.id.fav_name),
                text(row, R.id.fav_locality), text(row, R.id.fav_contact), text(row, R.id.fav_distance), text(row, R.id.fav_recommand), text(row, R.id.fav_reviews)));
        // userid 7 comes from logIn, latitude and longitude from the stored location, and the
        // first page is asked for.
        assertNotNull(Backend.request("userid=7&latitude=19.1&longitude=72.8&pageno=1"));
        // The image path holds the RefGuru_LocationID 101; waiting lets that request finish before
        // the tap.
        Backend.waitFor(() -> Backend.request("/LocationImgs/101_1.jpg") != null);

        Intent detail = openedRow(R.id.fav_list);
        assertEquals(DetailGuru.class.getName(), detail.getComponent().getClassName());
        // RefCategoryID 1, RefGuruID 11, RefGuru_LocationID 101 and GuruName travel as cat_id,
        // guru_id, location_id and name.
        assertEquals("1 11 101 Sharma Maths Classes", String.join(" ", detail.getStringExtra("cat_id"), detail.getStringExtra("guru_id"),
                detail.getStringExtra("location_id"), detail.getStringExtra("name")));
        Backend.offline();
        // Offline the tap opens no detail screen and shows a snackbar instead.
        assertNull(openedRow(R.id.fav_list));
        Backend.waitFor(() -> "No Internet Connection".equals(Screens.snackbar(activity)));
    }

    @Test
    public void loggedOutScreensPromptTheLoginAndReloadAfterIt() throws Exception {
        // No user is stored here, so favourites shows its login prompt.
        Backend.answer("mode=BookmarkList", "{\"BookmarkGuruList\":[]}");
        show(2, R.id.no_login);
        activity.findViewById(R.id.login_redirect_but).performClick();
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // While logged out the screen sends no bookmark request.
        assertNull(Backend.request("BookmarkList"));
        Screens.logIn();
        // The result comes back with code 2 only after the user is stored, so the screen reloads,
        // asks for user 7's bookmarks and, with an empty list, shows no_favourite.
        shadowOf(activity).receiveResult(login.intent, 2, null);
        Backend.waitFor(() -> visible(R.id.no_favourite));
        assertFalse(visible(R.id.no_login));
        assertNotNull(Backend.request("mode=BookmarkList&userid=7"));

        // With the user deleted, the suggestion screen shows its login prompt, whose button shares
        // the id login_redirect_but with the favourites one.
        db.deleteUser("7");
        show(4, R.id.login_redirect);
        activity.findViewById(R.id.login_redirect_but).performClick();
        login = shadowOf(activity).getNextStartedActivityForResult();
        Screens.logIn();
        shadowOf(activity).receiveResult(login.intent, 2, null);
        Backend.waitFor(() -> visible(R.id.select_layout));
        assertFalse(visible(R.id.login_redirect));
    }

    @Test
    public void recentlyViewedListsTheStoredGurusLatestFirst() throws Exception {
        // Nothing stored yet, so the empty-state view shows.
        show(3, R.id.no_recent);
        db.addRecentGuru("11", "101", "1", "Sharma Maths Classes", "Andheri West", "9820000001", "Maths", "1.20", "2", "4");
        db.addRecentGuru("14", "104", "2", "Kiran Guitar Studio", "Kothrud", "9820000004", "Guitar", "3.50", "1", "6");
        show(3, R.id.recent_list);
        RecyclerView list = activity.findViewById(R.id.recent_list);
        Backend.waitFor(() -> list.getChildCount() == 2);
        assertFalse(visible(R.id.no_recent));
        // Kiran Guitar Studio was added second yet sits in the first row: latest first.
        assertEquals("Kiran Guitar Studio", text(list.getChildAt(0), R.id.rec_guru_name));

        Intent detail = openedRow(R.id.recent_list);
        assertEquals(DetailGuru.class.getName(), detail.getComponent().getClassName());
        // Of addRecentGuru's arguments, the third becomes cat_id 2, the first guru_id 14, the
        // second location_id 104, the fourth and fifth name and address, and the tenth rate 6.
        assertEquals("2 14 104 Kiran Guitar Studio Kothrud 6", String.join(" ", detail.getStringExtra("cat_id"), detail.getStringExtra("guru_id"),
                detail.getStringExtra("location_id"), detail.getStringExtra("name"), detail.getStringExtra("address"), detail.getStringExtra("rate")));
    }

    @Test
    public void aSuggestionIsValidatedSentAndBackThenLeaves() throws Exception {
        Screens.logIn();
        Backend.answer("mode=SuggestGuru", "{\"Output\":[{\"ReturnValue\":1,\"ReturnMsg\":\"Thank you, your suggestion has been sent.\"}]}");
        show(4, R.id.select_layout);
        activity.findViewById(R.id.suggest_new).performClick();
        // The form's send action is the menu_loc_set item, visible while the form is up and hidden
        // after a send.
        assertTrue(visible(R.id.suggest_layout) && activity.getMenu().findItem(R.id.menu_loc_set).isVisible());
        activity.onBackPressed();
        // Back on the form returns to the choice layout instead of finishing the activity.
        assertTrue(visible(R.id.select_layout) && !activity.isFinishing());

        activity.findViewById(R.id.suggest_new).performClick();
        shadowOf(activity).clickMenuItem(R.id.menu_loc_set);
        // An empty form is refused with the city snackbar, an error on the name field and no
        // request sent.
        Backend.waitFor(() -> "Please select a city.".equals(Screens.snackbar(activity)));
        assertEquals("enter name", ((EditText) activity.findViewById(R.id.suggest_name)).getError().toString());
        assertNull(Backend.request("SuggestGuru"));

        ((EditText) activity.findViewById(R.id.suggest_name)).setText("Kiran Guitar Studio");
        ((EditText) activity.findViewById(R.id.suggest_phoneno)).setText("9820000004");
        ((EditText) activity.findViewById(R.id.suggest_locality)).setText("Kothrud");
        ((EditText) activity.findViewById(R.id.suggest_details)).setText("Guitar");
        ((Spinner) activity.findViewById(R.id.city_spinner)).setSelection(2);
        // With the fields filled and spinner position 2 chosen the send goes through; position 2
        // goes out as city=Pune, and spaces in the name as +.
        shadowOf(activity).clickMenuItem(R.id.menu_loc_set);
        Backend.waitFor(() -> "Thank you, your suggestion has been sent.".equals(Screens.snackbar(activity)));
        assertNotNull(Backend.request("userid=7&guruname=Kiran+Guitar+Studio&locality=Kothrud&city=Pune&details=Guitar&gurucontactno=9820000004"));
        // After a successful send the form gives way to the choice layout; back from there
        // finishes the activity.
        assertTrue(visible(R.id.select_layout) && !activity.getMenu().findItem(R.id.menu_loc_set).isVisible());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLocationIsSearchedStoredThenUpdated() throws Exception {
        Backend.answer("/maps/api/geocode/json", "{\"results\":[{\"formatted_address\":\"Andheri West, Mumbai\",\"geometry\":{\"location\":{\"lat\":19.1364,\"lng\":72.8296}}},"
                + "{\"formatted_address\":\"Andheri East, Mumbai\",\"geometry\":{\"location\":{\"lat\":19.1136,\"lng\":72.8697}}}],\"status\":\"OK\"}");
        show(1, R.id.loc_current);
        assertEquals("No location set yet.", text(activity.getWindow().getDecorView(), R.id.loc_current));
        ListView places = activity.findViewById(R.id.loc_list);
        ((EditText) activity.findViewById(R.id.loc_address)).setText("Andheri");
        activity.findViewById(R.id.loc_search_but).performClick();
        Backend.waitFor(() -> places.getCount() == 2);
        assertNotNull(Backend.request("address=Andheri&sensor=false"));
        // Picking position 1 stores the second result as location row 1 with its address and
        // coordinates, shows it as current and empties the list.
        places.performItemClick(null, 1, 1);
        assertEquals("[1, Andheri East, Mumbai] [19.1136, 72.8697]", Arrays.toString(db.getLocAddressID()) + " " + Arrays.toString(db.getLocation()));
        assertEquals("Andheri East, Mumbai", text(activity.getWindow().getDecorView(), R.id.loc_current));
        assertEquals(0, places.getCount());

        // Sets notification id 5 and device id device-1 on row 1, to check below that a new pick
        // keeps them.
        db.updateLocation("1", "19.1136", "72.8697", "Andheri East, Mumbai", 5, "device-1");
        activity.findViewById(R.id.loc_search_but).performClick();
        // An empty address is refused with a field error.
        assertEquals("enter address", ((EditText) activity.findViewById(R.id.loc_address)).getError().toString());
        ((EditText) activity.findViewById(R.id.loc_address)).setText("Andheri");
        activity.findViewById(R.id.loc_search_but).performClick();
        Backend.waitFor(() -> places.getCount() == 2);
        // Position 0 overwrites row 1 with the first result's address and coordinates while the
        // notification and device ids stay.
        places.performItemClick(null, 0, 0);
        assertEquals("[1, Andheri West, Mumbai] [19.1364, 72.8296]", Arrays.toString(db.getLocAddressID()) + " " + Arrays.toString(db.getLocation()));
        assertEquals("5 device-1", db.getNotificationID() + " " + db.getDeviceID());
        assertEquals("Andheri West, Mumbai", text(activity.getWindow().getDecorView(), R.id.loc_current));
    }

    @Test
    public void theMenuOpensItsScreensAndLogoutClearsTheProfile() throws Exception {
        shadowOf(activity).clickMenuItem(R.id.aboutus);
        TextView about = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // About us opens a dialog whose message is the about_us string.
        assertEquals(activity.getString(R.string.about_us), about.getText().toString());
        shadowOf(activity).clickMenuItem(R.id.contactus);
        assertEquals(ContactUsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.rateus);
        assertEquals("market://details?id=com.obsarel.connect2guru", shadowOf(activity).getNextStartedActivity().getDataString());
        // Row 6 starts a chooser; the share intent it wraps carries text ending in the app's
        // package id.
        activity.displayView(6);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.obsarel.connect2guru"));

        Screens.logIn();
        Backend.answer("mode=BookmarkList", "{\"BookmarkGuruList\":[]}");
        show(2, R.id.no_favourite);
        // Logout removes the stored user while the favourites fragment stays in place and switches
        // to its login prompt.
        shadowOf(activity).clickMenuItem(R.id.logout);
        Backend.waitFor(() -> visible(R.id.no_login));
        assertFalse(db.isLoginUser());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof FavouriteFragment);
    }
}
