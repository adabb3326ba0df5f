/*
 * Tests the full-screen image viewer and the help screen. viewer() opens ImageGalleryActivity on
 * three saved PNGs at a position given as a String. The first test swipes between pages, pinches
 * with synthetic two-finger events on the visible TouchImageView until its image matrix scales up,
 * and closes the viewer. The offline tests check that ad containers stay hidden and that a toast
 * or a snackbar with a retry appears. The help tests check its title, its ad, the interstitial
 * counter and the up button.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalsanix.hd.video.downloader.app.UtilsClass.TouchImageView;
import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The image viewer and the help screen. */
public class ViewerAndHelpTest extends FilesTest {

    private ImageGalleryActivity viewer(String position) throws Exception {
        // files() creates the names, and each one is then overwritten with the app's icon PNG so
        // that every path holds a real image the viewer can decode.
        files(Utility.folder_saved_path, "a.png", "b.png", "c.png");
        ArrayList<String> paths = new ArrayList<>();
        for (String name : List.of("a.png", "b.png", "c.png")) {
            Files.copy(Paths.get("src/main/res/drawable/app_icon.png"), Paths.get(Utility.folder_saved_path, name), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            paths.add(Utility.folder_saved_path + "/" + name);
        }
        return open(ImageGalleryActivity.class, new Intent(app(), ImageGalleryActivity.class)
                .putStringArrayListExtra("image_path", paths).putExtra("position", position));
    }

    /**
     * Builds one event from flat x, y pairs, with one pointer per pair and pointer ids 0, 1, and
     * so on. For example, four values give two pointers. An odd trailing value is ignored, and the
     * down time is always 0.
     */
    private static MotionEvent touch(int action, long time, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void viewerSwipesZoomsAndCloses() throws Exception {
        ImageGalleryActivity viewer = viewer("1");
        TextView title = viewer.findViewById(R.id.txt_title);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("b.png", title.getText().toString());
        pager.setCurrentItem(2);
        assertEquals("c.png", title.getText().toString());

        TouchImageView image = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Of the pager's child views, the page whose left edge equals the scroll offset is the
            // one on screen, here item 2.
            if (pager.getAdapter().isViewFromObject(page, page) && page.getLeft() == pager.getScrollX()) {
                image = page.findViewById(R.id.large_img);
            }
        }
        long t = 0;
        // A second finger goes down with pointer index 1 encoded in the action's index bits.
        int pointer2Down = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, t, 100, 100));
        image.dispatchTouchEvent(touch(pointer2Down, t += 10, 100, 100, 120, 120));
        // Each move spreads the fingers 8 px further apart on each axis, ending at (20,20) and
        // (200,200). The distance between them grows from about 28 px to about 255 px, roughly
        // ninefold, while the assert asks only for a scale above 1.2.
        for (int step = 1; step <= 10; step++) {
            image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, t += 20, 100 - 8 * step, 100 - 8 * step, 120 + 8 * step, 120 + 8 * step));
        }
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        assertTrue("zoomed in: " + values[Matrix.MSCALE_X], values[Matrix.MSCALE_X] > 1.2f);

        viewer.findViewById(R.id.img_back).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void viewerOfflineHidesTheFirstTwoAdContainers() throws Exception {
        // The banner type is a static field, set before the viewer opens.
        Utility.ad_type_banner = "StartAppCover";
        offline();
        ImageGalleryActivity viewer = viewer("0");
        assertEquals("a.png", ((TextView) viewer.findViewById(R.id.txt_title)).getText().toString());
        // Offline, ad containers 1 and 2 stay hidden and a no-internet toast is shown.
        assertFalse(shown(viewer.lytAdView1) || shown(viewer.lytAdView2));
        assertEquals(app().getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpShowsItsTitleAndAdsAndUpCloses() {
        HelpsActivity help = fromMain(R.id.txt_help, HelpsActivity.class);
        assertEquals(app().getString(R.string.help), help.getSupportActionBar().getTitle());
        assertTrue(shown(help.lytAdView2));
        // The static counter is reset, so opening help once more must raise it to exactly 1.
        Utility.cnt_click = 0;
        help = open(HelpsActivity.class);
        assertEquals(1, Utility.cnt_click); // the interstitial is counted
        // The home item must be handled, returning true, and must finish the screen.
        assertTrue(help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(help.isFinishing());
    }

    @Test
    public void helpOfflineShowsTheSnackbarWhoseRetryLoadsTheBanner() {
        offline();
        HelpsActivity help = open(HelpsActivity.class);
        // idle() lets the snackbar appear before its text is read.
        idle();
        TextView message = help.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(app().getString(R.string.no_internet_connection), message.getText().toString());
        assertFalse(shown(help.lytAdView2));
        // Going back online alone does not show the banner; only the snackbar's retry action loads
        // it.
        online();
        help.coordinatorLayout.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(shown(help.lytAdView2));
    }
}
