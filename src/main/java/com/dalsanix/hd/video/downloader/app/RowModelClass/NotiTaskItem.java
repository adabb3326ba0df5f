/*
 * Holds a NotificationAsync download task together with an int id in one mutable row object, so
 * callers can keep or swap either value after construction.
 */
package com.dalsanix.hd.video.downloader.app.RowModelClass;

import com.dalsanix.hd.video.downloader.app.UtilsClass.NotificationAsync;

public class NotiTaskItem {
    private NotificationAsync async;
    private int id;

    public NotiTaskItem(NotificationAsync async, int id) {
        this.async = async;
        this.id = id;
    }

    public NotificationAsync getAsync() {
        return async;
    }

    public int getId() {
        return id;
    }

    public void setAsync(NotificationAsync async) {
        this.async = async;
    }

    public void setId(int id) {
        this.id = id;
    }
}
