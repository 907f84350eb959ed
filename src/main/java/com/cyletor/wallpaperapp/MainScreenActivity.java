/*
 * Launcher activity. onCreate checks connectivity, makes sure a user id is saved, then puts
 * MainFragment into the content frame; every later screen replaces that frame through showFragment
 * and goes on the back stack. The options menu opens the liked images or starts and stops the
 * AutoChangerWallpaper service, and the menu's check mark follows the saved auto wallpaper status.
 * Fragments reach back here by casting their activity, so they must run inside this one.
 */
package com.cyletor.wallpaperapp;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;

import com.android.volley.toolbox.Volley;
import com.cyletor.wallpaperapp.Fragments.LikedImagesFragment;
import com.cyletor.wallpaperapp.Fragments.MainFragment;
import com.cyletor.wallpaperapp.Services.AutoChangerWallpaper;
import com.cyletor.wallpaperapp.Utilities.Config;
import com.cyletor.wallpaperapp.Utilities.CustomDialogClass;
import com.cyletor.wallpaperapp.Utilities.InternetConnectivity;
import com.cyletor.wallpaperapp.Utilities.ServerRequest;
import com.cyletor.wallpaperapp.Utilities.SharedPreferencesOperations;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The launcher. Offline it only shows the exit and retry dialog; online it asks the server for a
 * user id when none is saved and shows the categories.
 */
public class MainScreenActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Offline, onCreate returns before any content is set, so the frame stays empty behind the
        // dialog.
        if (!new InternetConnectivity().getInternetConnectivityStatus(this)) {
            new CustomDialogClass().showDialog(this, this);
            return;
        }

        final SharedPreferencesOperations sharedPreferencesOperations = new SharedPreferencesOperations();
        // An empty saved id means none has been issued yet; one is asked of the server first.
        if (sharedPreferencesOperations.getUserId(this).isEmpty()) {
            // The category images need the user id, so the categories wait for it.
            ServerRequest.post(this, Volley.newRequestQueue(this), Config.USER_URL, new HashMap<String, String>(),
                    new ServerRequest.AnswerListener() {
                        @Override
                        public void onAnswer(JSONObject answer) throws JSONException {
                            // Saved before the categories show, so every fragment that reads the
                            // id later finds it.
                            sharedPreferencesOperations.setUserId(MainScreenActivity.this, answer.getString("data"));
                            showCategories();
                        }
                    });
        } else {
            // An id is already saved, so the categories can show at once.
            showCategories();
        }
    }

    private void showCategories() {
        // After a recreate the fragment manager has already restored the shown fragment.
        if (getFragmentManager().findFragmentById(android.R.id.content) == null) {
            // Added without the back stack: the categories are the bottom screen, and Back from
            // them leaves the activity.
            getFragmentManager().beginTransaction().replace(android.R.id.content, new MainFragment()).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The check mark is set from the saved status each time the menu is made, not from the
        // service itself.
        menu.findItem(R.id.action_auto_wallpaper).setChecked(new SharedPreferencesOperations().getAutoWallpaperStatus(this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_liked) {
            tagFragment();
            return true;
        } else if (item.getItemId() == R.id.action_auto_wallpaper) {
            Intent intent = new Intent(this, AutoChangerWallpaper.class);
            // isChecked() is the state before this tap; the last step flips it to match the action
            // taken.
            if (item.isChecked()) {
                // The service sets the status off when it is destroyed.
                stopService(intent);
            } else {
                // The service cycles through the images saved in "My Wallpapers".
                ArrayList<String> files_name = new ArrayList<>();
                // listFiles() gives null when the folder is missing or unreadable; the list then
                // stays empty and "sum" is 0.
                File[] files = new File(Environment.getExternalStorageDirectory(), "My Wallpapers").listFiles();
                if (files != null) {
                    for (File file : files) {
                        files_name.add(file.getName());
                    }
                }
                // "sum" is the count of names sent, so three saved files give 3 with three names.
                intent.putExtra("sum", files_name.size());
                intent.putStringArrayListExtra("files_name", files_name);
                startService(intent);
                // Saved as on when the service starts; the check mark reads this on the next menu
                // creation.
                new SharedPreferencesOperations().setAutoWallpaperStatus(this, true);
            }
            // Flips the check mark to match what was just done: on after a start, off after a
            // stop.
            item.setChecked(!item.isChecked());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the fragment in place of the current one, on the back stack.
     */
    public void showFragment(Fragment fragment) {
        // replace with addToBackStack(null): Back undoes this transaction and shows the previous
        // screen again.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).addToBackStack(null).commit();
    }

    /**
     * Shows the liked images, loaded afresh, right above the categories.
     */
    public void tagFragment() {
        // Popping everything with a null name and POP_BACK_STACK_INCLUSIVE leaves only the
        // categories, so repeated taps never stack several liked screens and Back from the likes
        // returns to the categories.
        getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        showFragment(new LikedImagesFragment());
    }
}
