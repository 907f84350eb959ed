/*
 * Drives the app from launch to the image preview against the local WallpaperApiServer. Before
 * each test a fresh activity waits for both categories, reads the saved user id, grants storage
 * writes and clears FileProvider's cached roots. Most tests open City's second image, sunset, then
 * check the pager, the overlay and the like, download, share and set-wallpaper buttons against
 * what the server records, the saved file and the intents started. Counts are read from the server
 * before acting rather than assumed.
 */
package com.cyletor.wallpaperapp.Fragments;

import static com.cyletor.wallpaperapp.AppUnderTest.api;
import static com.cyletor.wallpaperapp.AppUnderTest.click;
import static com.cyletor.wallpaperapp.AppUnderTest.list;
import static com.cyletor.wallpaperapp.AppUnderTest.loaded;
import static com.cyletor.wallpaperapp.AppUnderTest.shown;
import static com.cyletor.wallpaperapp.AppUnderTest.start;
import static com.cyletor.wallpaperapp.AppUnderTest.tap;
import static com.cyletor.wallpaperapp.AppUnderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyletor.wallpaperapp.MainScreenActivity;
import com.cyletor.wallpaperapp.R;
import com.cyletor.wallpaperapp.Utilities.SharedPreferencesOperations;
import com.github.clans.fab.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;

import ooo.oxo.library.widget.TouchImageView;

@RunWith(RobolectricTestRunner.class)
public class PreviewFragmentTest {
    private MainScreenActivity activity;
    private String user;
    /**
     * The file that download, share and set wallpaper are expected to write.
     */
    private final File saved = new File(Environment.getExternalStorageDirectory(), "My Wallpapers/sunset.jpg");

