/*
 * Opens the comment list screen with a location id, guru name and category id. It checks the rows
 * built from the ReviewList reply, or the no-comment line when the list is empty. start returns
 * once the loading spinner is hidden, after the reply has been handled.
 */
package com.obsarel.connect2guru.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import com.obsarel.connect2guru.Backend;
import com.obsarel.connect2guru.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowCommentActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    static ShowCommentActivity start(String location_id) throws Exception {
        ShowCommentActivity activity = Robolectric.buildActivity(ShowCommentActivity.class, new Intent()
                .putExtra("location_id", location_id).putExtra("name", "Sharma Maths Classes").putExtra("cat_id", "1")).setup().get();
        Backend.waitFor(() -> activity.progress_loading.getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void commentsListUserRatingTextAndDate() throws Exception {
        // The answer key includes locationid=101, so only that location gets these two reviews.
        Backend.answer("mode=ReviewList&locationid=101", "{\"ReviewList\":[{\"UserName\":\"Rohan Mehta\",\"Rating\":\"4\","
                + "\"ReviewText\":\"Good notes.\",\"ReviewDate\":\"04/02/2026 10:15:00 AM\"},{\"UserName\":\"Asha\",\"Rating\":\"5\","
                + "\"ReviewText\":\"Very clear.\",\"ReviewDate\":\"03/12/2026 06:30:00 PM\"}]}");
        ShowCommentActivity activity = start("101");

        // The action bar title comes from the name extra.
        assertEquals("Sharma Maths Classes", activity.getSupportActionBar().getTitle());
        assertEquals(2, activity.comment_list.getChildCount());
        View first = activity.comment_list.getChildAt(0);
        // Each row shows user name, review text and the date exactly as sent, with no
        // reformatting.
        assertEquals("Rohan Mehta|Good notes.|04/02/2026 10:15:00 AM|", DetailGuruTest.texts(first));
        RatingBar rating = first.findViewById(R.id.comment_rating);
        assertEquals(4f, rating.getRating(), 0f);
        // Ratings in the list are display-only indicators.
        assertTrue(rating.isIndicator());
        assertEquals(View.GONE, activity.no_comment.getVisibility());
    }

    @Test
    public void noCommentsShowsLine() throws Exception {
        Backend.answer("mode=ReviewList", "{\"ReviewList\":[]}");
        // An empty ReviewList shows the no-comment line.
        assertEquals(View.VISIBLE, start("102").no_comment.getVisibility());
    }
}
