/*
 * Tests the browser screen's download button and the background download task. With nothing
 * listed, the button shows a notice. With one link, it asks and then queues a request with the
 * system DownloadManager. With several links, a picker leads to a one-link dialog whose negative
 * button opens the video in a viewer. pageWithVideos builds the listing that those dialogs read,
 * and tapDownload returns whichever dialog the button showed last. NotificationAsync is also run
 * directly against the test server to check the written file, its name on repeat downloads, the
 * notification text and the toast.
 */
package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dalsanix.hd.video.downloader.app.UtilsClass.NotificationAsync;
import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Map;

public class DownloadTest extends PageTest {

    /**
     * Runs queued main-thread work after the click so the dialog exists before it is read back as
     * the latest one.
     */
    private AlertDialog tapDownload() {
        browser.findViewById(R.id.fab_download).performClick();
        idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Feeds each path as a resource and waits until the list has grown by one before the next, so
     * listing order follows argument order. The returned page title plus " - " prefixes every
     * dialog entry.
     */
    private String pageWithVideos(String... paths) {
        client.onPageStarted(webView, "http://127.0.0.1:1/page.html", null);
        for (int i = 0; i < paths.length; i++) {
            // A fresh final copy per round, since the lambda needs an effectively final value.
            int listed = i + 1;
            resource(paths[i]);
            idleUntil(() -> browser.listVideos.size() == listed);
        }
        assertEquals(paths.length, browser.listVideos.size());
        return webView.getTitle() + " - ";
    }

    @Test
    public void withoutLinksTheNoticeShows() {
        AlertDialog dialog = tapDownload();
        assertEquals(app().getString(R.string.notice), text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(app().getString(R.string.tv_notice), text(dialog, android.R.id.message));
    }

    @Test
    public void oneLinkIsQueuedWithTheDownloadManager() {
        // The shadow keeps requests in a static map, so it is reset to make this test's request
        // the only one.
        ShadowDownloadManager.reset();
        String title = pageWithVideos("/big.mp4?t=1"); // the query is no part of the file name
        AlertDialog dialog = tapDownload();
        assertEquals(app().getString(R.string.ask_download), text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(title + "1.0 MB", text(dialog, android.R.id.message));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        DownloadManager dm = (DownloadManager) app().getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // The request map and the request's URI field are read by reflection, since nothing public
        // exposes them.
        Map<Long, DownloadManager.Request> queued = ReflectionHelpers.getStaticField(ShadowDownloadManager.class, "requestMap");
        DownloadManager.Request request = queued.values().iterator().next();
        // The queued URI keeps the ?t=1 query, while the title and destination use only big.mp4.
        assertEquals(web.url("/big.mp4?t=1"), ReflectionHelpers.getField(request, "mUri").toString());
        assertEquals("Download big.mp4", shadowOf(request).getTitle().toString());
        assertEquals("Download big.mp4", shadowOf(request).getDescription().toString());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(Utility.folder_path + "/big.mp4"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, shadowOf(request).getNotificationVisibility());
    }

    @Test
    public void severalLinksOpenThePickerThenOpenSendsTheVideo() {
        String title = pageWithVideos("/big.mp4", "/big2.mp4");
        AlertDialog picker = tapDownload();
        assertEquals(app().getString(R.string.pick_video), text(picker, androidx.appcompat.R.id.alertTitle));
        ListView list = findList(picker);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(title + "2.0 MB", list.getAdapter().getItem(1));
        // Index 1 is big2.mp4, labelled 2.0 MB. Choosing it closes the picker and shows a dialog
        // for that one link.
        list.performItemClick(null, 1, 1);
        idle();
        assertFalse(picker.isShowing());

        AlertDialog one = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(title + "2.0 MB", text(one, android.R.id.message));
        one.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Intent open = awaitStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(web.url("/big2.mp4"), open.getDataString());
        assertEquals("video/*", open.getType());
    }

    /**
     * The picker's ListView is the first child of the dialog's custom frame.
     */
    private static ListView findList(AlertDialog dialog) {
        return (ListView) ((android.view.ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
    }

    /**
     * Uses notification id 201 and the title "My clip?", whose ? is dropped from the file name,
     * giving My clip.mp4. Runs on the thread pool and returns only once the task reports FINISHED.
     */
    private NotificationAsync download(String path) {
        Utility.folder_path = Environment.getExternalStorageDirectory() + "/VideoDownload";
        NotificationAsync task = new NotificationAsync(browser, 201, "My clip?", web.url(path));
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task;
    }

    private static String notificationText() {
        Notification n = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(201);
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void downloadTaskWritesTheServedBytesAndNotifies() {
        NotificationAsync task = download("/big.mp4");
        File file = new File(Utility.folder_path, "My clip.mp4");
        assertEquals(file.getPath(), task.pathVideo);
        // 1,100,000 bytes is what the server sends for big.mp4, so the whole body was written.
        assertEquals(1_100_000, file.length());
        assertEquals(app().getString(R.string.download_success), notificationText());
        assertEquals(file.getPath(), ShadowToast.getTextOfLatestToast());
        // The next download of the same title gets a new file.
        assertEquals(new File(Utility.folder_path, "My clip (1).mp4").getPath(), download("/big.mp4").pathVideo);
    }

    @Test
    public void failedDownloadNotifiesAndDeletesThePartialFile() {
        NotificationAsync task = download("/missing.mp4");
        assertEquals(app().getString(R.string.download_failure), notificationText());
        assertEquals(app().getString(R.string.download_failure), ShadowToast.getTextOfLatestToast());
        // pathVideo is set even when the download fails, so the missing file shows the partial one
        // was removed.
        assertFalse(new File(task.pathVideo).exists());
    }
}
