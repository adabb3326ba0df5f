/*
 * Calls Utility's share, rate, more-apps, banner and interstitial helpers against a HelpsActivity
 * under Robolectric. The tests check which intents they start, which ad container they show and
 * how many loading dialogs appear. Each test starts from screen(), which zeroes the click counter
 * and the dialog record after the activity is up, so counting begins at call one. AppTest restores
 * Utility's public statics after each test, so the tests set ad types, urls and timings freely.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** Share, Rate, More Apps, banners and interstitials, on the help screen. */
public class AdsAndLinksTest extends AppTest {

    /**
     * The reset comes after open, so anything the screen's own start-up did to the counter or to
     * dialogs is not counted.
     */
    static HelpsActivity screen() {
        HelpsActivity help = open(HelpsActivity.class);
        Utility.cnt_click = 0;
        ShadowDialog.reset();
        return help;
    }

    @Test
    public void shareRateAndMoreAppsUseTheStoreOrTheConfiguredLinks() {
        HelpsActivity a = screen();
        // Before any urls are configured, share and rate both use the store link and more-apps
        // uses the developer link.
        Utility.ShareApp(a);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals(a.getString(R.string.share_desc) + "\n\n" + MainTest.STORE, share.getStringExtra(Intent.EXTRA_TEXT));
        Utility.RateUs(a);
        assertEquals(MainTest.STORE, started().getDataString());
        Utility.MoreApp(a);
        assertEquals(MainTest.DEVELOPER, started().getDataString());

        // Once configured, RateUs follows share_app_url, not a separate rate url.
        Utility.share_app_url = "http://share.example";
        Utility.more_app_url = "http://more.example";
        Utility.ShareApp(a);
        Intent shared = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.share_desc) + "\n\nhttp://share.example", shared.getStringExtra(Intent.EXTRA_TEXT));
        Utility.RateUs(a);
        assertEquals("http://share.example", started().getDataString());
        Utility.MoreApp(a);
        assertEquals("http://more.example", started().getDataString());

        // No app takes the link (http ones the app's own splash takes).
        shadowOf(app()).checkActivities(true);
        Utility.share_app_url = "market://details?id=x";
        Utility.more_app_url = "market://dev?id=y";
        // With unresolved starts now failing, a market: link that no app handles ends in a toast
        // rather than a started intent.
        Utility.RateUs(a);
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        Utility.MoreApp(a);
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns the visibility of containers 1, 2 and 3 in that order, after the helper has run for
     * the current ad_type_banner.
     */
    private static boolean[] banners(HelpsActivity a) {
        Utility.viewBannerAds(a, a.lytAdView1, a.lytAdView2, a.lytAdView3);
        return new boolean[]{shown(a.lytAdView1), shown(a.lytAdView2), shown(a.lytAdView3)};
    }

    @Test
    public void bannerTypeChoosesTheContainer() {
        HelpsActivity a = screen();
        Utility.ad_type_banner = "StartAppCover";
        // StartAppCover uses only container 1, and NO hides all three. PersonalAds with no image
        // url, and StartApp, both use container 2.
        assertEquals("[true, false, false]", java.util.Arrays.toString(banners(a)));
        Utility.ad_type_banner = "NO";
        assertEquals("[false, false, false]", java.util.Arrays.toString(banners(a)));
        Utility.ad_type_banner = "PersonalAds"; // without an image: the banner container
        assertEquals("[false, true, false]", java.util.Arrays.toString(banners(a)));
        Utility.ad_type_banner = "StartApp";
        assertEquals("[false, true, false]", java.util.Arrays.toString(banners(a)));
    }

    @Test
    public void personalBannerOpensItsLinkAndAlternatesImagesWhileItsScreenIsCurrent() throws Exception {
        try (WebServer web = new WebServer()) {
            byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
            web.page("/b1.png", 200, "image/png", png).page("/b2.png", 200, "image/png", png);
            Utility.ad_type_banner = "PersonalAds";
            // Both banner images are the app icon, served locally. The 500 ms animation time keeps
            // the waits short.
            Utility.img_url_banner = web.url("/b1.png");
            Utility.img_url_banner_2 = web.url("/b2.png");
            Utility.img_url_banner_click = "http://banner.click";
            Utility.banner_animation_time = 500;
            HelpsActivity a = screen();
            // With an image set, PersonalAds uses container 3, and opening the screen records it
            // as the current activity.
            assertTrue(shown(a.lytAdView3) && !shown(a.lytAdView1) && !shown(a.lytAdView2));
            assertEquals(HelpsActivity.class.getName(), Utility.current_activity);
            a.findViewById(R.id.img_banner).performClick();
            assertEquals("http://banner.click", started().getDataString());

            // The second image is fetched before the first flip: is_banner_change is still false
            // then, and turns true on a later tick.
            idleUntil(() -> web.requests.contains("/b2.png"));
            assertFalse(Utility.is_banner_change);
            idleUntil(() -> Utility.is_banner_change);
            assertTrue(Utility.is_banner_change);
            // Another screen takes the banner: this loop ends after its current flip.
            Utility.current_activity = GalleryActivity.class.getName();
            idleUntil(() -> !Utility.is_banner_change);
            // Once the flag has dropped back to false, five more seconds pass with no change,
            // which shows the loop stopped.
            boolean last = Utility.is_banner_change;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals(last, Utility.is_banner_change);
        }
    }

    /** Calls viewInterstitialAds n times; returns the loading dialogs that showed. */
    private static int interstitials(HelpsActivity a, int n) {
        // Each call starts from a clean dialog record, so only a dialog shown by that call is
        // counted.
        int dialogs = 0;
        for (int i = 0; i < n; i++) {
            ShadowDialog.reset();
            Utility.viewInterstitialAds(a);
            Dialog d = ShadowDialog.getLatestDialog();
            // Only an IronSource load shows a ProgressDialog; a call that shows no ad leaves none.
            if (d instanceof ProgressDialog && d.isShowing()) {
                dialogs++;
                // The dialog's cancelability follows is_dialog_cancel.
                assertEquals(Utility.is_dialog_cancel, shadowOf(d).isCancelable());
                idle(); // the load fails: the dialog goes and StartApp is asked instead
                assertFalse(d.isShowing());
            }
        }
        return dialogs;
    }

    @Test
    public void interstitialsShowOnFirstAndLastViewThenEveryThirdCall() {
        HelpsActivity a = screen();
        Utility.ad_type_full = "IronSource";
        assertEquals(1, interstitials(a, 2)); // call 2
        assertEquals(0, interstitials(a, 2));
        Utility.is_dialog_cancel = true;
        assertEquals(1, interstitials(a, 1)); // call 5
        assertEquals(Utility.first_view, Utility.cnt_click);
        assertEquals(1, interstitials(a, 3)); // call 8
    }

    @Test
    public void adNetworkFollowsAdTypeFull() {
        HelpsActivity a = screen();
        // With Both, is_full starts true. Eight calls show ads on calls 2, 5 and 8, alternating
        // networks and starting with IronSource, so only two of them show the IronSource dialog,
        // and is_full ends false.
        Utility.ad_type_full = "Both";
        assertTrue(Utility.is_full);
        assertEquals(2, interstitials(a, 8)); // IronSource, StartApp, IronSource
        assertFalse(Utility.is_full);
        Utility.cnt_click = 0;
        Utility.ad_type_full = "StartApp";
        // StartApp alone never shows the loading dialog, however many calls are made.
        assertEquals(0, interstitials(a, 8));
    }
}
