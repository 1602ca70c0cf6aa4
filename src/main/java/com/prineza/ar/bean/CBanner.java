package com.prineza.ar.bean;

/**
 * A home banner. slideType 1: web page (url, title); 2: QR code value in url; 3: activity id in
 * url; 4: the AR model scene. imgUrl is the picture shown.
 */
public class CBanner {
    private int slideType;
    private String url;
    private String title;
    private String imgUrl;

    public int getSlideType() {
        return slideType;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
