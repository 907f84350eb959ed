package com.cyletor.wallpaperapp.ModelClasses;

/**
 * An image the user likes. The server gives it the same fields as a category's image.
 */
public class LikedImagesModel extends DetailModel {

    public LikedImagesModel(String id, String name, String image_url, String likes, String downloads, String status) {
        super(id, name, image_url, likes, downloads, status);
    }
}
