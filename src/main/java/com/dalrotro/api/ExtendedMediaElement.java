/*
 * One media item of a post, with field names matching the JSON keys the tests serve. It holds the
 * kind, the picture address, the uploaded size, the sizes per rendition, video encodings and extra
 * media details, each reachable through a plain getter and setter.
 */
package com.dalrotro.api;

import java.io.Serializable;

/**
 * One photo, video or GIF of a post.
 */
public class ExtendedMediaElement implements Serializable {

    /**
     * The tests' JSON uses photo, video and animated_gif here, and the post screen picks a row
     * icon from it.
     */
    private String type;

    private String media_url_https;

    private OriginalInfo original_info;

    private SizeObj sizes;

    /**
     * The tests' photos carry no video_info; their videos and GIFs list their variants under it.
     */
    private VideoInfo video_info;

    private AdditionalMediaInfo additional_media_info;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMedia_url_https() {
        return media_url_https;
    }

    public void setMedia_url_https(String media_url_https) {
        this.media_url_https = media_url_https;
    }

    public OriginalInfo getOriginal_info() {
        return original_info;
    }

    public void setOriginal_info(OriginalInfo original_info) {
        this.original_info = original_info;
    }

    public SizeObj getSizes() {
        return sizes;
    }

    public void setSizes(SizeObj sizes) {
        this.sizes = sizes;
    }

    public VideoInfo getVideo_info() {
        return video_info;
    }

    public void setVideo_info(VideoInfo video_info) {
        this.video_info = video_info;
    }

    public AdditionalMediaInfo getAdditional_media_info() {
        return additional_media_info;
    }

    public void setAdditional_media_info(AdditionalMediaInfo additional_media_info) {
        this.additional_media_info = additional_media_info;
    }

}
