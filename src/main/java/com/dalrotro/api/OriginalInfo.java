/*
 * Width and height in pixels as uploaded; photo and GIF rows on the post screen show them, as
 * 1200x800 or 480x270 in the tests.
 */
package com.dalrotro.api;

import java.io.Serializable;

/**
 * The media's size in pixels as uploaded.
 */
public class OriginalInfo implements Serializable {

    private int width;

    private int height;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

}
