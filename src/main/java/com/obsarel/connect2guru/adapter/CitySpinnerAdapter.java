package com.obsarel.connect2guru.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The cities of the suggest form, with "Select City" first so that no city is chosen at start.
 */
public class CitySpinnerAdapter extends ArrayAdapter<String> {

    public CitySpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        add("Select City");
    }

    public void addItems(List<String> cities) {
        addAll(cities);
    }
}
