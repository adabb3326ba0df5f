/*
 * Drives a browser screen's page callbacks and checks which video links end up in
 * browser.listVideos. Ordinary pages have their resources probed over the test server. Sites with
 * their own extractor get their page or config JSON served locally instead. Each test starts a
 * page with onPageStarted or doUpdateVisitedHistory, waits with idleUntil until the list reaches
 * the expected size, then compares size labels and URLs.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalsanix.hd.video.downloader.app.RowModelClass.URLVideoSize;
import com.dalsanix.hd.video.downloader.app.vimeolibs.VimeoExtractor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DetectTest extends PageTest {

    /**
     * Keeps list order, so the assertions check both the labels and how entries are ordered.
     */
    List<String> labels() {
        List<String> labels = new ArrayList<>();
        for (URLVideoSize v : browser.listVideos) {
            labels.add(v.getSize());
        }
        return labels;
    }

    @Test
    public void videoResourcesOfTwoTenthsMegabyteOrMoreAreListedOnce() {
        client.onPageStarted(webView, web.url("/page.html"), null);
        resource("/big.mp4");
        // Waits until big.mp4 is listed, so the repeat fed next meets an existing entry.
        idleUntil(() -> browser.listVideos.size() == 1);
        resource("/big.mp4");
        resource("/small.mp4");
        resource("/page.html");
        // The repeat adds nothing, and small.mp4 and the HTML page stay out. The served big.mp4 is
        // 1,100,000 bytes (see DownloadTest): 1,100,000 / 1,048,576 ≈ 1.05, shown as 1.0 MB.
        assertEquals(List.of("1.0 MB"), labels());
        assertEquals(web.url("/big.mp4"), browser.listVideos.get(0).getUrl());
        // A new page drops the previous page's links.
        client.onPageStarted(webView, web.url("/other.html"), null);
        assertTrue(browser.listVideos.isEmpty());
    }

    @Test
    public void pagesOfSitesWithTheirOwnExtractorAreNotProbed() {
        // On an ordinary page the resource fed after each of these would be probed, as the first
        // test shows.
        for (String page : new String[]{"https://www.youtube.com/watch?v=1", "https://www.dailymotion.com/video/x7", "https://vimeo.com/76979871"}) {
            client.onPageStarted(webView, page, null);
            client.onLoadResource(webView, web.url("/big.mp4"));
        }
        // Gives any probe time to reach the server, so an empty request log means none was
        // started.
        sleep(500);
        assertTrue(web.requests.isEmpty());
        assertTrue(browser.listVideos.isEmpty());
    }

    @Test
    public void dailymotionPageListsItsQualities() {
        // Both %s take the quality, so 720 yields an m3u8 and an mp4 entry both named 720.
        String stream = "[{\"type\":\"application/x-mpegURL\",\"url\":\"http://m/%s.m3u8\"},{\"type\":\"video/mp4\",\"url\":\"http://v/%s.mp4\"}]";
        StringBuilder qualities = new StringBuilder("\"qualities\":{\"auto\":[{\"url\":\"a\"}]");
        // 380 is missing: only it is skipped.
        for (String q : new String[]{"1080", "720", "480", "360"}) {
            qualities.append(",\"").append(q).append("\":").append(String.format(stream, q, q));
        }
        web.page("/video/x7", "text/html", "<script>var config = {\"metadata\":{" + qualities + "}]}};</script>");
        client.doUpdateVisitedHistory(webView, "http://www.dailymotion.com:" + web.port() + "/video/x7", false);
        idleUntil(() -> browser.listVideos.size() == 4);
        // Smallest first, each labelled with its number and a p; the listed URL is the mp4 entry,
        // not the m3u8.
        assertEquals(List.of("360p", "480p", "720p", "1080p"), labels());
        assertEquals("http://v/360.mp4", browser.listVideos.get(0).getUrl());
    }

    @Test
    public void vimeoPageListsItsStreamsBestFirst() {
        // Sets a field on the shared instance, so it stays set for later getInstance users; %s
        // takes the video id from the page path.
        VimeoExtractor.getInstance().configUrl = web.url("/video/%s/config");
        StringBuilder progressive = new StringBuilder();
        // Served out of order so the assertion below checks a sort, not the served order.
        for (String q : new String[]{"360p", "1080p", "540p", "720p"}) {
            progressive.append(progressive.length() == 0 ? "" : ",").append("{\"quality\":\"").append(q).append("\",\"url\":\"http://v/").append(q).append(".mp4\"}");
        }
        web.page("/video/76979871/config", "application/json", "{\"request\":{\"files\":{\"progressive\":[" + progressive + "]}}}");
        client.doUpdateVisitedHistory(webView, "https://vimeo.com/76979871", false);
        idleUntil(() -> browser.listVideos.size() == 4);
        assertEquals(List.of("1080p", "720p", "540p", "360p"), labels());
        assertEquals("http://v/1080p.mp4", browser.listVideos.get(0).getUrl());

        // A video whose config is not served: the extractor fails and nothing is listed.
        client.doUpdateVisitedHistory(webView, "https://vimeo.com/channels/staffpicks/555", false);
        // The config request for video 555, the last path segment, shows extraction started; the
        // wait and idle then let the failure finish before the list is read.
        idleUntil(() -> web.requests.contains("/video/555/config"));
        sleep(300);
        idle();
        assertTrue(browser.listVideos.isEmpty());
    }
}
