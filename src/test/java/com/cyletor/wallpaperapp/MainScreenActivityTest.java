/*
 * Checks MainScreenActivity under Robolectric through the AppUnderTest helpers and Android
 * shadows. The first test covers a first start, which stores a user id and lists the categories.
 * The second covers the offline dialog's retry and exit buttons, switching connectivity through
 * the ConnectivityManager shadow. The third follows one image from the category preview, through a
 * like, into the liked-images list and back out after an unlike. Image loading and fragment
 * changes finish after the triggering call, so checks on them are polled with waitFor or follow an
 * idle main looper.
 */
package com.cyletor.wallpaperapp;

import static com.cyletor.wallpaperapp.AppUnderTest.click;
import static com.cyletor.wallpaperapp.AppUnderTest.list;
import static com.cyletor.wallpaperapp.AppUnderTest.loaded;
import static com.cyletor.wallpaperapp.AppUnderTest.shown;
import static com.cyletor.wallpaperapp.AppUnderTest.start;
import static com.cyletor.wallpaperapp.AppUnderTest.tap;
import static com.cyletor.wallpaperapp.AppUnderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyletor.wallpaperapp.Fragments.LikedImagesFragment;
import com.cyletor.wallpaperapp.Fragments.MainFragment;
import com.cyletor.wallpaperapp.Fragments.PreviewFragment;
import com.cyletor.wallpaperapp.Utilities.SharedPreferencesOperations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenActivityTest {

    @Test
    public void startSavesANewUserAndShowsTheCategories() throws Exception {
        final MainScreenActivity activity = start().get();
        RecyclerView categories = list(activity, 2);
        // A non-empty stored id is the only proof that starting the activity saved a new user.
        assertFalse(new SharedPreferencesOperations().getUserId(activity).isEmpty());
        // The expected names and order match the City and Nature sub-folders of
        // stubs/sample-images, which the server sorts by name before numbering the categories.
        assertEquals("City", ((TextView) categories.getChildAt(0).findViewById(R.id.main_name)).getText().toString());
        assertEquals("Nature", ((TextView) categories.getChildAt(1).findViewById(R.id.main_name)).getText().toString());
        final ImageView image = categories.getChildAt(1).findViewById(R.id.main_image);
        // The picture arrives after the list is built, so the test polls rather than asserting at
        // once, and it passes only once the second card's image has loaded.
        waitFor(() -> loaded(image));
    }

    @Test
    public void offlineTheDialogExitsOrRetries() throws Exception {
        ConnectivityManager connectivityManager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored before retry, at which point the app
        // must see a connection again.
        NetworkInfo online = connectivityManager.getActiveNetworkInfo();
        // With no active network the app treats itself as offline, so starting it shows the dialog
        // instead of a fragment.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        ActivityController<MainScreenActivity> controller = start();
        MainScreenActivity offline = controller.get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shown(offline));

        shadowOf(connectivityManager).setActiveNetworkInfo(online);
        click(dialog.findViewById(R.id.retry));
        // The controller now holds a different instance, which shows that retry recreates the
        // activity rather than only dismissing the dialog.
        assertNotSame(offline, controller.get());
        assertTrue(shown(controller.get()) instanceof MainFragment);

        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // A second activity is set up while offline so that its own dialog can test the exit
        // button separately from retry.
        MainScreenActivity again = Robolectric.setupActivity(MainScreenActivity.class);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.exit));
        assertTrue(again.isFinishing());
    }

    @Test
    public void likedImagesOpenInThePreviewAndComeBackReloaded() throws Exception {
        MainScreenActivity activity = start().get();
        // Opens the first category (City) and then the second image of its grid, so the preview
        // starts at index 1.
        tap(activity, 2, 0, R.id.main_image);
        tap(activity, 2, 1, R.id.grid_image);
        final PreviewFragment detailPreview = (PreviewFragment) shown(activity);
        click(detailPreview.getView().findViewById(R.id.menu_item1));
        // The preview updates its own argument list in place, so a like is seen when entry 1 of
        // "image_like_status" turns to "1".
        waitFor(() -> detailPreview.getArguments().getStringArrayList("image_like_status").get(1).equals("1"));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_liked));
        // Selecting the menu item posts the fragment change to the main looper, which must run
        // before the shown fragment is checked.
        shadowOf(getMainLooper()).idle();
        assertTrue(shown(activity) instanceof LikedImagesFragment);
        tap(activity, 1, 0, R.id.liked_image_id);
        PreviewFragment likedPreview = (PreviewFragment) shown(activity);
        assertEquals("liked", likedPreview.getArguments().getString("source"));
        assertEquals("City/sunset", likedPreview.getArguments().getStringArrayList("image_name_list").get(0));

        click(likedPreview.getView().findViewById(R.id.menu_item1));
        // Tapping the same button again, this time on a liked image, unlikes it and sets its
        // status to "0".
        waitFor(() -> likedPreview.getArguments().getStringArrayList("image_like_status").get(0).equals("0"));
        click(likedPreview.getView().findViewById(R.id.preview_back));
        assertTrue(shown(activity) instanceof LikedImagesFragment);
        // The liked list must be present again after returning from the preview; the returned view
        // is not needed here.
        list(activity, 0);
        // After the preview is popped, exactly one entry remains on the back stack.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
    }
}
