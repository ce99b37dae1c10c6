/*
 * Serializable holder of one rendition's width w and height h in pixels and its resize string, set
 * and read only through its accessors, with no checks of its own.
 */
package com.dalrotro.api;

import java.io.Serializable;

/**
 * One rendition's size in pixels and how it was resized.
 */
public class ChildSizeObj implements Serializable {

    private int w;

    private int h;

    private String resize;

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getResize() {
        return resize;
    }

    public void setResize(String resize) {
        this.resize = resize;
    }

}
