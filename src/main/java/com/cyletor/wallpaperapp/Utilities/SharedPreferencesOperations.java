/*
 * Stores and reads the user id and the auto-wallpaper on/off flag in the private preferences file
 * "MISC". Each call looks the file up afresh, so any instance of this class sees the same values.
 */
package com.cyletor.wallpaperapp.Utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesOperations {
    /**
     * this class holds all methods regarding shared preferences
     **/
    public void setUserId(Context context, String userid) {
        SharedPreferences.Editor sharedPreferencesConfig = context.getSharedPreferences("MISC",
                Context.MODE_PRIVATE).edit();
        sharedPreferencesConfig.putString("USER_ID", userid);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        sharedPreferencesConfig.apply();

    }

    public String getUserId(Context context) {
        SharedPreferences sharedPreferencesConfig = context.getSharedPreferences("MISC",
                Context.MODE_PRIVATE);
        // Returns an empty string when no id has been saved.
        return sharedPreferencesConfig.getString("USER_ID", "");
    }

    public void setAutoWallpaperStatus(Context context, Boolean status) {
        SharedPreferences.Editor sharedPreferencesConfig = context.getSharedPreferences("MISC",
                Context.MODE_PRIVATE).edit();
        sharedPreferencesConfig.putBoolean("WALLPAPER_STATUS", status);
        sharedPreferencesConfig.apply();

    }


    public Boolean getAutoWallpaperStatus(Context context) {
        SharedPreferences sharedPreferencesConfig = context.getSharedPreferences("MISC",
                Context.MODE_PRIVATE);
        // Defaults to false, so the auto changer counts as off until it is enabled.
        return sharedPreferencesConfig.getBoolean("WALLPAPER_STATUS", false);
    }
}