    @Before
    public void startTheApp() throws Exception {
        activity = start().get();
        // Two rows mean the categories have shown, which happens only after a user id is saved.
        list(activity, 2);
        // Read after the list appears, since the id is saved by the server's answer just before
        // the categories show.
        user = new SharedPreferencesOperations().getUserId(activity);
        // Granted so the preview can write to external storage; one test denies it again.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // FileProvider keeps the roots it first read, under an earlier test's external storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, reached by reflection and emptied so each test's roots
        // are read afresh.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Opens the preview on City's second image, City/sunset. */
    private PreviewFragment openSunset() throws Exception {
        // First category row, City, then the second image of its two-image grid.
        tap(activity, 2, 0, R.id.main_image);
        tap(activity, 2, 1, R.id.grid_image);
        return (PreviewFragment) shown(activity);
    }

    private JSONObject sunsetOnServer() throws Exception {
        // Index 1 of City's answer is sunset, matching the tapped grid position.
        return api("image", "c_id=1&u_id=" + user).getJSONArray("data").getJSONObject(1);
    }

    private boolean shows(Drawable drawable, int resId) {
        // Drawables from the same resource share a constant state, so this checks which resource
        // is shown.
        return drawable.getConstantState() == activity.getDrawable(resId).getConstantState();
    }

    private static void assertProvidersUri(Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.cyletor.wallpaperapp.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/sunset.jpg"));
    }

    private boolean likeIconShows(PreviewFragment preview, int resId) throws Exception {
        // getIconDrawable is not public, so reflection reads the icon the like button shows.
        Method icon = FloatingActionButton.class.getDeclaredMethod("getIconDrawable");
        icon.setAccessible(true);
        return shows((Drawable) icon.invoke(preview.likeButton), resId);
    }

    private Intent chooserOpened(String title) throws Exception {
        // peek waits without taking the intent; getNextStartedActivity then takes it, so later
        // checks see only newer intents.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The chooser wraps the real intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static void singleTap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (10, 10), 50 ms apart, make one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        // Idling a second lets the gesture detector's double-tap window pass, so the tap is
        // handled as a single tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aCategoryShowsItsImagesWithLikeIconAndCounts() throws Exception {
        // Likes image 1 for this user before the list loads, so its icon shows red.
        api("likesplus", "u_id=" + user + "&i_id=1");
        tap(activity, 2, 0, R.id.main_image);
        RecyclerView images = list(activity, 2);
        JSONArray onServer = api("image", "c_id=1&u_id=" + user).getJSONArray("data");
        for (int i = 0; i < 2; i++) {
            View row = images.getChildAt(i);
            // Counts are compared as text, as the rows show them.
            assertEquals(onServer.getJSONObject(i).getString("likes"), ((TextView) row.findViewById(R.id.total_likes)).getText().toString());
            assertEquals(onServer.getJSONObject(i).getString("downloads"), ((TextView) row.findViewById(R.id.total_downloads)).getText().toString());
        }
        // The liked first image shows red; the second, not liked, shows white.
        assertTrue(shows(((ImageView) images.getChildAt(0).findViewById(R.id.image_liked)).getDrawable(), R.drawable.ic_like_red));
        assertTrue(shows(((ImageView) images.getChildAt(1).findViewById(R.id.image_liked)).getDrawable(), R.drawable.ic_like_white));
    }

    @Test
    public void thePreviewOpensOnTheTappedImageTogglesItsOverlayAndGoesBack() throws Exception {
        // Denied so the preview's permission request can be seen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreviewFragment preview = openSunset();
        assertEquals("detail", preview.source);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        ViewPager pager = preview.getView().findViewById(R.id.view_pager);
        // Page 1 is the tapped sunset.
        assertEquals(1, pager.getCurrentItem());

        // Both pages are laid out, so child 1 is page 1.
        TouchImageView image = pager.getChildAt(1).findViewById(R.id.touch_image);
        singleTap(image);
        // The first tap hides the overlay; the second shows it again.
        assertEquals(View.GONE, preview.relativeLayout.getVisibility());
        singleTap(image);
        assertEquals(View.VISIBLE, preview.relativeLayout.getVisibility());

        // Back pops to DetailFragment, which asks the server again; list waits until both rows are
        // back.
        click(preview.preview_back);
        assertTrue(shown(activity) instanceof DetailFragment);
        list(activity, 2);
    }

    /** Nature/uploaded.png: its URL says "upload" a second time in the file name. */
    @Test
    public void anImageWhoseUrlSaysUploadTwiceShowsInTheListAndThePreview() throws Exception {
        // Second category, Nature, whose grid has three images; the third is uploaded.png.
        tap(activity, 2, 1, R.id.main_image);
        final View listed = list(activity, 3).getChildAt(2).findViewById(R.id.grid_image);
        waitFor(() -> loaded(listed));
        tap(activity, 3, 2, R.id.grid_image);
        final ViewPager pager = shown(activity).getView().findViewById(R.id.view_pager);
        // Both laid-out pages must show real images, not the placeholder.
        waitFor(() -> pager.getChildCount() == 2 && loaded(pager.getChildAt(0).findViewById(R.id.touch_image))
                && loaded(pager.getChildAt(1).findViewById(R.id.touch_image)));
    }

    @Test
    public void likeTogglesOnTheServerAndTheIconFollows() throws Exception {
        final PreviewFragment preview = openSunset();
        // The status list changes only after the server answers, hence the wait.
        click(preview.likeButton);
        waitFor(() -> preview.image_like_status.get(1).equals("1"));
        assertTrue(likeIconShows(preview, R.drawable.ic_like_red));
        // The server records the same like the icon shows.
        assertEquals("1", sunsetOnServer().getString("status"));

        click(preview.likeButton);
        waitFor(() -> preview.image_like_status.get(1).equals("0"));
        assertTrue(likeIconShows(preview, R.drawable.ic_like_white));
        assertEquals("0", sunsetOnServer().getString("status"));
    }

    @Test
    public void aSwipeShowsTheLikeStatusOfTheShownImage() throws Exception {
        // Likes City's first image; sunset, opened next, stays unliked.
        api("likesplus", "u_id=" + user + "&i_id=1");
        PreviewFragment preview = openSunset();
        assertTrue(likeIconShows(preview, R.drawable.ic_like_white));
        ((ViewPager) preview.getView().findViewById(R.id.view_pager)).setCurrentItem(0);
        // Swiping to page 0 shows the first image's like.
        assertTrue(likeIconShows(preview, R.drawable.ic_like_red));
    }

    @Test
    public void downloadSavesTheImageAndCountsIt() throws Exception {
        // Baseline read first, since earlier tests may have counted downloads of sunset.
        int downloads = sunsetOnServer().getInt("downloads");
        PreviewFragment preview = openSunset();
        click(preview.downloadButton);
        waitFor(() -> "Image Saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.length() > 0);
        // One download must raise the server's count by exactly one.
        waitFor(() -> sunsetOnServer().getInt("downloads") == downloads + 1);
    }

    @Test
    public void shareSavesTheImageAndOpensTheShareChooser() throws Exception {
        click(openSunset().shareButton);
        // The chooser's title tells share from set wallpaper.
        Intent send = chooserOpened("Share Image");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertProvidersUri((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM));
        // Sharing also writes the file before sending it.
        assertTrue(saved.length() > 0);
    }

    @Test
    public void setWallpaperOpensTheChooserWithTheProvidersUri() throws Exception {
        click(openSunset().setWallpaperButton);
        // Set wallpaper goes through a chooser titled "Select service:".
        Intent attach = chooserOpened("Select service:");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertProvidersUri(attach.getData());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void offlineOrRefusedTheButtonsOnlyTellTheUser() throws Exception {
        tap(activity, 2, 0, R.id.main_image);
        // Changed after the grid loaded, so the list has real statuses but the preview's like
        // request carries an id the server refuses.
        new SharedPreferencesOperations().setUserId(activity, "unknown");
        tap(activity, 2, 1, R.id.grid_image);
        final PreviewFragment preview = (PreviewFragment) shown(activity);
        click(preview.likeButton);
        // The refused answer's data text reaches the user as a toast.
        waitFor(() -> "Unknown user".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal leaves the local status as it was.
        assertEquals("0", preview.image_like_status.get(1));

        // No active network makes InternetConnectivity report offline.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        for (View button : new View[]{preview.likeButton, preview.downloadButton, preview.shareButton}) {
            // Reset so each button is checked against its own toast.
            ShadowToast.reset();
            click(button);
            assertEquals("Please Check Your Internet Connection", ShadowToast.getTextOfLatestToast());
        }
        // Offline, no button writes the file or starts a chooser.
        assertFalse(saved.exists());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Set wallpaper asks no connectivity, so only the failed load tells the user.
        preview.image_url_list.set(1, preview.image_url_list.get(1).replace("sunset", "gone"));
        click(preview.setWallpaperButton);
        // Waits for the loading view to close after the failed load.
        waitFor(() -> preview.lottie_container.getVisibility() == View.GONE);
        assertEquals("Image not saved", ShadowToast.getTextOfLatestToast());
    }
}
