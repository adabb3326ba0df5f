/*
 * Runs each fetch on a fresh thread: it pulls the numeric id out of the page url, requests that
 * id's player config, reads the whole body into memory as UTF-8 and lets VimeoVideo parse it. Any
 * exception on that path, whether no id, a non-200 status, an I/O error or bad JSON, ends in
 * onFailure. Both outcomes go through a Handler on the main looper, so listeners can touch views
 * directly.
 */
package com.dalsanix.hd.video.downloader.app.vimeolibs;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the streams of a Vimeo page: takes the video id from the page url, fetches that video's
 * player config off the main thread and reports the result on the main thread.
 */
public class VimeoExtractor {

    private static VimeoExtractor mInstance;
    /**
     * Player config address; %s is the video id.
     */
    public String configUrl = "https://player.vimeo.com/video/%s/config";

    public static synchronized VimeoExtractor getInstance() {
        if (mInstance == null) {
            mInstance = new VimeoExtractor();
        }
        return mInstance;
    }

    public void fetchVideoWithURL(final String videoUrl, final String referrer, final OnVimeoExtractionListener listener) {
        // The Handler is tied to the main looper, not to the calling thread, so callbacks reach
        // the main thread whatever thread calls this.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                // The optional group is greedy, so the id is the run of digits after the last
                // slash that is followed by digits. For example, "vimeo.com/channels/staff/123456"
                // gives 123456, and "vimeo.com/789" gives 789.
                Matcher m = Pattern.compile("vimeo\\.com/(?:.*/)?(\\d+)").matcher(videoUrl);
                if (!m.find()) {
                    throw new IllegalArgumentException("No video id in " + videoUrl);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(String.format(configUrl, m.group(1))).openConnection();
                if (referrer != null) {
                    connection.setRequestProperty("Referer", referrer);
                }
                // Any status other than 200 is turned into an exception here, before the body is
                // read.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
                // Parsing happens on the background thread, so a malformed config is caught below
                // as well.
                VimeoVideo video = new VimeoVideo(body.toString("UTF-8"));
                handler.post(() -> listener.onSuccess(video));
            } catch (Exception e) {
                handler.post(() -> listener.onFailure(e));
            }
        }).start();
    }
}
