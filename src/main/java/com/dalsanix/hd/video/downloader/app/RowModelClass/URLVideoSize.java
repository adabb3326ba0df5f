package com.dalsanix.hd.video.downloader.app.RowModelClass;

/**
 * A video link found on a page, with its size label ("5.0 MB") or quality label ("720p").
 */
public class URLVideoSize {
    private String url;
    private String size;

    public URLVideoSize(String url, String size) {
        this.url = url;
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public String getSize() {
        return size;
    }
}
