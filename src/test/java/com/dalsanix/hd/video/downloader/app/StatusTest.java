/*
 * Tests the WA video and image status screens. Each screen has a ViewPager with two tabs: Status
 * lists the status folder and Saved lists the saved folder. Every test writes mixed file types
 * into both folders, then asserts which paths a tab's adapter holds. This shows each screen
 * filters by its own media type, matches suffixes whatever their case, and puts the newest first.
 * Row popups offer share and download on Status, and share and delete on Saved. Downloads copy
 * into the saved folder, a second download is refused, and a failed one leaves no file behind.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** WA Video Status and WA Image Status. */
public class StatusTest extends FilesTest {

    /**
     * Reads the list from the fragment's view, so the tab's view must already exist.
     */
    static RecyclerView list(Fragment tab) {
        return tab.getView().findViewById(R.id.my_recycler_view);
    }

    @Test
    public void bothTabsOfEachScreenListAgainAfterARotation() throws Exception {
        // Both folders hold one video and one image, so each tab's single-entry list proves that
        // each screen keeps only its own type after being recreated.
        files(Utility.folder_status_path, "s.mp4", "a.jpg");
        files(Utility.folder_saved_path, "v.mp4", "i.png");
        // The activities are built directly rather than through the main menu, so storage is
        // granted here first.
        grantStorage();
        WAVideoActivity video = Robolectric.buildActivity(WAVideoActivity.class).setup().recreate().get();
        row(list(video.getFragment_Status(0)), 0);
        assertEquals(List.of(Utility.folder_status_path + "/s.mp4"), video.getFragment_Status(0).recyclerViewAdapter.dataList);
        video.mViewPagerStatus.setCurrentItem(1);
        row(list(video.getFragment_Status(1)), 0);
        assertEquals(List.of(Utility.folder_saved_path + "/v.mp4"), video.getFragment_Status(1).recyclerViewAdapter.dataList);

        WAImageActivity image = Robolectric.buildActivity(WAImageActivity.class).setup().recreate().get();
        row(list(image.getFragment_Status(0)), 0);
        assertEquals(List.of(Utility.folder_status_path + "/a.jpg"), image.getFragment_Status(0).recyclerViewAdapter.dataList);
        image.mViewPagerStatus.setCurrentItem(1);
        row(list(image.getFragment_Status(1)), 0);
        assertEquals(List.of(Utility.folder_saved_path + "/i.png"), image.getFragment_Status(1).recyclerViewAdapter.dataList);
    }

