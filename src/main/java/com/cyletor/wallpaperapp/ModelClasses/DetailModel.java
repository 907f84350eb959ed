package com.cyletor.wallpaperapp.ModelClasses;

/**
 * An image of a category. Counts are kept as text, since TextView.setText(int) would read a
 * number as a resource id. status is "1" when the user likes the image, else "0".
 */
public class DetailModel {
    private String id, name, image_url, likes, downloads, status;

    public DetailModel(String id, String name, String image_url, String likes, String downloads, String status) {
        this.id = id;
        this.name = name;
        this.image_url = image_url;
        this.likes = likes;
        this.downloads = downloads;
        this.status = status;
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
