/*
 * Checks that the map screen shows the guru name, distance and address passed as extras. It also
 * checks that Open in Maps hands the place to another app as a geo: URI built from the lat and lng
 * extras, with the name as the label.
 */
package com.obsarel.connect2guru.Activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.obsarel.connect2guru.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapGuruActivityTest {

    @Test
    public void showsThePlaceAndHandsItToTheMapApp() {
        MapGuruActivity activity = Robolectric.buildActivity(MapGuruActivity.class, new Intent().putExtra("lat", 19.1364)
                .putExtra("lng", 72.8296).putExtra("guruname", (CharSequence) "Sharma & Sons").putExtra("distance", (CharSequence) "8.54 km")
                .putExtra("address", (CharSequence) "12 Link Road")).setup().get();
        // texts reads the name, distance, address and button label from the parent layout of
        // map_guru_name.
        assertEquals("Sharma & Sons|8.54 km|12 Link Road|Open in Maps|",
                DetailGuruTest.texts((View) activity.findViewById(R.id.map_guru_name).getParent()));

        activity.findViewById(R.id.open_map_but).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The label is URL-encoded, with space as %20 and & as %26, so the & in "Sharma & Sons"
        // cannot split the query.
        assertEquals("geo:19.1364,72.8296?q=19.1364,72.8296(Sharma%20%26%20Sons)", map.getDataString());
    }
}
