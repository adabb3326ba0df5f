/*
 * Shows a list of image file paths as RecyclerView rows, each with a Glide-loaded thumbnail and a
 * menu button. Tapping a thumbnail opens ImageGalleryActivity with video_path and the tapped
 * position. The menu offers share, delete or download, depending on whether val equals "Status".
 * Download copies the file into Utility.folder_saved_path and asks the media scanner to index the
 * copy. Delete removes the file through the app's FileProvider and drops the same index from both
 * dataList and video_path, so the two lists must stay index-aligned.
 */
package com.dalsanix.hd.video.downloader.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.hd.video.downloader.app.ImageGalleryActivity;
import com.dalsanix.hd.video.downloader.app.R;
import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {
    public Activity activity;
    /**
     * Paths shown in the rows and acted on by share, delete and download; its size is the item
     * count.
     */
    public List<String> dataList;
    /**
     * List handed whole to the gallery screen; deletion removes the same index here as in
     * dataList.
     */
    public ArrayList<String> video_path;
    /**
     * Only the exact value "Status" switches the menu to share and download with delete hidden;
     * null, empty or any other value gives share and delete.
     */
    public String val;

    /**
     * Listener passed to every MediaScannerConnection.scanFile call here; both callbacks are
     * empty, so scan results are not acted on.
     */
    public static class refreshData implements MediaScannerConnection.MediaScannerConnectionClient {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

        }


    }


    public ImageListAdapter(Activity activity, List<String> datalist, ArrayList<String> path, String status) {
        dataList = datalist;
        this.activity = activity;
        this.video_path = path;
        this.val = status;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView only hands a
        // recycled holder back to the same position.
        return position;
    }

    public int getItemCount() {
        return dataList.size();
    }

    @SuppressLint("NonConstantResourceId")
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // The play badge is hidden for every row, since these rows hold still images.
        viewHolder.imgVideoPlay.setVisibility(View.GONE);
        // Thumbnail and menu button get the same per-position background from Utility, so a row's
        // colours match.
        viewHolder.imgVideoThumb.setBackground(Utility.setColor(activity, i));
        viewHolder.imgMenu.setBackground(Utility.setColor(activity, i));
        String imagePath = dataList.get(i);
        Glide.with(activity)
                .load(imagePath)

                .into(viewHolder.imgVideoThumb);

        // Both listeners capture the position at bind time; after a deletion the data-set refresh
        // rebinds rows so the captured positions shift with the list.
        viewHolder.imgVideoThumb.setOnClickListener(view -> clickEvents(i));
        viewHolder.imgMenu.setOnClickListener(v -> {
            // Picks one of ten popup themes by the last digit of the position, matching the cycled
            // row colours; for example position 23 gives k = 3 and PopupMenu_4.
            int k = i % 10;
            Context wrap;
            if (k == 0) {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu_1);
            } else if (k == 1) {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu_2);
            } else if (k == 2) {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu_3);
            } else if (k == 3) {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu_4);
            } else if (k == 4) {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu_5);
            } else if (k == 5) {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu_6);
            } else if (k == 6) {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu_7);
            } else if (k == 7) {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu_8);
            } else if (k == 8) {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu_9);
            } else if (k == 9) {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu_10);
            } else {
                wrap = new ContextThemeWrapper(activity, R.style.PopupMenu);
            }
            PopupMenu popup = new PopupMenu(wrap, viewHolder.imgMenu);
            popup.getMenuInflater().inflate(R.menu.video_menu, popup.getMenu());
            // Reaches PopupMenu's private mPopup helper and calls setForceShowIcon(true) so menu
            // icons appear; if the reflection fails the trace is printed and the menu still shows,
            // without icons.
            try {
                Field mPopup = popup.getClass().getDeclaredField("mPopup");
                mPopup.setAccessible(true);
                Object menuPopupHelper = mPopup.get(popup);
                menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", Boolean.TYPE).invoke(menuPopupHelper, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (val != null && !val.isEmpty() && val.equals("Status")) {
                popup.getMenu().findItem(R.id.action_share).setVisible(true);
                popup.getMenu().findItem(R.id.action_delete).setVisible(false);
                popup.getMenu().findItem(R.id.action_download).setVisible(true);

            } else {
                popup.getMenu().findItem(R.id.action_share).setVisible(true);
                popup.getMenu().findItem(R.id.action_delete).setVisible(true);
                popup.getMenu().findItem(R.id.action_download).setVisible(false);
            }

            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(item -> {
                // Returning true marks the click as handled; an unknown item returns false and
                // does nothing.
                int id = item.getItemId();
                if (id == R.id.action_download) {
                    downloadVideo(i);
                    return true;
                } else if (id == R.id.action_share) {
                    shareVideo(i);
                    return true;
                } else if (id == R.id.action_delete) {
                    deleteFile(i);
                    return true;
                }
                return false;
            });
            popup.show();//showing popup menu


        });

    }

    private void clickEvents(int i) {
        Intent intent = new Intent(activity, ImageGalleryActivity.class);
        intent.putStringArrayListExtra("image_path", video_path);
        // The position travels as a String, so the receiving screen has to parse it back to a
        // number.
        intent.putExtra("position", String.valueOf(i));
        activity.startActivity(intent);

    }

    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        View itemView = LayoutInflater.from(activity).inflate(R.layout.row_video, viewGroup, false);


        return new ViewHolder(itemView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgMenu;
        public ImageView imgVideoPlay;
        public ImageView imgVideoThumb;

        public ViewHolder(View view) {
            super(view);
            imgVideoThumb = view.findViewById(R.id.img_video_thumb);
            imgVideoPlay = view.findViewById(R.id.img_video_play);
            imgMenu = view.findViewById(R.id.img_menu);
        }
    }

    public void shareVideo(int i) {
        // A content URI of the app's FileProvider, which the grant flag lets the receiver read.
        Uri imageUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(dataList.get(i)));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The wildcard type lets any app that accepts a stream appear in the chooser, whatever the
        // file kind.
        intent.setType("*/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        this.activity.startActivity(intent);
    }

    public void downloadVideo(int i) {
        if (Utility.checkWritePermission(activity)) {
            try {
                // Keeps only the text after the last slash, so "/a/b/x.jpg" is saved as "x.jpg"; a
                // path with no slash gives index -1 + 1 = 0 and keeps the whole string.
                File file = new File(Utility.folder_saved_path + "/" + dataList.get(i).substring(this.dataList.get(i).lastIndexOf("/") + 1));
                // A same-named file in the save folder stops the copy, so saving twice never
                // overwrites it.
                if (file.exists()) {
                    Toast.makeText(activity, "File already saved", Toast.LENGTH_SHORT).show();

                } else {
                    copyFile(new File(dataList.get(i)), new File(Utility.folder_saved_path + "/" + dataList.get(i).substring(this.dataList.get(i).lastIndexOf("/") + 1)));

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            // Without write permission nothing is copied and only a message is shown.
            Toast.makeText(activity, activity.getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();

        }
    }


    public void deleteFile(int i) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to delete this File?");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Yes", (dialogInterface, which) -> {
            // Runs only after the user confirms; cancelling via "No" or outside the dialog leaves
            // file and lists untouched.
            File file = new File(this.dataList.get(i));
            try {
                // If the file is already gone, the lists are left as they are and the dialog just
                // closes.
                if (file.exists()) {
                    Uri itemuri = FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() +
                                    ".provider", file);
                    ContentResolver cr = activity.getContentResolver();
                    // The delete goes through the content URI built from the app's FileProvider
                    // authority, the same one used for sharing.
                    cr.delete(itemuri, null, null);

                    // The same path is scanned twice, once per MIME type, so the media store
                    // learns the file is gone whether it was indexed as image or video.
                    MediaScannerConnection.scanFile(activity, new String[]{dataList.get(i), dataList.get(i)}, new String[]{"image/jpg", "video/mp4"}, new ImageListAdapter.refreshData());
                    // Both lists drop index i together; if video_path were shorter this would
                    // throw and fall into the catch below.
                    this.dataList.remove(i);
                    this.video_path.remove(i);
                    this.notifyItemRemoved(i);
                    // Rebinding from i onward refreshes the positions the later rows captured in
                    // their click lambdas.
                    this.notifyItemRangeChanged(i, dataList.size());
                    this.notifyDataSetChanged();
                    Toast.makeText(activity, "File was Deleted", Toast.LENGTH_SHORT).show();
                }
                dialogInterface.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                dialogInterface.dismiss();
            }

        });
        builder.setNegativeButton("No", (dialogInterface, which) -> dialogInterface.dismiss());
        builder.create().show();
    }

    private void copyFile(File sourceFile, File destFile) throws IOException {
        // Creates the save folder on first use so the output stream can open the target.
        if (!destFile.getParentFile().exists()) {
            destFile.getParentFile().mkdirs();

        }
        if (!destFile.exists()) {
            destFile.createNewFile();
        }
        FileChannel source = null;
        FileChannel destination = null;
        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Copies the whole source in one channel transfer starting at offset 0 of the
            // destination.
            destination.transferFrom(source, 0, source.size());
        } catch (Throwable th) {
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
            // A failed copy is not kept, so a later Download can try again.
            Toast.makeText(activity, "Image could not be saved.", Toast.LENGTH_SHORT).show();
            destFile.delete();
            // The original error is rethrown after cleanup, reaching downloadVideo's catch, which
            // prints it.
            throw th;
        }
        // Channels are closed on success here as well, since the catch only closes them on
        // failure.
        source.close();
        destination.close();
        Toast.makeText(activity, "Image saved successfully in your storage.", Toast.LENGTH_SHORT).show();
        // Both the broadcast and the scan below ask the media store to index the new copy so it
        // shows up in gallery apps.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
        MediaScannerConnection.scanFile(activity, new String[]{destFile.getAbsolutePath(), destFile.getAbsolutePath()}, new String[]{"image/jpg", "video/mp4"}, new ImageListAdapter.refreshData());
    }
}
