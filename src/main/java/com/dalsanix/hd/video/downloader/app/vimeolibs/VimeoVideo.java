/*
 * Reads the player config JSON at request.files.progressive into a map from quality label to
 * stream url, keeping the array's order. A missing key or a wrong type throws JSONException from
 * the org.json getters, and an empty array is rejected too, so every constructed VimeoVideo has at
 * least one stream.
 */
package com.dalsanix.hd.video.downloader.app.vimeolibs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A Vimeo video read from its player config: the progressive streams by quality label.
 */
public class VimeoVideo {
    private final Map<String, String> streams = new LinkedHashMap<>();

    public VimeoVideo(String json) throws JSONException {
        JSONArray progressive = new JSONObject(json).getJSONObject("request").getJSONObject("files").getJSONArray("progressive");
        for (int i = 0; i < progressive.length(); i++) {
            JSONObject stream = progressive.getJSONObject(i);
            // A repeated quality label replaces the earlier url but keeps its first position, as
            // LinkedHashMap does on re-put.
            streams.put(stream.getString("quality"), stream.getString("url"));
        }
        if (streams.isEmpty()) {
            throw new JSONException("No streams in the player config");
        }
    }

    /**
     * The map itself is handed out, so a caller's changes show up here.
     */
    public Map<String, String> getStreams() {
        return streams;
    }
}
