package com.cyletor.wallpaperapp.ModelClasses;

/**
 * A category: its id, name and the URL of its first image.
 */
public class MainModel {
    private String id, name, image_url;

    public MainModel(String id, String name, String image_url) {
        this.id = id;
        this.name = name;
        this.image_url = image_url;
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
