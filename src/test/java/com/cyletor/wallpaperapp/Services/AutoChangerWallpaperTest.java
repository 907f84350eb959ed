/*
 * Tests the auto-wallpaper menu item and the AutoChangerWallpaper service under Robolectric.
 * Sample images are copied from stubs/sample-images into the external "My Wallpapers" folder, and
 * the resulting wallpaper is read back from the WallpaperManager shadow. Each image is told apart
 * by the colour of its top-left pixel. The first test follows the menu item from checked to
 * unchecked while the activity starts and stops the service. The second replaces the service's
 * Timer so the test runs each tick by hand and in order.
 */
package com.cyletor.wallpaperapp.Services;

import static com.cyletor.wallpaperapp.AppUnderTest.start;
import static com.cyletor.wallpaperapp.AppUnderTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MenuItem;

import com.cyletor.wallpaperapp.MainScreenActivity;
import com.cyletor.wallpaperapp.R;
import com.cyletor.wallpaperapp.Utilities.SharedPreferencesOperations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class AutoChangerWallpaperTest {
    /**
     * The top-left pixel colours that wallpaperColour returns once night.png, sea.png or
     * sunset.png has been set.
     */
    private static final int NIGHT = Color.rgb(26, 35, 126), SEA = Color.rgb(21, 101, 192), SUNSET = Color.rgb(239, 108, 0);

    /** Puts a sample image into "My Wallpapers" as the download button names it. */
    private static void saved(String sample, String name) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "My Wallpapers");
        folder.mkdirs();
        // Without REPLACE_EXISTING the copy throws if the target already exists, so each name is
        // saved only once per test.
        Files.copy(new File("stubs/sample-images/" + sample).toPath(), new File(folder, name).toPath());
    }

    private static Integer wallpaperColour() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        Bitmap bitmap = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // Null means nothing has been set as the system wallpaper yet, which keeps the comparisons
        // at 180 and 207 failing rather than throwing.
        return bitmap == null ? null : bitmap.getPixel(0, 0);
    }

    /** The item of the action bar's menu, as the activity makes it. */
    private static MenuItem autoWallpaperItem(MainScreenActivity activity) {
        // A fresh menu is built on every call, so its checked state reflects what the activity
        // reads when it creates the menu, not an earlier menu object.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_auto_wallpaper);
    }

    @Test
    public void theCheckableItemStartsTheChangerAndStopsIt() throws Exception {
        saved("City/sunset.png", "sunset.jpg");
        MainScreenActivity activity = start().get();
        MenuItem item = autoWallpaperItem(activity);
        assertFalse(item.isChecked());

        activity.onOptionsItemSelected(item);
        assertTrue(item.isChecked());
        assertTrue(new SharedPreferencesOperations().getAutoWallpaperStatus(activity));
        Intent started = shadowOf(activity).getNextStartedService();
        // "sum" carries the number of saved files and "files_name" their names, here the single
        // file saved at 164.
        assertEquals(1, started.getIntExtra("sum", 0));
        assertEquals(Arrays.asList("sunset.jpg"), started.getStringArrayListExtra("files_name"));
        // A newly set-up activity also shows the item checked, so the status persists in shared
        // preferences rather than only on this menu item.
        assertTrue(autoWallpaperItem(Robolectric.setupActivity(MainScreenActivity.class)).isChecked());

        ServiceController<AutoChangerWallpaper> service = Robolectric.buildService(AutoChangerWallpaper.class, started).create();
        // Setting initialdelay to zero makes the first change happen without the usual wait, so
        // polling at 180 ends quickly.
        service.get().initialdelay = 0;
        service.startCommand(0, 1);
        waitFor(() -> Integer.valueOf(SUNSET).equals(wallpaperColour()));

        activity.onOptionsItemSelected(item);
        assertFalse(item.isChecked());
        // Unchecking stops the same service component that checking started.
        assertEquals(started.getComponent(), shadowOf(activity).getNextStoppedService().getComponent());
        service.destroy();
        assertFalse(new SharedPreferencesOperations().getAutoWallpaperStatus(activity));
    }

    @Test
    public void eachTickSetsTheNextFileAndTheTickAtSumStartsOver() throws Exception {
        saved("City/night.png", "night.jpg");
        saved("Nature/sea.png", "sea.jpg");
        Intent intent = new Intent().putExtra("sum", 2)
                .putStringArrayListExtra("files_name", new ArrayList<>(Arrays.asList("night.jpg", "sea.jpg")));
        ServiceController<AutoChangerWallpaper> service = Robolectric.buildService(AutoChangerWallpaper.class, intent).create();
        // A one-element array lets the anonymous Timer hand the scheduled task back to the test.
        final TimerTask[] tick = new TimerTask[1];
        // This Timer only records the task instead of scheduling it, so each tick runs
        // synchronously when the test calls run.
        service.get().timer = new Timer() {
            @Override
            public void schedule(TimerTask task, long delay, long period) {
                tick[0] = task;
            }
        };
        service.startCommand(0, 1);
        // The third tick only starts over, so the second file stays until the fourth.
        for (int colour : new int[]{NIGHT, SEA, SEA, NIGHT}) {
            // With a sum of 2, ticks 1 and 2 set night and sea, tick 3 resets the position and
            // sets nothing, and tick 4 sets night again.
            tick[0].run();
            assertEquals(Integer.valueOf(colour), wallpaperColour());
        }
        // A file gone from the folder only asks for the download; the wallpaper stays.
        new File(Environment.getExternalStorageDirectory(), "My Wallpapers/sea.jpg").delete();
        // The fifth tick would set sea, the second file, which was just deleted.
        tick[0].run();
        // The toast is posted to the main looper, so the looper must run before the latest toast
        // can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Download The Image First", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(NIGHT), wallpaperColour());
    }
}
