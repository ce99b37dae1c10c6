package com.dalrotro.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Extended Entities expand the media information provided through the entities object
 */
public class ExtendedEntities implements Serializable {

    /**
     * Null until setMedia runs; the list is kept by reference, not copied.
     */
    private ArrayList<ExtendedMediaElement> media;

    public ArrayList<ExtendedMediaElement> getMedia() {
        return media;
    }

    public void setMedia(ArrayList<ExtendedMediaElement> media) {
        this.media = media;
    }

}
