/*
 * Shows a list of media file paths as rows, each with a Glide thumbnail and a menu button whose
 * background and popup style depend on the row's position. Tapping a thumbnail goes through
 * viewInterstitialAds, which counts taps in static Utility fields. On set counts it shows an
 * IronSource or StartApp interstitial, and clickEvents opens PlayerActivity once the ad path ends;
 * other taps open the player at once. The menu shares the file through the app's FileProvider or
 * deletes it after confirmation, removing the same index from dataList and video_path.
 * downloadVideo copies the file into Utility.folder_saved_path through copyFile and then asks the
 * media scanner to index the copy.
 */
package com.dalsanix.hd.video.downloader.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.hd.video.downloader.app.PlayerActivity;
import com.dalsanix.hd.video.downloader.app.R;
import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GalleryListAdapter extends RecyclerView.Adapter<GalleryListAdapter.ViewHolder> {

    /**
     * Paths behind the rows: index i is the file Glide loads and the one shared, deleted or copied
     * for row i.
     */
    public List<String> dataList;
    /**
     * Used as the Glide context, the owner of every dialog and popup, and the starter of the share
     * and player intents.
     */
    public Activity activity;
    /**
     * These fields hold only the most recently created row, since each onCreateViewHolder call
     * overwrites them.
     */
    public View view;
    /**
     * This list goes to the player. Deleting a row removes it from dataList and from this list, so
     * the two keep the same indexes.
     */
    public ArrayList<String> video_path ;
    public ViewHolder viewHolder;

    /**
     * The lists are kept by reference, so the removals in deleteFile also change the caller's
     * lists.
     */
    public GalleryListAdapter(Activity activity, List<String> dataList, ArrayList<String> video_path) {
        this.dataList = dataList;
        this.activity = activity;
        this.video_path = video_path;
    }

    @Override
    public @NotNull
    ViewHolder onCreateViewHolder(@NotNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        view = LayoutInflater.from(activity).inflate(R.layout.row_video, viewGroup, false);
        viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    // Each position gets its own view type
    @Override
    public int getItemViewType(int position) {
        return position;
    }


    @Override
    @SuppressLint("NonConstantResourceId")
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Glide.with(activity).load(dataList.get(i)).into(viewHolder.imgVideoThumb);
        // Both images take their background from Utility.setColor for this position.
        viewHolder.imgVideoThumb.setBackground(Utility.setColor(activity, i));
        viewHolder.imgMenu.setBackground(Utility.setColor(activity, i));
        // The lambda captures i at bind time, so a row keeps this position until it is bound
        // again.
        viewHolder.imgVideoThumb.setOnClickListener(v -> viewInterstitialAds(i));
        viewHolder.imgMenu.setOnClickListener(v -> {
            // The default style is replaced by one of ten styles chosen by the last digit of the
            // position; for example, position 23 gives 23 % 10 = 3 and PopupMenu_4.
            ContextThemeWrapper wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu);
            if(i%10 == 0) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_1);
            }
            else if(i%10 == 1) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_2);
            }
            else if(i%10 == 2) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_3);
            }
            else if(i%10 == 3) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_4);
            }
            else if(i%10 == 4) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_5);
            }
            else if(i%10 == 5) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_6);
            }
            else if(i%10 == 6) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_7);
            }
            else if(i%10 == 7) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_8);
            }
            else if(i%10 == 8) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_9);
            }
            else if(i%10 == 9) {
                wrapper = new ContextThemeWrapper(activity, R.style.PopupMenu_10);
            }
            PopupMenu popup = new PopupMenu(wrapper, viewHolder.imgMenu);
            popup.getMenuInflater().inflate(R.menu.video_menu, popup.getMenu());
            try {
                // Force the popup to show the menu item icons
                Field field = PopupMenu.class.getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popup);
                menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class).invoke(menuPopupHelper, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Share and delete are shown and download is hidden, while the click listener below
            // still has a download case.
            popup.getMenu().findItem(R.id.action_share).setVisible(true);
            popup.getMenu().findItem(R.id.action_delete).setVisible(true);
            popup.getMenu().findItem(R.id.action_download).setVisible(false);
            // Returning true marks the item as handled; any other id returns false and leaves it
            // to the default handling.
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        shareVideo(i);
                        return true;
                    case R.id.action_delete:
                        deleteFile(i);
                        return true;
                    case R.id.action_download:
                        downloadVideo(i);
                        return true;
                    default:
                        return false;
                }
            });
            popup.show();
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows dataList only, so video_path is never consulted here.
        return dataList.size();
    }

    public void shareVideo(int i) {
        // A content URI of the app's FileProvider, which the grant flag lets the receiver read.
        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(dataList.get(i)));
        // The wildcard MIME type leaves the choice of receiver open to any app that accepts
        // ACTION_SEND.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("*/*");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(share);
    }

    /**
     * Nothing is deleted until the user presses Yes; No and a cancel only close the dialog.
     */
    public void deleteFile(int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setMessage("Are you sure you want to delete this File?");
        builder.setInverseBackgroundForced(true);
        builder.setPositiveButton("Yes", (dialog, which) -> {
            File file = new File(dataList.get(position));
            try {
                // If the file is already gone, neither list changes, the row stays and the dialog
                // just closes.
                if(file.exists()) {
                    Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", file);
                    // The delete goes through the content resolver using the same provider URI
                    // form that shareVideo builds.
                    activity.getContentResolver().delete(fileUri, null, null);
                    // The scan of the old path lets the media store update, with
                    // VideoListAdapter.refreshData as the callback.
                    MediaScannerConnection.scanFile(activity, new String[]{dataList.get(position), dataList.get(position)}, new String[]{"image/jpg", "video/mp4"}, new VideoListAdapter.refreshData());
                    // Both removals come before the notify calls, so getItemCount already returns
                    // the smaller size when the views update.
                    dataList.remove(position);
                    video_path.remove(position);
                    notifyItemRemoved(position);
                    // Later rows are rebound so their click lambdas capture their new, shifted
                    // positions.
                    notifyItemRangeChanged(position, dataList.size());
                    notifyDataSetChanged();
                    Toast.makeText(activity, "File was Deleted", Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());

        AlertDialog alert = builder.create();
        alert.show();
    }

    public void downloadVideo(int position) {
        // The copy is attempted only when Utility.checkWritePermission reports write access;
        // otherwise a denial message is shown.
        boolean permissionResult = Utility.checkWritePermission(activity);
        if (permissionResult) {
            try {
                File source = new File(dataList.get(position));
                // The destination keeps only the part after the last '/'; for example,
                // "/a/b/clip.mp4" becomes folder_saved_path + "/clip.mp4". With no '/',
                // lastIndexOf gives -1 and the +1 keeps the whole string.
                File destination = new File(Utility.folder_saved_path + "/" + dataList.get(position).substring(dataList.get(position).lastIndexOf("/") + 1));
                // An existing file of the same name blocks the copy instead of being overwritten.
                if(destination.exists())
                    Toast.makeText(activity, "File already saved", Toast.LENGTH_SHORT).show();
                else copyFile(source, destination);
            } catch (IOException e) {
                // By the time an IOException arrives here, copyFile has already shown its toast
                // and removed the destination.
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates any missing parent folders and an empty destination file before streaming the bytes
     * across.
     */
    private void copyFile(File src, File dst) throws IOException {
        if (!dst.getParentFile().exists())
            dst.getParentFile().mkdirs();

        if (!dst.exists())
            dst.createNewFile();

        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // Copies inChannel.size() bytes from the source into the destination, starting at
            // offset 0.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } catch (IOException e) {
            // A failed copy is not kept, so a later Download can try again.
            Toast.makeText(activity, "Video could not be saved.", Toast.LENGTH_SHORT).show();
            dst.delete();
            throw e;
        } finally {
            // The finally block closes whichever channels were opened, whether the copy succeeded
            // or threw.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
        // This toast and both scan requests run only when the copy returned without an exception.
        Toast.makeText(activity, "Video saved successfully in your storage.", Toast.LENGTH_SHORT).show();
        // The new file is announced twice, once by the scan broadcast and once by
        // MediaScannerConnection.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(dst)));
        MediaScannerConnection.scanFile(activity, new String[]{dst.getAbsolutePath(), dst.getAbsolutePath()}, new String[]{"image/jpg", "video/mp4"}, new VideoListAdapter.refreshData());
    }

    /**
     * Looks up the thumbnail and menu image views once for each inflated row.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgVideoThumb;
        public ImageView imgMenu;

        public ViewHolder(View view) {
            super(view);
            imgVideoThumb = view.findViewById(R.id.img_video_thumb);
            imgMenu = view.findViewById(R.id.img_menu);
        }
    }

    private void viewInterstitialAds(int position) {
        // cnt_click is a static counter. An ad runs when it equals first_view or last_view, and
        // after last_view it drops back to first_view. For example, with first_view 2 and
        // last_view 5, taps 1, 3 and 4 open the player directly, tap 5 shows an ad and resets the
        // count to 2, and then every third tap shows an ad.
        Utility.cnt_click++;
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) {
            // "IronSource" chooses IronSource, "Both" alternates on is_full, which flips after
            // each ad, and any other value chooses StartApp.
            if (Utility.ad_type_full.equalsIgnoreCase("IronSource"))
                viewIronSourceAds(position);
            else if (Utility.ad_type_full.equalsIgnoreCase("Both")) {
                if (Utility.is_full)
                    viewIronSourceAds(position);
                else viewStartAppInterstitial(position);
                Utility.is_full = !Utility.is_full;
            } else viewStartAppInterstitial(position);
            if (Utility.cnt_click == Utility.last_view)
                Utility.cnt_click = Utility.first_view;
        } else clickEvents(position);
    }

    private void viewIronSourceAds(int position) {
        try {
            // The progress dialog is shown only while the activity is not finishing, and a
            // BadTokenException from show is caught.
            final ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage("Ads Loading...");
            dialog.setCancelable(Utility.is_dialog_cancel);
            try {
                if (!activity.isFinishing()) {
                    dialog.show();
                }
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
            // The listener is set on the global IronSource object, so the latest call's position
            // is the one used. A ready ad is shown, closing it opens the player, and a load or
            // show failure falls back to StartApp.
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    IronSource.showInterstitial();
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    viewStartAppInterstitial(position);
                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdClosed() {
                    clickEvents(position);
                }

                @Override
                public void onInterstitialAdShowSucceeded() {
                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                    viewStartAppInterstitial(position);
                }

                @Override
                public void onInterstitialAdClicked() {
                }

            });
            // Starts the load whose result arrives through the listener set above.
            IronSource.loadInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every StartApp outcome (ad hidden, ad not displayed or load failed) ends in clickEvents, so
     * the player still opens when no ad appears.
     */
    private void viewStartAppInterstitial(int position) {
        StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        clickEvents(position);
                    }

                    @Override
                    public void adDisplayed(Ad ad) {
                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        clickEvents(position);
                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                clickEvents(position);
            }
        });
    }

    /**
     * Passes the whole video_path list and sends the position as a String under "position", so the
     * receiver must parse it.
     */
    private void clickEvents(int i) {
        Intent intent=new Intent(activity, PlayerActivity.class);
        intent.putStringArrayListExtra("video_path",video_path);
        intent.putExtra("position",String.valueOf(i));
        activity.startActivity(intent);
    }
}
