package com.cyletor.wallpaperapp.Utilities;

/**
 * Holds the server endpoints used by this application
 */
public class Config {
    /**
     * Endpoints are built by plain concatenation, so both prefixes must keep their trailing slash.
     * The system property "wallpaper.api.host" points the host at another server, such as the
     * API stand-in in stubs/.
     */
    private static final String HOST_URL = System.getProperty("wallpaper.api.host", "https://www.wallpaper-api.example/");
    private static final String HOST_FOLDER = "wallpaper/api/";
    public static final String CATEGORIES_URL = HOST_URL + HOST_FOLDER + "categories";
    public static final String USER_URL = HOST_URL + HOST_FOLDER + "user";
    public static final String LIKES_URL = HOST_URL + HOST_FOLDER + "likes";
    public static final String LIKEPLUS_URL = HOST_URL + HOST_FOLDER + "likesplus";
    public static final String IMAGEDETAIL_URL =  HOST_URL + HOST_FOLDER +"image";
    public static final String DOWNLOADPLUS_URL =  HOST_URL + HOST_FOLDER +"downloadsplus";


}
