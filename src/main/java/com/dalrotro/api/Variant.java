/*
 * One encoding of a video or GIF: address, MIME type and bitrate. The post screen lists no row for
 * the playlist variant in the tests, yet lists both GIF variants, including the one without
 * bitrate.
 */
package com.dalrotro.api;

import java.io.Serializable;

/**
 * One encoding of a video or GIF. bitrate reads 0 when the API gives none.
 */
public class Variant implements Serializable {

    private long bitrate;

    private String url;

    private String content_type;

    public long getBitrate() {
        return bitrate;
    }

    public void setBitrate(long bitrate) {
        this.bitrate = bitrate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }

}
