/*
 * Launches the home screen under Robolectric and checks how its category cards are filled. When
 * the server answers, the cards come from the CategoryList reply, which is also written to the
 * DatabaseHandler cache. When the reply is missing or the device is offline, the cards come from
 * that cache. setUp resets Backend before each test.
 */
package com.obsarel.connect2guru.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obsarel.connect2guru.Backend;
import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.fragments.HomeFragment;

import java.util.LinkedHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        Backend.reset();
    }

    @Test
    public void startShowsDrawerAndServerCategoriesAndCachesThem() throws Exception {
        // Two categories, each with ID, name and description; only names and descriptions are
        // checked.
        Backend.answer("mode=CategoryList", "{\"CategoryList\":[{\"ID\":\"1\",\"CategoryName\":\"Curriculum\",\"Description\":\"School subjects\"},"
                + "{\"ID\":\"2\",\"CategoryName\":\"Skill Development\",\"Description\":\"Music and art\"}]}");
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TextView name1 = activity.findViewById(R.id.cat_info_1);
        // Waits until the first card shows the first category's name.
        Backend.waitFor(() -> "Curriculum".contentEquals(name1.getText()));

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeFragment);
        assertEquals("Music and art", ((TextView) activity.findViewById(R.id.cat_desc_2)).getText().toString());
        // All six cards are visible even though the reply holds only two categories.
        for (int card : new int[]{R.id.cat_1, R.id.cat_2, R.id.cat_3, R.id.cat_4, R.id.cat_5, R.id.cat_6}) {
            assertEquals(View.VISIBLE, activity.findViewById(card).getVisibility());
        }
        // The drawer list holds seven entries.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.drawerList)).getAdapter().getItemCount());
        assertTrue(activity.getMenu().findItem(R.id.logout) != null);
        // The cache keeps name-to-description pairs in reply order, printed here through the map's
        // toString.
        assertEquals("{Curriculum=School subjects, Skill Development=Music and art}",
                new DatabaseHandler(activity).getCategory().toString());
    }

    @Test
    public void unansweredOrOfflineStartShowsCachedCategories() throws Exception {
        LinkedHashMap<String, String> cached = new LinkedHashMap<>();
        cached.put("Sports", "Cricket and more");
        // Seeds the cache with one category before any launch.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).updateCategory(cached);
        HomeActivity unanswered = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // No CategoryList answer is registered: the request goes out, loading ends, and the cached
        // Sports card is shown.
        Backend.waitFor(() -> Backend.request("CategoryList") != null && unanswered.findViewById(R.id.progress_loading).getVisibility() == View.GONE);
        assertEquals("Sports", ((TextView) unanswered.findViewById(R.id.cat_info_1)).getText().toString());
        // Clears the logged requests so the final null check covers only the offline launch.
        Backend.requests.clear();
        Backend.offline();

        // Offline, the screen fills its cards from the cache without sending a request.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Backend.waitFor(() -> activity.findViewById(R.id.cat_1).getVisibility() == View.VISIBLE);

        assertEquals("Sports", ((TextView) activity.findViewById(R.id.cat_info_1)).getText().toString());
        assertEquals("Cricket and more", ((TextView) activity.findViewById(R.id.cat_desc_1)).getText().toString());
        assertNull(Backend.request("CategoryList"));
    }
}
