/*
 * Hosts the navigation drawer and swaps one fragment at a time into container_body. displayView
 * maps drawer positions 0 to 4 to fragments, while 5 and 6 start the rate and share intents and
 * leave the current screen and selection unchanged. A fragment lifecycle callback starts
 * HomeFragment's category download each time that fragment's view is created while online. The
 * options menu is kept in a field so displayView can hide the Done item, which acts only while
 * SuggestGuruFragment is shown; back presses close the drawer first and let that fragment keep the
 * user on it.
 */
package com.obsarel.connect2guru.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.obsarel.connect2guru.R;
import com.obsarel.connect2guru.adaptation.RecyclerItemClickListener;
import com.obsarel.connect2guru.adapter.NavigationDrawerAdapter;
import com.obsarel.connect2guru.controller.ConnectionDetector;
import com.obsarel.connect2guru.controller.DatabaseHandler;
import com.obsarel.connect2guru.fragments.FavouriteFragment;
import com.obsarel.connect2guru.fragments.HomeFragment;
import com.obsarel.connect2guru.fragments.MyLocationFragment;
import com.obsarel.connect2guru.fragments.RecentlyViewedFragment;
import com.obsarel.connect2guru.fragments.SuggestGuruFragment;
import com.obsarel.connect2guru.model.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends AppCompatActivity {
    Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationDrawerAdapter drawerAdapter;
    ConnectionDetector cd;
    String[] titles;
    /**
     * Null until onCreateOptionsMenu runs, which happens after the first displayView call in
     * onCreate.
     */
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        cd = new ConnectionDetector(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Called after the listener is added so the toolbar icon matches the drawer's current open
        // or closed state.
        toggle.syncState();

        // The same array labels the drawer rows and supplies the toolbar titles in displayView, so
        // drawer positions and title indexes line up.
        titles = getResources().getStringArray(R.array.nav_drawer_labels);
        List<NavDrawerItem> items = new ArrayList<>();
        for (String title : titles) {
            items.add(new NavDrawerItem(title));
        }
        drawerAdapter = new NavigationDrawerAdapter(this, items);
        RecyclerView drawerList = (RecyclerView) findViewById(R.id.drawerList);
        drawerList.setAdapter(drawerAdapter);
        drawerList.setLayoutManager(new LinearLayoutManager(this));
        drawerList.addOnItemTouchListener(new RecyclerItemClickListener(this, drawerList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The drawer closes before the new screen is shown.
                drawerLayout.closeDrawer(GravityCompat.START);
                displayView(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        // HomeFragment shows the cached categories at once; the server's list follows once its view
        // exists, when online.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                // Runs again whenever a HomeFragment view is recreated, such as when it is picked
                // again from the drawer, so the list is refreshed each time; the false flag below
                // limits this to fragments added directly to this activity.
                if (f instanceof HomeFragment && cd.isConnectingToInternet()) {
                    ((HomeFragment) f).new GetCategory().execute();
                }
            }
        }, false);

        // On recreation the fragment manager restores the shown fragment itself, and showing
        // position 0 again would replace it.
        if (savedInstanceState == null) {
            displayView(0);
        }
    }

    /**
     * Positions outside 0 to 6 leave fragment null and return with nothing changed. For example,
     * displayView(3) shows RecentlyViewedFragment, highlights row 3 and sets titles[3] as the
     * toolbar title.
     */
    public void displayView(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new HomeFragment();
                break;
            case 1:
                fragment = new MyLocationFragment();
                break;
            case 2:
                fragment = new FavouriteFragment();
                break;
            case 3:
                fragment = new RecentlyViewedFragment();
                break;
            case 4:
                fragment = new SuggestGuruFragment();
                break;
            case 5:
                rateUs();
                return;
            case 6:
                share();
                return;
        }
        if (fragment == null) {
            return;
        }
        // selected is static on the adapter, so the highlight and the logout refresh both use the
        // last fragment position shown.
        NavigationDrawerAdapter.selected = position;
        drawerAdapter.notifyDataSetChanged();
        // The Done action belongs to the suggest form only.
        if (menu != null) {
            menu.findItem(R.id.menu_loc_set).setVisible(false);
        }
        // replace removes whatever fragment was in container_body, so only one screen is attached
        // at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_body, fragment).commit();
        // Home shows the app name instead of its drawer label.
        getSupportActionBar().setTitle(position == 0 ? getString(R.string.app_name) : titles[position]);
    }

    /**
     * The fragment currently placed in container_body, used to route Done and back presses.
     */
    private Fragment currentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /**
     * Lets fragments reach the options menu; null until the menu has been created.
     */
    public Menu getMenu() {
        return menu;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_loc_set:
                // The Done item does nothing unless the suggest form is the current fragment.
                if (currentFragment() instanceof SuggestGuruFragment) {
                    ((SuggestGuruFragment) currentFragment()).setSuggestion();
                }
                return true;
            case R.id.aboutus:
                new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.about_us)
                        .setPositiveButton("OK", null).show();
                return true;
            case R.id.contactus:
                startActivity(new Intent(this, ContactUsActivity.class));
                return true;
            case R.id.rateus:
                rateUs();
                return true;
            case R.id.share:
                share();
                return true;
            case R.id.logout:
                DatabaseHandler db = new DatabaseHandler(this);
                // The stored user is deleted by its own id.
                db.deleteUser("" + db.getUserProfile().getUser_id());
                // The current screen is shown again, now in its logged-out state.
                displayView(NavigationDrawerAdapter.selected);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void rateUs() {
        // Opens this app's own store page through a market: URI built from the package name.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    private void share() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The package name is appended directly after share_text.
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + getPackageName());
        startActivity(Intent.createChooser(intent, "Share via"));
    }

    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // When checkBack returns false the fragment has handled back itself and the activity
        // stays; true lets the normal back behaviour run.
        if (currentFragment() instanceof SuggestGuruFragment && !((SuggestGuruFragment) currentFragment()).checkBack()) {
            return;
        }
        super.onBackPressed();
    }
}
