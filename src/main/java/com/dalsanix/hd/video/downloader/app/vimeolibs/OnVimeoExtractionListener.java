/*
 * VimeoExtractor posts exactly one of these per fetch, on the main thread.
 */
package com.dalsanix.hd.video.downloader.app.vimeolibs;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
