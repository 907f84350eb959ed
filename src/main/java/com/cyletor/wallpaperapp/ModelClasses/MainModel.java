/*
 * One category as read from the server's JSON. MainFragment shows its name and image, and hands
 * its id on to DetailFragment.
 */
package com.cyletor.wallpaperapp.ModelClasses;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category: its id, name and the URL of its first image.
 */
public class MainModel {
    private String id, name, image_url;

    /**
     * Reads a category as the server's "categories" answer gives it.
     */
    public MainModel(JSONObject category) throws JSONException {
        // A missing key throws JSONException, which ends the whole answer's parsing in
        // ServerRequest's catch.
        this.id = category.getString("id");
        this.name = category.getString("name");
        this.image_url = category.getString("image_url");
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
}
