/*
 * Background service that cycles the device wallpaper through downloaded images. onStartCommand
 * reads a count and a file-name list from the intent and schedules a repeating timer task. On each
 * tick, that task applies the image at index prev from the My Wallpapers folder and advances prev,
 * resetting it to 0 once it reaches sum. If writing the wallpaper fails, it records the
 * auto-wallpaper status as off and stops itself. onDestroy cancels the timer and records the same
 * off status.
 */
package com.cyletor.wallpaperapp.Services;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.cyletor.wallpaperapp.Utilities.SharedPreferencesOperations;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class AutoChangerWallpaper extends Service {
    Timer timer;
    /**
     * Timer delays are in milliseconds: the first change runs 50 s after start, then one runs
     * every 250 s.
     */
    int initialdelay = 50000;
    int interval = 250000;
    WallpaperManager wallpaperManager;
    int sum;
    /**
     * Index of the next file to apply; only the timer task changes it.
     */
    int prev = 0;
    ArrayList<String> file_name_list;

    Drawable drawable;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.timer = new Timer();
        wallpaperManager = WallpaperManager.getInstance(this);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // sum is how many list entries are cycled through; it must not exceed the list size, or
        // get(prev) throws.
        this.sum = intent.getExtras().getInt("sum");
        this.file_name_list = intent.getStringArrayListExtra("files_name");


        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Trace with sum 3: ticks apply indexes 0, 1 and 2, the fourth tick only resets
                // prev, and the fifth applies index 0 again.
                if (sum != prev) {
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    String folderPath = externalStorageDirectory.toString();
                    String newPath = folderPath + "/My Wallpapers/";

                    File file = new File(newPath, file_name_list.get(prev));
                    if (!file.exists()) {
                        // The timer thread has no looper, so the toast is shown on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AutoChangerWallpaper.this, "Please Download The Image First", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // prev is left unchanged, so the next tick retries the same file.
                        return;
                    }
                    BitmapFactory.Options myOptions = new BitmapFactory.Options();
                    Bitmap mBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), myOptions);
                    try {
                        wallpaperManager.setBitmap(mBitmap);
                        // prev advances only after the wallpaper was set.
                        prev = prev + 1;
                    } catch (IOException e) {
                        e.printStackTrace();
                        SharedPreferencesOperations sharedPreferencesOperations = new SharedPreferencesOperations();
                        // The status is saved as off before stopping, so the stored flag matches
                        // the stopped service; stopSelf leads to onDestroy, which also cancels the
                        // timer.
                        sharedPreferencesOperations.setAutoWallpaperStatus(AutoChangerWallpaper.this, false);
                        stopSelf();
                    }
                } else {
                    prev = 0;
                }
            }
        }, initialdelay, interval);
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT asks the system to restart the service if it is killed, with the
        // same intent, so "sum" and "files_name" are there again.
        return Service.START_REDELIVER_INTENT;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops all further ticks, though a tick already running finishes.
        timer.cancel();
        SharedPreferencesOperations sharedPreferencesOperations = new SharedPreferencesOperations();
        sharedPreferencesOperations.setAutoWallpaperStatus(this,false);
    }

}
