/*
 * Tests SearchingActivity, the in-app browser, opened from MainActivity's menu as a user would,
 * with a local WebServer serving /page and / in each test. The shadow WebView only records the
 * last url it was asked to load. So loaded() waits for that url to move off about:blank, then
 * loads about:blank again as a mark for the next step. The tests cover deep links handed on by the
 * splash, address and search handling in the field, the site shortcuts reached through the server
 * acting as an HTTP proxy, offline dialogs and the progress bar.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class BrowseTest extends AppTest {
    private WebServer web;

    @Before
    public void serve() throws Exception {
        // Storage permissions are granted up front, so every screen here opens as it would after
        // the user allowed them.
        grantStorage();
        web = new WebServer().page("/page", "text/html", "<html>page</html>").page("/", "text/html", "<html>site</html>");
    }

    @After
    public void stop() throws Exception {
        web.close();
        // eachShortcutLoadsItsSite sets these JVM-wide. Left in place, they would send later
        // tests' requests to a closed server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Opens the browser from the main menu, as a user does. */
    static SearchingActivity openBrowser(Intent mainIntent) {
        MainActivity main = open(MainActivity.class, mainIntent);
        main.txtVideoSearching.performClick();
        // Robolectric only records the started intent, so the browser is built from that intent by
        // hand.
        Intent next = awaitStarted();
        assertEquals(SearchingActivity.class.getName(), next.getComponent().getClassName());
        return open(SearchingActivity.class, next);
    }

    static SearchingActivity openBrowser() {
        SearchingActivity browser = openBrowser(new Intent(app(), MainActivity.class));
        // Puts the mark in place that loaded() waits to see replaced.
        webView(browser).loadUrl(BLANK);
        return browser;
    }

    static WebView webView(SearchingActivity a) {
        return a.findViewById(R.id.webView);
    }

    /** Waits for the browser to be asked to load a page, and returns its url. */
    static String loaded(SearchingActivity a) {
        // Relies on about:blank having been loaded before the action; openBrowser and each earlier
        // call here take care of that.
        idleUntil(() -> !BLANK.equals(String.valueOf(shadowOf(webView(a)).getLastLoadedUrl())));
        String url = shadowOf(webView(a)).getLastLoadedUrl();
        // A mark, so that the next load is told apart from this one.
        webView(a).loadUrl(BLANK);
        return url;
    }

    static final String BLANK = "about:blank";

    private static String typed(SearchingActivity a, String text, int action) {
        EditText edit = a.findViewById(R.id.edit_search);
        edit.setText(text);
        // Fires the keyboard action on the field, as pressing Go, Search, Done or Next would.
        edit.onEditorAction(action);
        return loaded(a);
    }

    @Test
    public void deepLinkIsLoadedInTheBrowser() throws Exception {
        String link = web.url("/page");
        // The config url points where nothing answers, so the splash goes on to Main with the deep
        // link in str_url.
        SplashActivity splash = splash(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app(), SplashActivity.class), "http://127.0.0.1:9/");
        Intent main = awaitStarted();
        assertEquals(link, main.getStringExtra("str_url"));
        assertTrue(splash.isFinishing());
        // Five more seconds with no second start shows that the splash opens Main only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("Main opens once", shadowOf(app()).getNextStartedActivity());
        SearchingActivity browser = openBrowser(main);
        idleUntil(() -> link.equals(shadowOf(webView(browser)).getLastLoadedUrl()));
        assertEquals(link, shadowOf(webView(browser)).getLastLoadedUrl());
        assertTrue(shown(webView(browser)));
    }

    @Test
    public void theStartUpPageGivesWayToAPassedAddress() {
        // Start-up page 1 with a home url would normally load /. The passed str_url must take its
        // place, and / must never be requested.
        app().getSharedPreferences("video_downloader_settings", 0).edit().putInt("settings_start_up_page", 1).putString("settings_home_page_url", web.url("/")).apply();
        String link = web.url("/page");
        SearchingActivity browser = openBrowser(new Intent(app(), MainActivity.class).putExtra("str_url", link));
        idleUntil(() -> web.requests.contains("/page"));
        // The pause gives a late home-page load time to arrive before the two checks below.
        PageTest.sleep(500);
        idle();
        assertEquals(link, shadowOf(webView(browser)).getLastLoadedUrl());
        assertFalse(web.requests.contains("/"));
    }

    @Test
    public void aBrowserOpenedOfflineWorksOnceTheNetworkReturns() {
        offline();
        // The activity is created with no network and only then gets one back.
        SearchingActivity a = open(SearchingActivity.class);
        online();
        a.findViewById(R.id.fab_download).performClick();
        idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(app().getString(R.string.notice), title == null ? null : title.getText().toString());
        // The WebViewClient is in place even though the screen started offline.
        assertNotNull(shadowOf(webView(a)).getWebViewClient());
    }

    @Test
    public void keysOtherThanBackReachTheListedSitesPage() {
        SearchingActivity a = openBrowser();
        EditText edit = a.findViewById(R.id.edit_search);
        edit.setText("https://www.google.com/search?q=cats");
        // The listener as the WebView hands it a key that the page leaves unhandled.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView(a), "mListenerInfo"), "mOnKeyListener");
        // The listener returns false for a plain key. The typed text stays as it is and nothing is
        // loaded.
        assertFalse(keys.onKey(webView(a), KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals("https://www.google.com/search?q=cats", edit.getText().toString());
        assertEquals(BLANK, shadowOf(webView(a)).getLastLoadedUrl());
    }

    @Test
    public void addressOrWordsLoadThePageOrTheSearch() {
        SearchingActivity a = openBrowser();
        assertEquals(web.url("/page"), typed(a, web.url("/page"), EditorInfo.IME_ACTION_GO));
        assertTrue(shown(webView(a)));
        // The run of two spaces becomes a single plus: "cute  cats" turns into q=cute+cats.
        assertEquals("https://google.com/search?q=cute+cats", typed(a, "cute  cats", EditorInfo.IME_ACTION_SEARCH));
        // A 404 and its https retry both fail: the search of what was typed.
        assertEquals("https://google.com/search?q=" + web.url("/missing"), typed(a, web.url("/missing"), EditorInfo.IME_ACTION_DONE));
        // A port with no listener also fails, so it falls back to searching for the address as
        // typed.
        assertEquals("https://google.com/search?q=http://127.0.0.1:1/x", typed(a, "http://127.0.0.1:1/x", EditorInfo.IME_ACTION_NEXT));
    }

    @Test
    public void searchAndRefreshImagesSubmitTheField() {
        SearchingActivity a = openBrowser();
        ((EditText) a.findViewById(R.id.edit_search)).setText(web.url("/page"));
        a.findViewById(R.id.img_search).performClick();
        assertEquals(web.url("/page"), loaded(a));
        a.findViewById(R.id.img_refresh).performClick();
        assertEquals(web.url("/page"), loaded(a));
    }

    @Test
    public void eachShortcutLoadsItsSite() {
        // The sites are served by the local server, reached as a proxy.
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Each shortcut asks for a plain http site, which the JVM sends to this server as a proxy
        // request.
        System.setProperty("http.proxyPort", String.valueOf(web.port()));
        SearchingActivity a = openBrowser();
        int[] ids = {R.id.lyt_google, R.id.lyt_facebook, R.id.lyt_instagram, R.id.lyt_vimeo, R.id.lyt_daily_motion, R.id.lyt_live_leak};
        String[] sites = {"google.com", "facebook.com", "instagram.com", "vimeo.com", "dailymotion.com", "liveleak.com"};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            assertEquals("http://" + sites[i], loaded(a));
        }
    }

    @Test
    public void offlineShowsTheNoInternetDialog() {
        SearchingActivity a = openBrowser();
        offline();
        for (int id : new int[]{R.id.img_search, R.id.img_refresh, R.id.lyt_google, R.id.lyt_facebook, R.id.lyt_instagram, R.id.lyt_vimeo, R.id.lyt_daily_motion, R.id.lyt_live_leak}) {
            // Cleared per button, so the check sees only the dialog that this click raised.
            ShadowAlertDialog.reset();
            a.findViewById(id).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("No Internet connection.", shadowOf(dialog).getTitle());
        }
        idle();
        // No button loaded anything while offline; the mark is still the last url.
        assertEquals(BLANK, shadowOf(webView(a)).getLastLoadedUrl());
    }

    @Test
    public void progressBarFollowsTheLoad() {
        SearchingActivity a = openBrowser();
        ProgressBar bar = a.findViewById(R.id.progress_bar);
        // The chrome client is called directly with progress values. At 40 the bar shows that
        // value, and at 100 it is gone.
        shadowOf(webView(a)).getWebChromeClient().onProgressChanged(webView(a), 40);
        assertTrue(shown(bar));
        assertEquals(40, bar.getProgress());
        shadowOf(webView(a)).getWebChromeClient().onProgressChanged(webView(a), 100);
        assertEquals(View.GONE, bar.getVisibility());
    }
}