    @Test
    public void videoStatusesAreSavedSharedAndDeleted() throws Exception {
        files(Utility.folder_status_path, "s1.mp4", "note.txt", "s2.MP4");
        files(Utility.folder_saved_path, "kept.mov", "image.jpg");
        WAVideoActivity screen = fromMain(R.id.txt_wa_video_status, WAVideoActivity.class);
        // Exactly two pages, and the second is titled "Saved".
        assertEquals(2, screen.mViewPagerStatus.getAdapter().getCount());
        assertEquals("Saved", screen.mViewPagerStatus.getAdapter().getPageTitle(1));

        // Tab Status: newest first; share and download, no delete.
        RecyclerView status = list(screen.getFragment_Status(0));
        // The popup is opened before dataList is read: note.txt is left out, and s2.MP4 is listed
        // despite its upper-case suffix.
        PopupMenu popup = menu(status, 0);
        assertEquals(List.of(Utility.folder_status_path + "/s2.MP4", Utility.folder_status_path + "/s1.mp4"), screen.getFragment_Status(0).recyclerViewAdapter.dataList);
        assertTrue(visible(popup, R.id.action_share) && visible(popup, R.id.action_download));
        assertFalse(visible(popup, R.id.action_delete));
        // The download copies the file into the saved folder under its own name.
        pick(popup, R.id.action_download);
        assertTrue(new File(Utility.folder_saved_path, "s2.MP4").exists());
        assertEquals("Video saved successfully in your storage.", ShadowToast.getTextOfLatestToast());
        // Downloading the same row again is refused with a toast.
        pick(menu(status, 0), R.id.action_download);
        assertEquals("File already saved", ShadowToast.getTextOfLatestToast());
        // Row 1 is s1.mp4, so the started share intent must carry that file.
        pick(menu(status, 1), R.id.action_share);
        assertShares(started(), "s1.mp4");
        // A status gone before its download: said so, and nothing is left to block a retry.
        new File(Utility.folder_status_path, "s1.mp4").delete();
        // The source file was deleted just before, so the copy fails and must leave no file in the
        // saved folder.
        pick(menu(status, 1), R.id.action_download);
        assertEquals("Video could not be saved.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Utility.folder_saved_path, "s1.mp4").exists());
        // A thumbnail tap opens the player with the row's position passed as the String "1".
        row(status, 1).itemView.findViewById(R.id.img_video_thumb).performClick();
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("1", play.getStringExtra("position"));

        // Tab Saved: the video files; share and delete, no download.
        screen.mViewPagerStatus.setCurrentItem(1);
        // The saved folder now holds kept.mov, image.jpg and the copied s2.MP4, and two of these
        // three are listed.
        RecyclerView saved = list(screen.getFragment_Status(1));
        popup = menu(saved, 0);
        assertEquals(2, saved.getAdapter().getItemCount());
        assertTrue(visible(popup, R.id.action_share) && visible(popup, R.id.action_delete));
        assertFalse(visible(popup, R.id.action_download));
        // The path is read before the delete, because the list shrinks afterwards.
        String first = screen.getFragment_Status(1).recyclerViewAdapter.dataList.get(0);
        pick(popup, R.id.action_delete);
        // The delete takes effect only after the dialog is confirmed; then the file is gone and
        // the count drops from 2 to 1.
        confirm();
        assertFalse(new File(first).exists());
        assertEquals(1, saved.getAdapter().getItemCount());
        row(saved, 0).itemView.findViewById(R.id.img_video_thumb).performClick();
        // After the delete, row 0 must open the path that is now first in the adapter.
        assertEquals(screen.getFragment_Status(1).recyclerViewAdapter.dataList.get(0), tapped(awaitStarted(), "video_path"));
    }

    @Test
    public void imageStatusesAreSavedAndOpenTheViewer() throws Exception {
        // clip.mp4 is left out of the image screen, and b.PNG is listed despite its upper-case
        // suffix.
        files(Utility.folder_status_path, "a.jpg", "clip.mp4", "b.PNG");
        files(Utility.folder_saved_path, "old.png", "clip.mp4");
        WAImageActivity screen = fromMain(R.id.txt_wa_image_status, WAImageActivity.class);
        RecyclerView status = list(screen.getFragment_Status(0));
        PopupMenu popup = menu(status, 0);
        assertEquals(List.of(Utility.folder_status_path + "/b.PNG", Utility.folder_status_path + "/a.jpg"), screen.getFragment_Status(0).recyclerViewAdapter.dataList);
        assertFalse(visible(popup, R.id.action_delete));
        pick(popup, R.id.action_download);
        // b.PNG is row 0, being newest, so it is the file copied.
        assertTrue(new File(Utility.folder_saved_path, "b.PNG").exists());
        assertEquals("Image saved successfully in your storage.", ShadowToast.getTextOfLatestToast());
        pick(menu(status, 0), R.id.action_download);
        assertEquals("File already saved", ShadowToast.getTextOfLatestToast());
        pick(menu(status, 1), R.id.action_share);
        assertShares(started(), "a.jpg");
        // As in the video test, a status removed before its download gives a failure toast and no
        // copy.
        new File(Utility.folder_status_path, "a.jpg").delete();
        pick(menu(status, 1), R.id.action_download);
        assertEquals("Image could not be saved.", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Utility.folder_saved_path, "a.jpg").exists());

        row(status, 1).itemView.findViewById(R.id.img_video_thumb).performClick();
        Intent view = started();
        assertEquals(ImageGalleryActivity.class.getName(), view.getComponent().getClassName());
        // The viewer receives the fragment's whole image_path list, not just the tapped file,
        // along with the position "1".
        assertEquals(screen.getFragment_Status(0).image_path, view.getStringArrayListExtra("image_path"));
        assertEquals("1", view.getStringExtra("position"));

        ViewPager pager = screen.mViewPagerStatus;
        pager.setCurrentItem(1);
        RecyclerView saved = list(screen.getFragment_Status(1));
        popup = menu(saved, 0);
        assertEquals(2, saved.getAdapter().getItemCount()); // old.png and the copy
        assertFalse(visible(popup, R.id.action_download));
        assertTrue(visible(popup, R.id.action_delete));
        // Row 0 is the newest entry, the copied b.PNG, so after it is deleted old.png moves to row
        // 0.
        pick(popup, R.id.action_delete);
        confirm();
        row(saved, 0).itemView.findViewById(R.id.img_video_thumb).performClick();
        assertEquals(Utility.folder_saved_path + "/old.png", tapped(awaitStarted(), "image_path"));
    }
}
