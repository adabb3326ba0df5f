package com.dalsanix.hd.video.downloader.app;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsanix.hd.video.downloader.app.vimeolibs.VimeoExtractor;

import org.junit.After;
import org.junit.Before;


/**
 * A browser opened from the main menu, whose web clients the tests drive as the WebView drives
 * them; the pages are served locally.
 */
public abstract class PageTest extends AppTest {
    WebServer web;
    SearchingActivity browser;
    WebView webView;
    WebViewClient client;
    private String vimeoConfig;

    @Before
    public void openBrowser() throws Exception {
        grantStorage();
        web = new WebServer()
                .page("/big.mp4", 200, "video/mp4", new byte[1_100_000])
                .page("/big2.mp4", 200, "video/mp4", new byte[2_200_000])
                .page("/small.mp4", 200, "video/mp4", new byte[150_000])
                .page("/page.html", "text/html", "<html></html>");
        browser = BrowseTest.openBrowser();
        webView = BrowseTest.webView(browser);
        client = shadowOf(webView).getWebViewClient();
        vimeoConfig = VimeoExtractor.getInstance().configUrl;
    }

    @After
    public void stop() throws Exception {
        web.close();
        VimeoExtractor.getInstance().configUrl = vimeoConfig;
    }

    /** Loads a resource of the current page and waits until the app has probed it. */
    void resource(String path) {
        int before = web.requests.size();
        client.onLoadResource(webView, web.url(path));
        idleUntil(() -> web.requests.size() > before);
        sleep(300);
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
