/*
 * Checks the video gallery opened from the main menu. It lists mp4 files newest first, taps open
 * the player, and a not-found text shows when there are no files. The row menu shares through the
 * FileProvider or deletes. files() stamps each file a second after the previous one, so creation
 * order fixes the expected order. row() waits until the adapter has bound a position before its
 * views are read.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import org.junit.Test;

import java.io.File;
import java.util.List;

public class GalleryTest extends FilesTest {

    @Test
    public void listsMp4FilesNewestFirstAndOpensThePlayer() throws Exception {
        // Only the all-lower and all-upper extensions are expected: notes.txt and the mixed-case
        // clip.Mp4 are not listed. new.MP4 is made last, so it is first.
        files(Utility.folder_path, "old.mp4", "notes.txt", "clip.Mp4", "new.MP4");
        GalleryActivity gallery = fromMain(R.id.txt_video_gallery, GalleryActivity.class);
        RecyclerView list = gallery.recyclerView;
        row(list, 0);
        assertEquals(List.of(Utility.folder_path + "/new.MP4", Utility.folder_path + "/old.mp4"), gallery.recyclerViewAdapter.dataList);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertFalse(shown(gallery.txtDataNotFound));

        // fromMain zeroed Utility.cnt_click, so this is the first counted tap and the player
        // starts at once.
        row(list, 1).itemView.findViewById(R.id.img_video_thumb).performClick(); // tap 1
        Intent play = started();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the whole path list plus the tapped index as a string.
        assertEquals(gallery.video_path, play.getStringArrayListExtra("video_path"));
        assertEquals("1", play.getStringExtra("position"));
        row(list, 0).itemView.findViewById(R.id.img_video_thumb).performClick(); // tap 2: the interstitial first
        // awaitStarted waits out the interstitial; the player then starts at position 0.
        assertEquals("0", awaitStarted().getStringExtra("position"));
    }

    @Test
    public void withoutFilesTheNotFoundTextShows() {
        GalleryActivity gallery = fromMain(R.id.txt_video_gallery, GalleryActivity.class);
        // The adapter is set even with no files, so waiting for it means the empty state has been
        // applied.
        idleUntil(() -> gallery.recyclerViewAdapter != null);
        assertTrue(shown(gallery.txtDataNotFound));
        assertFalse(shown(gallery.recyclerView));
    }

    @Test
    public void rowMenuSharesOrDeletesThroughTheFileProvider() throws Exception {
        files(Utility.folder_path, "a.mp4", "b.mp4");
        GalleryActivity gallery = fromMain(R.id.txt_video_gallery, GalleryActivity.class);
        PopupMenu popup = menu(gallery.recyclerView, 0);
        assertTrue(visible(popup, R.id.action_share) && visible(popup, R.id.action_delete));
        assertFalse(visible(popup, R.id.action_download));
        pick(popup, R.id.action_share);
        // Row 0 is b.mp4, the newer file; the shared URI must resolve to that display name.
        assertShares(started(), "b.mp4");

        // Delete asks first; confirm presses the dialog's positive button.
        pick(menu(gallery.recyclerView, 0), R.id.action_delete);
        confirm();
        assertFalse(new File(Utility.folder_path, "b.mp4").exists());
        assertEquals(List.of(Utility.folder_path + "/a.mp4"), gallery.recyclerViewAdapter.dataList);
        // After the delete, row 0 opens a.mp4, so the player's list follows the updated data.
        row(gallery.recyclerView, 0).itemView.findViewById(R.id.img_video_thumb).performClick();
        assertEquals(Utility.folder_path + "/a.mp4", tapped(awaitStarted(), "video_path"));

        // A file already gone leaves the list as it is.
        new File(Utility.folder_path, "a.mp4").delete();
        pick(menu(gallery.recyclerView, 0), R.id.action_delete);
        confirm();
        // Confirming a delete of an already missing file keeps its row.
        assertEquals(1, gallery.recyclerViewAdapter.getItemCount());
    }
}
