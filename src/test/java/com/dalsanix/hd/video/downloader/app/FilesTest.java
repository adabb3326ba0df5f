package com.dalsanix.hd.video.downloader.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.widget.PopupMenu;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Screens of files: the folders Utility names lie in the test's external storage.
 */
public abstract class FilesTest extends AppTest {

    @Before
    public void folders() {
        // Each test has its own storage root; FileProvider keeps the first one it saw.
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        String root = Environment.getExternalStorageDirectory().getPath();
        Utility.folder_path = root + "/VideoDownload";
        Utility.folder_status_path = root + "/WhatsApp/Media/.Statuses";
        Utility.folder_saved_path = root + "/Video Player - Status";
    }

    /** Makes files in folder, each a second newer than the one before. */
    static void files(String folder, String... names) throws Exception {
        new File(folder).mkdirs();
        long time = 1_600_000_000_000L;
        for (String name : names) {
            File f = new File(folder, name);
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(name.getBytes());
            }
            f.setLastModified(time += 1000);
        }
    }

    /** Opens a screen from the main menu, as a user does. */
    static <T extends android.app.Activity> T fromMain(int entry, Class<T> cls) {
        grantStorage();
        MainActivity main = open(MainActivity.class);
        main.findViewById(entry).performClick();
        Intent next = awaitStarted();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        T screen = open(cls, next);
        Utility.cnt_click = 0;
        return screen;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        idleUntil(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    static PopupMenu menu(RecyclerView list, int position) {
        row(list, position).itemView.findViewById(R.id.img_menu).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    static boolean visible(PopupMenu popup, int id) {
        return popup.getMenu().findItem(id).isVisible();
    }

    static void pick(PopupMenu popup, int id) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(id));
    }

    /** The file that a row's tap opens: the entry of the intent's list at its position. */
    static String tapped(Intent intent, String list) {
        return intent.getStringArrayListExtra(list).get(Integer.parseInt(intent.getStringExtra("position")));
    }

    /** A share hands on a content URI that the receiver can resolve, never a file URI. */
    static void assertShares(Intent share, String name) {
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(ContentResolver.SCHEME_CONTENT, uri.getScheme());
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(name, c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }

    static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }
}
