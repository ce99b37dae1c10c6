/*
 * Top level of one post's JSON: its text, its author and extended_entities, whose media array the
 * tests fill with media objects. A post lacking the user, the text or the user's name makes the
 * app show an error dialog and close.
 */
package com.dalrotro.api;

import java.io.Serializable;

/**
 * One post as the post API returns it; only the members the app reads.
 */
public class GetPostResult implements Serializable {

    private String full_text;

    private User user;

    private ExtendedEntities extended_entities;

    public String getFull_text() {
        return full_text;
    }

    public void setFull_text(String full_text) {
        this.full_text = full_text;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public ExtendedEntities getExtended_entities() {
        return extended_entities;
    }

    public void setExtended_entities(ExtendedEntities extended_entities) {
        this.extended_entities = extended_entities;
    }

}
