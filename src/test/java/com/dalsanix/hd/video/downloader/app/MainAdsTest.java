/*
 * Covers the main screen's three ad slots, its top banner and Back. All of these are driven by
 * Utility's static fields, set before each MainTest.main() call. Since the fields are static,
 * values set by one case carry into the next unless overwritten. The banner tests serve the app
 * icon from a local WebServer. The Back tests check the rate dialog's ad part for each native
 * type, and the cases where Back just finishes.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/** The main screen's ad slots and top banner, and Back. */
public class MainAdsTest extends AppTest {

    /** Each case: slot value, native image url, then frame, cover, mrec, image shown. */
    @Test
    public void eachSlotFollowsItsValue() {
        // A three-value row means a hidden frame, so its part columns are never read. PersonalAds
        // with no image URL hides the frame, an empty value hides it as NO does, and an unknown
        // value shows the mrec.
        Object[][] cases = {
                {"PersonalAds", "http://127.0.0.1:1/n.png", true, false, false, true},
                {"PersonalAds", null, false},
                {"StartAppCover", null, true, true, false, false},
                {"NO", null, false},
                {"Other", null, true, false, true, false},
                {"", null, false},
        };
        for (Object[] c : cases) {
            // All three slots take the same value, so each case checks them alike.
            Utility.main_native_1 = Utility.main_native_2 = Utility.main_native_3 = (String) c[0];
            Utility.img_url_native = (String) c[1];
            MainActivity main = MainTest.main();
            FrameLayout[] frames = {main.frmAds_1, main.frmAds_2, main.frmAds_3};
            View[][] parts = {{main.startAppCover_1, main.startAppMrec_1, main.imgNative_1},
                    {main.startAppCover_2, main.startAppMrec_2, main.imgNative_2}, {main.startAppCover_3, main.startAppMrec_3, main.imgNative_3}};
            for (int n = 0; n < 3; n++) {
                assertEquals(c[0] + " slot " + n, c[2], shown(frames[n]));
                // The condition stops the part checks when the frame is hidden.
                for (int p = 0; (boolean) c[2] && p < 3; p++) {
                    assertEquals(c[0] + " slot " + n + " part " + p, c[3 + p], shown(parts[n][p]));
                }
            }
        }
        // Only slot 2 is set; slots 1 and 3 keep the last case's empty value. Tapping the native
        // image opens img_url_native_click.
        Utility.main_native_2 = "PersonalAds";
        Utility.img_url_native = "http://127.0.0.1:1/n.png";
        Utility.img_url_native_click = "http://native.click";
        MainTest.main().imgNative_2.performClick();
        assertEquals("http://native.click", started().getDataString());
    }

    @Test
    public void topBannerOpensItsLinkAndFlipsToTheSecondImage() throws Exception {
        try (WebServer web = new WebServer()) {
            // The app's own icon is served for both paths so that real image bytes load.
            byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
            web.page("/top1.png", 200, "image/png", png).page("/top2.png", 200, "image/png", png);
            Utility.img_top_banner = web.url("/top1.png");
            Utility.img_top_banner_2 = web.url("/top2.png");
            Utility.img_top_banner_click = "http://top.click";
            // A short animation time so the flip to the second image happens within the wait.
            Utility.banner_animation_time = 500;
            MainActivity main = MainTest.main();
            assertTrue(shown(main.imgNative));
            idleUntil(() -> web.requests.contains("/top1.png"));
            main.imgNative.performClick();
            assertEquals("http://top.click", started().getDataString());
            // The tap sets is_banner_change, and it is false again by the time the second image is
            // requested.
            assertTrue(Utility.is_banner_change);
            idleUntil(() -> web.requests.contains("/top2.png"));
            assertFalse(Utility.is_banner_change);
        }
        Utility.img_top_banner = null;
        // With no banner URL the image view is GONE.
        assertEquals(View.GONE, MainTest.main().imgNative.getVisibility());
    }

    @Test
    public void aClosedMainScreenStopsFlippingTheTopBanner() throws Exception {
        try (WebServer web = new WebServer()) {
            Utility.img_top_banner = web.url("/top1.png");
            Utility.img_top_banner_2 = web.url("/top2.png");
            Utility.banner_animation_time = 500;
            grantStorage();
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            // Runs main-thread tasks one at a time, at most 10,000, until rotationX leaves 0,
            // which means a flip is under way.
            for (int i = 0; i < 10_000 && main.get().imgNative.getRotationX() == 0f; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask(); // up to the middle of a flip
            }
            main.pause().stop().destroy(); // as a rotation or Back does
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // no image is loaded into it
            // top2.png is never requested, so the destroyed screen did not go on to the second
            // image.
            assertFalse(web.requests.contains("/top2.png"));
        }
    }

    private static Dialog back(MainActivity main) {
        // Reset first so that a Back showing no dialog returns null rather than an older dialog.
        ShadowDialog.reset();
        main.onBackPressed();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backShowsTheRateDialogWithTheAdSlotOfItsType() {
        Utility.is_rate_dialog_type = "Ad_Dialog";
        Utility.img_url_native = "http://127.0.0.1:1/n.png";
        String[] types = {"PersonalAds", "StartAppCover", "NO", "Other"};
        // Rows follow types; the columns are cover, mrec and native image. PersonalAds shows the
        // image, StartAppCover the cover, NO nothing, and Other the mrec.
        boolean[][] shownParts = {{false, false, true}, {true, false, false}, {false, false, false}, {false, true, false}};
        for (int t = 0; t < types.length; t++) {
            Utility.ad_type_native = types[t];
            Dialog dialog = back(MainTest.main());
            assertTrue(dialog.isShowing());
            int[] ids = {R.id.startAppCover, R.id.startAppMrec, R.id.img_native};
            for (int p = 0; p < 3; p++) {
                assertEquals(types[t] + " part " + p, shownParts[t][p], shown(dialog.findViewById(ids[p])));
            }
        }
        Utility.is_rate_dialog_type = "Only_Dialog";
        MainActivity main = MainTest.main();
        Dialog dialog = back(main);
        for (int id : new int[]{R.id.startAppCover, R.id.startAppMrec, R.id.img_native}) {
            assertFalse(shown(dialog.findViewById(id)));
        }
        dialog.findViewById(R.id.img_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, started().getAction());
        dialog.findViewById(R.id.img_rate).performClick();
        assertEquals(MainTest.STORE, started().getDataString());
        // Set so exit can be seen to clear it to null.
        Utility.response = "{}";
        dialog.findViewById(R.id.img_exit).performClick();
        assertTrue(main.isFinishing());
        assertNull(Utility.response);
    }

    @Test
    public void backWithoutTheRateDialogLeaves() {
        // Both types finish the screen without a dialog, but only NO clears response.
        for (String type : new String[]{"NO", "Other"}) {
            Utility.is_rate_dialog_type = type;
            Utility.response = "{}";
            MainActivity main = MainTest.main();
            assertNull(back(main));
            assertTrue(main.isFinishing());
            assertEquals(type.equals("NO") ? null : "{}", Utility.response);
        }
    }
}
