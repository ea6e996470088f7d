/*
 * Stores itself in a static field on creation so other code can reach it through getInstance. It
 * builds one GCMPreferenceManager lazily on the first getPrefManager call. MultiDex is installed
 * when the base context attaches, which comes before onCreate.
 */
package com.obsarel.connect2guru.app;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.obsarel.connect2guru.adaptation.GCMPreferenceManager;

public class GCMApplication extends Application {

    public static final String TAG = GCMApplication.class.getSimpleName();

    private GCMPreferenceManager pref;

    private static GCMApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized GCMApplication getInstance() {
        return mInstance;
    }

    public GCMPreferenceManager getPrefManager() {
        if (pref == null) {
            pref = new GCMPreferenceManager(this);
        }

        return pref;
    }

    /***
     * Installs MultiDex support
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }
}
