package com.prineza.ar.bean;

/**
 * The media a scanned code plays: the video if videoUrl is set, else the image with its music.
 */
public class ArAct {
    private String aId;
    private String videoUrl;
    private String imageUrl;
    private String musicUrl;

    public String getaId() {
        return aId;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }
}
