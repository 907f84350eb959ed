/*
 * Gives the liked images their own type while reading and exposing exactly DetailModel's fields,
 * so a list of them passes wherever DetailModel images are taken.
 */
package com.cyletor.wallpaperapp.ModelClasses;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An image the user likes. The server gives it the same fields as a category's image.
 */
public class LikedImagesModel extends DetailModel {

    public LikedImagesModel(JSONObject image) throws JSONException {
        super(image);
    }
}
