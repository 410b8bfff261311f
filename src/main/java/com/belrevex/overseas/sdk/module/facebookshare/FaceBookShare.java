/*
 * Collects what to share: andPhotos appends to a list that starts empty and is never null, while
 * url and uri stay null until set and are returned as stored.
 */
package com.belrevex.overseas.sdk.module.facebookshare;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * What to share on Facebook: photos, a link or a video.
 */
public class FaceBookShare {
    private List<Bitmap> photos = new ArrayList<>();
    private String url;
    private Uri uri;

    public void andPhotos(Bitmap photo) {
        photos.add(photo);
    }

    public List<Bitmap> getPhotos() {
        return photos;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Uri getUri() {
        return uri;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }
}
