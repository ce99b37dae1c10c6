/*
 * Serializable holder for video details: an aspect ratio kept as a list of integers, a duration in
 * milliseconds, and a list of Variant entries.
 */
package com.dalrotro.api;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoInfo implements Serializable {

    private ArrayList<Integer> aspect_ratio;

    /**
     * Being a primitive long, this reads 0 rather than null when never set.
     */
    private long duration_millis;

    private ArrayList<Variant> variants;

    public ArrayList<Integer> getAspect_ratio() {
        return aspect_ratio;
    }

    public void setAspect_ratio(ArrayList<Integer> aspect_ratio) {
        this.aspect_ratio = aspect_ratio;
    }

    public long getDuration_millis ()
    {
        return duration_millis;
    }

    public void setDuration_millis (long duration_millis)
    {
        this.duration_millis = duration_millis;
    }

    /**
     * Returns the stored list itself, so changes made through it alter this object.
     */
    public ArrayList<Variant> getVariants() { return variants; }

    public void setVariants(ArrayList<Variant> variants) {
        this.variants = variants;
    }


}
