/*
 * Launches SplashActivity from the launcher against a local ConfigServer. It checks how the JSON
 * reply is copied into Utility's statics, stored in the DataDetails preferences and reused by
 * later launches according to is_call_api. Each launch waits until Main has been started, so the
 * config has been handled by then. The tests also cover a failed request, a non-numeric number in
 * the reply and an offline start.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import configserver.ConfigServer;

import org.junit.Test;

import java.time.Duration;

public class ConfigTest extends AppTest {

    /**
     * Holds every key the splash reads. The empty main_native_2 and ad_type_full check that the
     * defaults are kept. banner_animation_time, first_view and last_view arrive as numeric
     * strings.
     */
    static final String FULL = "{\"app_version\":\"1\",\"notice_msg\":\"Hello\",\"btn_name\":\"Go\",\"click_url\":\"http://c\","
            + "\"share_app_url\":\"http://s\",\"more_app_url\":\"http://m\",\"is_view_more_apps\":\"true\",\"news_headline\":\"N\","
            + "\"no_of_columns\":\"2\",\"main_native_1\":\"PersonalAds\",\"main_native_2\":\"\",\"main_native_3\":\"StartAppCover\","
            + "\"ad_type_full\":\"\",\"ad_type_banner\":\"NO\",\"ad_type_native\":\"StartAppCover\",\"is_full_ads_click_time\":\"true\","
            + "\"is_video_player_time_open\":\"true\",\"is_dialog_cancel\":\"true\",\"is_rate_dialog_type\":\"Only_Dialog\","
            + "\"img_top_banner\":\"http://t1\",\"img_top_banner_2\":\"http://t2\",\"img_top_banner_click\":\"http://tc\","
            + "\"img_url_native\":\"http://n\",\"img_url_banner\":\"http://b1\",\"img_url_banner_2\":\"http://b2\","
            + "\"img_url_native_click\":\"http://nc\",\"img_url_banner_click\":\"http://bc\",\"banner_animation_time\":\"3000\","
            + "\"is_change_anim\":\"true\",\"first_view\":\"3\",\"last_view\":\"6\",\"is_call_api\":\"EVERY_WEEK\"}";

    static SharedPreferences prefs() {
        return app().getSharedPreferences("DataDetails", Context.MODE_PRIVATE);
    }

    /** A launch from the launcher with the config server at url; returns the splash once Main is started. */
    static SplashActivity launch(String url) {
        SplashActivity splash = splash(launcherIntent(), url);
        // Fails the test unless the next started activity is Main.
        Intent next = awaitStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return splash;
    }

    @Test
    public void configIsPostedAppliedAndCachedForTheWeek() throws Exception {
        try (ConfigServer server = new ConfigServer(FULL)) {
            SplashActivity splash = launch(server.url());
            // The splash sends the same token both as a request parameter and as a header.
            assertEquals("2", server.tokenParam);
            assertEquals("2", server.tokenHeader);
            assertEquals("1", Utility.app_version);
            assertEquals("Hello", Utility.notice_message);
            assertEquals("http://s", Utility.share_app_url);
            assertEquals("http://m", Utility.more_app_url);
            assertEquals("PersonalAds", Utility.main_native_1);
            assertEquals("StartAppCover", Utility.main_native_2); // empty key: default kept
            assertEquals("StartApp", Utility.ad_type_full); // empty key: default kept
            assertEquals("NO", Utility.ad_type_banner);
            assertTrue(Utility.is_full_ads_click_time && Utility.is_video_player_time_open && Utility.is_dialog_cancel && Utility.is_change_anim);
            assertEquals("Only_Dialog", Utility.is_rate_dialog_type);
            assertEquals("http://t2", Utility.img_top_banner_2);
            assertEquals("http://bc", Utility.img_url_banner_click);
            assertEquals(3000, Utility.banner_animation_time);
            assertEquals(3, Utility.first_view);
            assertEquals(6, Utility.last_view);
            // Under EVERY_WEEK the raw reply and the splash's week number are stored, and
            // current_day is left empty.
            assertEquals(FULL, prefs().getString("response", null));
            assertEquals(String.valueOf(splash.week_no), prefs().getString("week_no", null));
            assertEquals("", prefs().getString("current_day", null));

            // A launch in the same week applies the cached reply without a request.
            Utility.app_version = null;
            launch(server.url());
            assertEquals(1, server.requests);
            assertEquals("1", Utility.app_version);
        }
    }

    @Test
    public void everyDayCachesTheWeekdayAndOtherValuesFetchEachLaunch() throws Exception {
        try (ConfigServer other = new ConfigServer("{\"is_call_api\":\"NEVER\"}");
             ConfigServer daily = new ConfigServer("{\"app_version\":\"7\",\"is_call_api\":\"EVERY_DAY\"}")) {
            launch(other.url());
            // NEVER stores no week and no day, so the second launch asks the server again, which
            // makes two requests.
            assertEquals("", prefs().getString("week_no", null));
            assertEquals("", prefs().getString("current_day", null));
            launch(other.url());
            assertEquals(2, other.requests);

            SplashActivity splash = launch(daily.url());
            // EVERY_DAY stores the weekday instead. A second launch on the same day is served from
            // the cache: still one request, and app_version is back to 7.
            assertEquals(splash.current_day, prefs().getString("current_day", null));
            assertEquals("", prefs().getString("week_no", null));
            Utility.app_version = null;
            launch(daily.url());
            assertEquals(1, daily.requests);
            assertEquals("7", Utility.app_version);
        }
    }

    @Test
    public void nonNumericNumberStopsTheApplyAndCachesNothing() throws Exception {
        // Only banner_animation_time turns non-numeric. Values read before it, such as
        // img_url_banner_click, are applied; the ones after it, is_change_anim and first_view,
        // keep their defaults; and the reply is not stored.
        try (ConfigServer server = new ConfigServer(FULL.replace("\"3000\"", "\"soon\""))) {
            launch(server.url());
            assertEquals("http://bc", Utility.img_url_banner_click);
            assertFalse(Utility.is_change_anim);
            assertEquals(2, Utility.first_view);
            assertNull(prefs().getString("response", null));
        }
    }

    @Test
    public void failedRequestOpensMainOnTheDefaults() {
        // Nothing answers at this address. Main still opens, with app_version unset and
        // ad_type_banner at StartApp.
        launch("http://127.0.0.1:9/");
        assertNull(Utility.app_version);
        assertEquals("StartApp", Utility.ad_type_banner);
    }

    @Test
    public void offlineMainOpensAfterFourSeconds() {
        offline();
        splash(launcherIntent(), "http://127.0.0.1:9/");
        // At 3.9 s nothing has started yet; 0.2 s later Main has, so the offline wait is about
        // four seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3900));
        assertNull(shadowOf(app()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
