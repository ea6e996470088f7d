/*
 * Drives one HomeActivity on Robolectric's paused main looper, whose clock moves only when the
 * code idles it, so each wait advances it explicitly. It polls until the first category text fills
 * in, lets queued work settle, then draws the window to a PNG and prints the texts of a view
 * subtree, once for the home screen and once with the drawer open.
 */
package com.obsarel.connect2guru;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obsarel.connect2guru.Activity.HomeActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the README's start command, not a test: it launches HomeActivity in
 * Robolectric against the backend stand-in (stubs/server.py), waits for the first requests,
 * prints the texts the home screen and its drawer show, and saves both as PNGs under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        TextView first = activity.findViewById(R.id.cat_info_1);
        // At most 300 rounds, each moving the looper clock 20 ms and sleeping 10 ms of real time
        // for the network threads; the loop stops early once cat_info_1 has text, and if it never
        // does the run goes on without failing.
        for (int i = 0; i < 300 && first.getText().length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // One more looper second so posted work that follows the first answer runs before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        save(decor, "target/home.png");
        System.out.println("== Home screen");
        print(activity.findViewById(R.id.container_body));

        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        save(decor, "target/drawer.png");
        System.out.println("== Drawer");
        print(activity.findViewById(R.id.drawerList));
    }

    /**
     * Depth first; an invisible or gone view hides its whole subtree, and any TextView subclass
     * with text, buttons included, is printed.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * The bitmap takes the view's laid-out size, so the view needs a non-zero size, and the target
     * folder must exist or FileOutputStream throws.
     */
    private static void save(View view, String file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
