/*
 * Shows a guru's name, distance and address from the intent extras, and its button hands the
 * coordinates and name to whatever map app handles a geo: URI.
 */
package com.obsarel.connect2guru.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.obsarel.connect2guru.R;

/**
 * The guru's place, handed to the device's map app: no map is drawn here.
 */
public class MapGuruActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_guru);
        final Intent i = getIntent();
        final double lat = i.getDoubleExtra("lat", 0);
        // Missing coordinates default to 0.
        final double lng = i.getDoubleExtra("lng", 0);
        final CharSequence name = i.getCharSequenceExtra("guruname");
        ((TextView) findViewById(R.id.map_guru_name)).setText(name);
        ((TextView) findViewById(R.id.map_guru_dist)).setText(i.getCharSequenceExtra("distance"));
        ((TextView) findViewById(R.id.map_guru_address)).setText(i.getCharSequenceExtra("address"));

        findViewById(R.id.open_map_but).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: lat 12.5, lng 77.25 and name "A B" give
                // geo:12.5,77.25?q=12.5,77.25(A%20B); the name is encoded so spaces and brackets
                // cannot break the URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lng
                        + "?q=" + lat + "," + lng + "(" + Uri.encode("" + name) + ")")));
            }
        });
    }
}
