/*
 * Test helpers that drive the app as a user would. start launches one WallpaperApiServer per test
 * run, publishes its host and builds MainScreenActivity; waitFor advances the paused main looper
 * until a condition holds. list, tap and click act on the shown screen, while api asks the server
 * directly so tests can compare the screen with what the server has recorded.
 */
package com.cyletor.wallpaperapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import wallpaperapi.WallpaperApiServer;

/**
 * Starts the app as its users do, against the API stand-in serving stubs/sample-images, and runs
 * the main looper until the server's answers have arrived.
 */
public final class AppUnderTest {
    /**
     * Static so one server serves every test in the run; only the first start creates it and sets
     * the host property.
     */
    private static WallpaperApiServer server;

    public static ActivityController<MainScreenActivity> start() throws IOException {
        if (server == null) {
            // Port 0 lets the system choose a free port.
            server = new WallpaperApiServer(new File("stubs/sample-images"), 0);
            // Published before the activity is built.
            System.setProperty("wallpaper.api.host", server.host());
        }
        // Registers Picasso's provider under the authority formed from the app's package.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.cyletor.wallpaperapp.com.squareup.picasso");
        return Robolectric.buildActivity(MainScreenActivity.class).setup();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline 10000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the paused main looper by 100 ms, so answers posted back to it run; the
            // short sleep gives worker threads time to finish their network work.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** POSTs a form to the API stand-in, to see what the server keeps. */
    public static JSONObject api(String endpoint, String form) throws Exception {
        // The URL is the server's host followed by "wallpaper/api/" and the endpoint, such as
        // "image".
        HttpURLConnection connection = (HttpURLConnection) new URL(server.host() + "wallpaper/api/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // Reads the whole answer body as UTF-8 text before parsing it as JSON.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    public static Fragment shown(Activity activity) {
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Whether Glide has put the image, not its placeholder, into the view; Glide keeps its first context. */
    public static boolean loaded(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        // Compares constant states, which drawables made from the same resource share; a null
        // drawable counts as not loaded.
        return drawable != null && drawable.getConstantState()
                != Glide.get(image.getContext()).getContext().getDrawable(R.drawable.placeholder).getConstantState();
    }

    /** The shown list once it holds the given number of rows. */
    public static RecyclerView list(final Activity activity, final int rows) throws Exception {
        // Waits until the shown fragment's view is a RecyclerView with exactly the given number of
        // children; MainFragment with two categories gives 2.
        waitFor(() -> shown(activity) != null && shown(activity).getView() instanceof RecyclerView
                && ((RecyclerView) shown(activity).getView()).getChildCount() == rows);
        return (RecyclerView) shown(activity).getView();
    }

    /** Taps a view of the list's row and lets the next screen open. */
    public static void tap(Activity activity, int rows, int row, int viewId) throws Exception {
        // row counts laid-out children, so 0 is the first shown row.
        click(list(activity, rows).getChildAt(row).findViewById(viewId));
    }

    public static void click(View view) {
        view.performClick();
        // Idling the looper lets a posted fragment transaction run before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
