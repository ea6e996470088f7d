package com.obsarel.connect2guru;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.model.UserProfile;

import org.robolectric.RuntimeEnvironment;

/** Test helper: a stored user, the latest Snackbar's text, a tap on a list row. */
public class Screens {

    /** Stores user 7, as LoginActivity does after a login. */
    public static void logIn() {
        UserProfile profile = new UserProfile(0, 7, "Asha Kulkarni", "asha@example.com", null, "19.1", "72.8", null);
        profile.setUser_contactno("9876500001");
        new DatabaseHandler(RuntimeEnvironment.getApplication()).addUserProfile(profile);
    }

    /** The text of the Snackbar shown last, or null. */
    public static String snackbar(Activity activity) {
        return snackbar(activity.getWindow().getDecorView(), null);
    }

    private static String snackbar(View view, String last) {
        if (view.getId() == R.id.snackbar_text) {
            last = ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            last = snackbar(((ViewGroup) view).getChildAt(i), last);
        }
        return last;
    }

    /** Taps the row at this position, as a finger does, for RecyclerItemClickListener. */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.getLeft() + 5, row.getTop() + 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, row.getLeft() + 5, row.getTop() + 5, 0));
    }
}
