/*
 * Holds one image as the server gives it. The constructor reads all six fields as strings and the
 * getters only return them, so the object does not change after it is made.
 */
package com.cyletor.wallpaperapp.ModelClasses;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image of a category. Counts are kept as text, since TextView.setText(int) would read a
 * number as a resource id. status is "1" when the user likes the image, else "0".
 */
public class DetailModel {
    private String id, name, image_url, likes, downloads, status;

    /**
     * Reads an image as the server's "image" and "likes" answers give it.
     */
    public DetailModel(JSONObject image) throws JSONException {
        // getString throws JSONException for a missing key, so one incomplete row ends the
        // listener's loop and is caught in ServerRequest, leaving the adapter untold.
        this.id = image.getString("id");
        this.name = image.getString("name");
        this.image_url = image.getString("image_url");
        this.likes = image.getString("likes");
        this.downloads = image.getString("downloads");
        this.status = image.getString("status");
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getLikes() {
        return likes;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getStatus() {
        return status;
    }
}
