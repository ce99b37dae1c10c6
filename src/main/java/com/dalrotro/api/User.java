/*
 * The author's display name and profile picture address; the post screen shows both, and a user
 * without a name gets an error dialog.
 */
package com.dalrotro.api;

import java.io.Serializable;

/**
 * The post's author.
 */
public class User implements Serializable {

    private String name;

    private String profile_image_url_https;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile_image_url_https() {
        return profile_image_url_https;
    }

    public void setProfile_image_url_https(String profile_image_url_https) {
        this.profile_image_url_https = profile_image_url_https;
    }

}
