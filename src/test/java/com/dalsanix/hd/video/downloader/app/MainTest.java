/*
 * Exercises the main screen. Menu entries start their screens or store intents. Storage screens
 * wait for the permission result. Counted taps go through an interstitial. The update, notice and
 * offline states show their dialog or snackbar. Tests set Utility's static fields before calling
 * main() so the screen reads them while it starts. started() is used where the intent follows the
 * tap directly, and awaitStarted() where an interstitial comes first.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen: menu, dialogs, ad slots and top banner, Back. */
public class MainTest extends AppTest {
    /**
     * The app's store page; the share text, rate entry and update dialog are all compared with it.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.dalsanix.hd.video.downloader.app";
    static final String DEVELOPER = "https://play.google.com/store/apps/developer?id=SampleStudio";

    /** The main screen, storage permission granted before. */
    static MainActivity main() {
        // Granting first lets the storage screens open without a permission request.
        grantStorage();
        return open(MainActivity.class);
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void menuOpensEachScreenAndFiresEachIntent() {
        MainActivity main = main();
        // Paired by index with expected, so each entry must start the class at the same position.
        TextView[] screens = {main.txtVideoSearching, main.txtVideoGallery, main.txtVideoStatus, main.txtImageStatus, main.txtHelp};
        Class<?>[] expected = {SearchingActivity.class, GalleryActivity.class, WAVideoActivity.class, WAImageActivity.class, HelpsActivity.class};
        for (int i = 0; i < screens.length; i++) {
            screens[i].performClick();
            assertEquals(expected[i].getName(), screen(started()));
        }
        main.txtShareApp.performClick();
        // Share starts a chooser; the send intent inside carries share_desc, two newlines, then
        // the store link.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app().getString(R.string.share_desc) + "\n\n" + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
        main.txtRateUs.performClick();
        assertEquals(STORE, started().getDataString());
        main.txtMoreApp.performClick();
        assertEquals(DEVELOPER, started().getDataString());
    }

    @Test
    public void storageScreensWaitForThePermission() {
        // Opened without grantStorage, so storage entries must ask first.
        MainActivity main = open(MainActivity.class);
        // Drops intents started while opening, so the loop below sees only what the taps started.
        shadowOf(app()).clearNextStartedActivities();
        for (TextView entry : new TextView[]{main.txtVideoSearching, main.txtVideoGallery}) {
            entry.performClick();
            idle();
            ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
            assertEquals(Utility.MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE, request.requestCode);
            assertEquals(app().getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
            // No screen opens: a permission request is all that starts.
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                // Any started intent must be the permission request itself.
                assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
            }
        }
        // Granted: the screen asked for last opens, with the link the app was opened with.
        main.onRequestPermissionsResult(123, new String[]{"r"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(GalleryActivity.class.getName(), screen(started()));
        // Tapping search makes it the pending screen, and a second grant opens it.
        main.txtVideoSearching.performClick();
        shadowOf(app()).clearNextStartedActivities();
        main.onRequestPermissionsResult(123, new String[]{"r"}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(SearchingActivity.class.getName(), screen(started()));
        ShadowToast.reset();
        // A denial repeats the toast and starts nothing.
        main.onRequestPermissionsResult(123, new String[]{"r"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app().getString(R.string.info_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void countedTapsGoThroughTheInterstitialAndStillArrive() {
        // Both fields turn on the counted interstitial; the trailing numbers count taps from
        // main().
        Utility.is_full_ads_click_time = true;
        Utility.ad_type_full = "IronSource";
        MainActivity main = main();
        main.txtHelp.performClick(); // 1
        assertEquals(HelpsActivity.class.getName(), screen(started()));
        main.txtVideoStatus.performClick(); // 2: first_view
        // Tap 2 is first_view: a progress dialog shows and nothing has started yet.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The screen arrives after the ad step, and the progress dialog is then closed.
        assertEquals(WAVideoActivity.class.getName(), screen(awaitStarted()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        main.txtImageStatus.performClick(); // 3
        assertEquals(WAImageActivity.class.getName(), screen(started()));
        main.txtRateUs.performClick(); // 4
        assertEquals(STORE, started().getDataString());
        main.txtMoreApp.performClick(); // 5: last_view
        assertEquals(DEVELOPER, awaitStarted().getDataString());
        // After the last_view tap the counter is back at first_view.
        assertEquals(Utility.first_view, Utility.cnt_click);
    }

    private static Dialog shownDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void newerAppVersionShowsTheUpdateDialog() {
        // A numeric version of 99 triggers the update dialog, and it must be the only dialog
        // shown.
        Utility.app_version = "99";
        // The message is rendered as HTML, so the b tags vanish from the shown text.
        Utility.notice_message = "A <b>new</b> version";
        main();
        Dialog update = shownDialog();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("A new version", text(update, R.id.txt_desc));
        // Neither cancelable nor showing a cancel button, so OK is the only way on.
        assertFalse(shadowOf(update).isCancelable());
        assertFalse(shown(update.findViewById(R.id.txt_cancel)));
        update.findViewById(R.id.txt_ok).performClick();
        assertEquals(STORE, started().getDataString());

        ShadowDialog.reset();
        // With no message and a different share URL, the text asks to install the new app and OK
        // opens that URL. With the store URL, the text asks to update instead.
        Utility.notice_message = null;
        Utility.share_app_url = "http://other.app";
        main();
        update = shownDialog();
        assertTrue(text(update, R.id.txt_desc).startsWith("Please Install the new App"));
        update.findViewById(R.id.txt_ok).performClick();
        assertEquals("http://other.app", started().getDataString());

        ShadowDialog.reset();
        Utility.share_app_url = STORE;
        main();
        assertTrue(text(shownDialog(), R.id.txt_desc).startsWith("Please Update this App"));
    }

    @Test
    public void noticeDialogOpensItsLinkOrJustCloses() {
        Utility.app_version = "x"; // not a number: no update dialog
        Utility.notice_message = "Notice text";
        Utility.click_url = "http://click.example";
        main();
        Dialog notice = shownDialog();
        // The non-numeric version leaves the notice as the only dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("Notice text", text(notice, R.id.txt_desc));
        notice.findViewById(R.id.txt_ok).performClick();
        assertEquals("http://click.example", started().getDataString());
        // OK opens the link but leaves the notice open; only cancel closes it.
        assertTrue(notice.isShowing());
        assertTrue(shown(notice.findViewById(R.id.txt_cancel)));
        notice.findViewById(R.id.txt_cancel).performClick();
        assertFalse(notice.isShowing());

        // Without a click URL the cancel button is GONE and OK just closes the notice.
        Utility.click_url = null;
        main();
        notice = shownDialog();
        assertEquals(View.GONE, notice.findViewById(R.id.txt_cancel).getVisibility());
        notice.findViewById(R.id.txt_ok).performClick();
        assertFalse(notice.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheRedSnackbarWhoseRetryLoadsTheAds() {
        // Going offline before the screen opens makes it show the no-connection snackbar.
        offline();
        MainActivity main = main();
        idle();
        TextView message = main.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app().getString(R.string.no_internet_connection), message.getText().toString());
        // The second ad view stays hidden offline, and pressing RETRY after going online shows it.
        assertFalse(shown(main.lytAdView2));
        online();
        TextView retry = main.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals("RETRY", retry.getText().toString());
        retry.performClick();
        assertTrue(shown(main.lytAdView2));
    }
}
