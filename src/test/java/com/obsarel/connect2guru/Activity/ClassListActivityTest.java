/*
 * Robolectric tests for ClassListActivity, run against the Backend helper, which is given canned
 * answers per request key and keeps the requests sent. Each test starts from a reset helper, a
 * stored location and a two-row GuruList answer. start() launches the activity for category 1 and
 * waits until its loading bar is gone. The tests check the list request's query and the rows
 * shown. They also check that ticked filters reach the next request, survive scrolling, and do not
 * refetch the options. Finally they check the extras of the detail intent, and the empty-answer
 * and offline paths.
 */
package com.obsarel.connect2guru.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obsarel.connect2guru.Backend;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.Screens;
import com.obsarel.connect2guru.controller.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassListActivityTest {
    /**
     * The three %s slots take guru id, location id and name; every other field is fixed, so both
     * rows share locality Dadar, recommand 4 and distance 5.03.
     */
    static final String ROW = "{\"RefGuruID\":\"%s\",\"RefGuru_LocationID\":\"%s\",\"GuruName\":\"%s\",\"Locality\":\"Dadar\","
            + "\"ContactNumber\":\"98200\",\"Recommand\":\"4\",\"distance\":\"5.03\",\"Review\":\"2\",\"State\":\"New\"}";

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // This stored location supplies the latitude=19.05 and longitude=72.82 expected in the
        // query below.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addLocation("19.05", "72.82", "Bandra");
        Backend.answer("mode=GuruList", "{\"GuruList\":[" + String.format(ROW, "11", "101", "Sharma Maths Classes") + ","
                + String.format(ROW, "12", "102", "Bright Minds") + "]}");
    }

    static ClassListActivity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassListActivity.class)
                .putExtra("cat", 1).putExtra("cat_name", "Curriculum").putExtra("cat_desc", "School");
        ClassListActivity activity = Robolectric.buildActivity(ClassListActivity.class, intent).setup().visible().get();
        // A GONE loading bar is taken as the sign that the GuruList answer has been handled and
        // the rows bound.
        Backend.waitFor(() -> activity.progress_loading.getVisibility() == View.GONE);
        return activity;
    }

    /** Opens the filter dialog (FilterList answered with nine options) and ticks the options named. */
    static AlertDialog filter(ClassListActivity activity, String... names) throws Exception {
        StringBuilder subjects = new StringBuilder();
        // Builds nine subject options, ids and names 1 through 9, so the dialog list is longer
        // than the two other sections; the scroll test expects the last id, 9, among its ticks.
        for (int i = 1; i <= 9; i++) {
            subjects.append(i > 1 ? "," : "").append("{\"ID\":\"").append(i).append("\",\"Name\":\"Subject ").append(i).append("\"}");
        }
        Backend.answer("mode=FilterList", "{\"BoardList\":[{\"ID\":\"1\",\"Name\":\"CBSE\"},{\"ID\":\"2\",\"Name\":\"ICSE\"}],"
                + "\"GurukulTypeList\":[{\"ID\":\"3\",\"Name\":\"Online\"}],\"SubjectList\":[" + subjects + "]}");
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        Backend.waitFor(() -> activity.filter_dialog != null && activity.filter_dialog.isShowing());
        // Climbs three parents from a row's checkbox to reach the dialog's RecyclerView, so this
        // lookup breaks if the row layout's nesting changes.
        RecyclerView list = (RecyclerView) activity.filter_dialog.findViewById(R.id.value_checkbox).getParent().getParent().getParent();
        for (String name : names) {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                // Matches by the visible label and searches only rows currently attached to the
                // list, so an option scrolled out of view is not ticked.
                if (name.contentEquals(((TextView) row.findViewById(R.id.value_text)).getText())) {
                    row.findViewById(R.id.value_checkbox).performClick();
                }
            }
        }
        return activity.filter_dialog;
    }

    @Test
    public void listLoadsAndFilterChoiceReachesRequest() throws Exception {
        ClassListActivity activity = start();
        assertEquals("Curriculum", activity.getSupportActionBar().getTitle());
        // The regex removes everything up to the '?' and from the first space on, leaving only the
        // query; all four filters are empty because nothing is ticked yet.
        assertEquals("mode=GuruList&categoryid=1&latitude=19.05&longitude=72.82&pageno=1&filter1=&filter2=&filter3=&filter4=",
                Backend.request("mode=GuruList").replaceAll(".*\\?| .*", ""));
        RecyclerView rows = activity.findViewById(R.id.class_list);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Sharma Maths Classes", ((TextView) rows.getChildAt(0).findViewById(R.id.contact_title)).getText().toString());
        // The distance text 5.03 is shown with " kms" appended.
        assertEquals("5.03 kms", ((TextView) rows.getChildAt(0).findViewById(R.id.list_distance)).getText().toString());

        AlertDialog dialog = filter(activity, "ICSE", "Online");
        // Board is the title of the first section, built from BoardList.
        assertEquals("Board", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // Cleared so the request looked up next can only be the one sent by the positive button.
        Backend.requests.clear();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.waitFor(() -> Backend.request("mode=GuruList") != null && activity.progress_loading.getVisibility() == View.GONE);
        // ICSE has id 2, giving filter1=2, and Online has id 3, giving filter4=3; the trailing
        // space makes sure filter4 is exactly 3.
        assertTrue(Backend.request("mode=GuruList"), Backend.request("mode=GuruList").contains("&filter1=2&filter2=&filter3=&filter4=3 "));

        // opened again: the same dialog, the ticks kept, FilterList not asked twice
        shadowOf(activity).clickMenuItem(R.id.action_filter);
        assertTrue(dialog.isShowing());
        // Null because requests were cleared before applying and the reopened dialog did not fetch
        // FilterList again.
        assertNull(Backend.request("mode=FilterList"));
    }

    @Test
    public void ticksKeptWhenFilterListScrolls() throws Exception {
        ClassListActivity activity = start();
        RecyclerView list = (RecyclerView) filter(activity).findViewById(R.id.value_checkbox).getParent().getParent().getParent();
        // Scrolls to the end of the filter list so the last options are the attached rows.
        list.scrollBy(0, 10000);
        Backend.waitFor(() -> true);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Ticks every row now attached, which includes Subject 9.
            list.getChildAt(i).findViewById(R.id.value_checkbox).performClick();
        }
        // Entry 2 of the adapter's filter strings is read before scrolling back; the assertions
        // below require it to end in ",9" and to be unchanged afterwards.
        String ticked = activity.filter_adapter.getFilter()[2];
        // the ticked rows' views come back as the header rows above
        list.scrollBy(0, -10000);
        Backend.waitFor(() -> true);
        list.scrollBy(0, 10000);
        Backend.waitFor(() -> true);
        // Equal strings mean rebinding recycled views while scrolling up and down neither added
        // nor removed ticks.
        assertEquals(ticked, activity.filter_adapter.getFilter()[2]);
        assertTrue(ticked, ticked.endsWith(",9"));
    }

    @Test
    public void rowTapOpensDetailWithItsExtras() throws Exception {
        ClassListActivity activity = start();
        RecyclerView rows = activity.findViewById(R.id.class_list);
        // Position 1 is the second row, guru id 12 and location id 102.
        Screens.tap(rows, 1);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailGuru.class.getName(), next.getComponent().getClassName());
        // all Strings, as FavouriteFragment puts them
        assertEquals("1 12 102 Bright Minds Dadar 4", String.join(" ", next.getStringExtra("cat_id"), next.getStringExtra("guru_id"),
                next.getStringExtra("location_id"), next.getStringExtra("name"), next.getStringExtra("address"), next.getStringExtra("rate")));
    }

    @Test
    public void emptyAnswerShowsLineAndOfflineSendsNothing() throws Exception {
        // Overrides the answer from setUp before start(), so the list comes back empty.
        Backend.answer("mode=GuruList", "{\"GuruList\":[]}");
        ClassListActivity activity = start();
        assertEquals(View.VISIBLE, activity.no_class.getVisibility());

        Backend.requests.clear();
        Backend.offline();
        // Launched after requests were cleared, without cat_desc and without being made visible;
        // the empty request list checked below shows it sent nothing at all.
        ClassListActivity offline = Robolectric.buildActivity(ClassListActivity.class,
                new Intent().putExtra("cat", 1).putExtra("cat_name", "Curriculum")).setup().get();
        shadowOf(offline).clickMenuItem(R.id.action_filter);
        Backend.waitFor(() -> true);
        // The filter menu, pressed while offline, shows this snackbar instead of fetching options.
        assertEquals("No Internet Connection", ((TextView) offline.findViewById(R.id.snackbar_text)).getText().toString());
        assertTrue(Backend.requests.isEmpty());
    }
}
