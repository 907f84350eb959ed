/*
 * Prints what a started MainScreenActivity shows, rather than asserting it: the activity title,
 * the categories URL from Config and the name on each category card.
 */
package com.cyletor.wallpaperapp;

import static com.cyletor.wallpaperapp.AppUnderTest.list;
import static com.cyletor.wallpaperapp.AppUnderTest.start;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.cyletor.wallpaperapp.Utilities.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README.md), left out of the default test run: launches
 * MainScreenActivity under Robolectric against the API stand-in serving stubs/sample-images and
 * prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainScreenActivity activity = AppUnderTest.start().get();
        RecyclerView categories = list(activity, 2);
        System.out.println(activity.getTitle() + ", talking to " + Config.CATEGORIES_URL);
        // getChildCount counts only the cards currently laid out, so categories scrolled out of
        // view are not printed.
        for (int i = 0; i < categories.getChildCount(); i++) {
            System.out.println("  category: " + ((TextView) categories.getChildAt(i).findViewById(R.id.main_name)).getText());
        }
    }
}
