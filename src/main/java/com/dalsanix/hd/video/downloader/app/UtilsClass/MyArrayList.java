package com.dalsanix.hd.video.downloader.app.UtilsClass;

import com.dalsanix.hd.video.downloader.app.RowModelClass.URLVideoSize;

import java.util.ArrayList;

public class MyArrayList {

    /**
     * True when the list already holds a link with the same url, whatever its label.
     */
    public static boolean CheckExist(ArrayList<URLVideoSize> list, URLVideoSize item) {
        for (URLVideoSize urlVideoSize : list) {
            if (urlVideoSize.getUrl().equals(item.getUrl())) {
                return true;
            }
        }
        return false;
    }
}
