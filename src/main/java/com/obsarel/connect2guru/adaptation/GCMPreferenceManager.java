/*
 * Opens the app's private preferences file under one fixed name when built and keeps the handle;
 * no key is read or written here.
 */
package com.obsarel.connect2guru.adaptation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's shared preferences, reached through GCMApplication.getPrefManager().
 */
public class GCMPreferenceManager {

    private static final String PREF_NAME = "connect2guru";

    private SharedPreferences pref;

    public GCMPreferenceManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
