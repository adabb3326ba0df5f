/*
 * Shows a list of video files by path, each row with a Glide thumbnail and a menu button, and
 * handles what the user does with them. Tapping a thumbnail increments a shared static click
 * counter in Utility; on set counts an IronSource or StartApp interstitial runs first, and every
 * ad outcome ends in clickEvents, which opens PlayerActivity. The menu offers share, and either
 * delete or copy-to-saved-folder depending on val. dataList and video_path are indexed by the same
 * adapter position, so deletes remove the same index from both and the player receives video_path
 * with a dataList position.
 */
package com.dalsanix.hd.video.downloader.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import androidx.annotation.NonNull;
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
import java.lang.reflect.Method;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class VideoListAdapter  extends RecyclerView.Adapter<VideoListAdapter.ViewHolder>{

    /**
     * File paths, one per row; each is used as the Glide source and as the File for share, delete
     * and copy, and its size sets the row count.
     */
    public List<String> dataList;
    public Activity activity;
    /**
     * When exactly "Status", the menu shows download instead of delete; any other value, or null,
     * shows delete.
     */
    public String val;
    /**
     * Handed whole to the player; it must stay index-aligned with dataList, which deleteFile keeps
     * by removing the same index from both.
     */
    public ArrayList<String> video_path;

    public VideoListAdapter(Activity activity, List<String> dataList, ArrayList<String> video_path, String val) {
        this.dataList = dataList;
        this.activity = activity;
        this.video_path = video_path;
        this.val = val;
    }

    @NonNull
    @Override
    public VideoListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false);
        return new VideoListAdapter.ViewHolder(itemView);
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

	@SuppressLint("NonConstantResourceId")
    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {

        Glide.with(activity)
                .load(dataList.get(pos))
                .into(holder.imgVideoThumb);

        // Both views get a background from Utility.setColor keyed on the position, so row colours
        // follow position rather than content.
        holder.imgVideoThumb.setBackground(Utility.setColor(activity, pos));
        holder.imgMenu.setBackground(Utility.setColor(activity, pos));

        // pos is captured when the row is bound; the notify calls after a delete re-bind later
        // rows so their listeners get the shifted positions.
        holder.imgVideoThumb.setOnClickListener(v -> viewInterstitialAds(pos));

        holder.imgMenu.setOnClickListener(view -> {

            ContextThemeWrapper contextThemeWrapper;
            // The last digit of the position picks one of ten popup styles, e.g. position 23 gives
            // 3 and so PopupMenu_4.
            final int po = pos % 10;
            if (po == 0) {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu_1 );
            } else if (po == 1) {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu_2 );
            } else if (po == 2) {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu_3 );
            } else if (po == 3) {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu_4 );
            } else if (po == 4) {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu_5 );
            } else if (po == 5) {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu_6 );
            } else if (po == 6) {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu_7 );
            } else if (po == 7) {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu_8 );
            } else if (po == 8) {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu_9 );
            } else if (po == 9) {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu_10 );
            } else {
                contextThemeWrapper = new ContextThemeWrapper( activity, R.style.PopupMenu );
            }
            PopupMenu popup = new PopupMenu( contextThemeWrapper, holder.imgMenu );
            popup.getMenuInflater().inflate( R.menu.video_menu, popup.getMenu() );
            //Set this on for Popup Menu Icons....
			try {
				// PopupMenu hides item icons by default; this reads its private mPopup helper and
				// calls setForceShowIcon(true) by reflection. Any failure here is only printed,
				// and the menu still shows, without icons.
				Field field = PopupMenu.class.getDeclaredField("mPopup");
				field.setAccessible(true);
				Object menuPopupHelper = field.get(popup);
				Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
				setForceIcons.invoke(menuPopupHelper, true);
			}catch (Exception e){
				e.printStackTrace();
			}
			// Status mode offers share and download; any other mode offers share and delete.
			if (val != null && !val.isEmpty() && val.equals("Status")) {
				popup.getMenu().findItem(R.id.action_share).setVisible(true);
				popup.getMenu().findItem(R.id.action_delete).setVisible(false);
				popup.getMenu().findItem(R.id.action_download).setVisible(true);
			} else {
				popup.getMenu().findItem(R.id.action_share).setVisible(true);
				popup.getMenu().findItem(R.id.action_delete).setVisible(true);
				popup.getMenu().findItem(R.id.action_download).setVisible(false);
			}

            // Returning true marks the click as handled; unknown ids return false so the menu lets
            // others handle them.
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.action_share:
                        shareVideo(pos);
                        return true;

                    case R.id.action_delete:
                        deleteFile(pos);
                        return true;

                    case R.id.action_download:
                        downloadVideo(pos);
                        return true;

                    default:
                        return false;
                }
            });

            popup.show();
        });
    }

    /**
     * Nothing is deleted until the user taps Yes; No or cancelling just closes the dialog.
     */
    public void deleteFile(final int position) {
        AlertDialog.Builder del_dia = new AlertDialog.Builder(activity);

        del_dia.setCancelable(true);
        del_dia.setMessage("Are you sure you want to delete this File?");
        del_dia.setInverseBackgroundForced(true);
        del_dia.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                File myFile = new File(dataList.get(position));

                try {

                    // If the path no longer exists, the lists and rows are left as they are and
                    // the dialog is simply dismissed.
                    if (myFile.exists()) {
                        // The content URI uses the authority package name plus ".provider";
                        // deleting through FileProvider's content resolver removes the file behind
                        // it.
                        Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", myFile);

                        activity.getContentResolver().delete(uri, null, null);

                        // The same path is scanned twice, once per MIME type, so the media store
                        // drops the entry whichever type it was indexed as; refreshData ignores
                        // the results.
                        MediaScannerConnection.scanFile(activity,
                                new String[]{dataList.get(position), dataList.get(position)},
                                new String[]{"image/jpg", "video/mp4"},
                                new refreshData()
                        );
                        // Removal happens only after the resolver delete returns, so an exception
                        // there leaves both lists and the rows unchanged.
                        dataList.remove(position);
                        video_path.remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, dataList.size());
                        notifyDataSetChanged();

                        Toast.makeText(activity, "File was Deleted", Toast.LENGTH_SHORT).show();

                    }
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }
            }
        });
        del_dia.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
        AlertDialog del_alert = del_dia.create();
        del_alert.show();
    }

    /**
     * Utility.checkWritePermission gates the copy; without it only a permission toast is shown.
     */
    public void downloadVideo(int pos) {
        if (Utility.checkWritePermission(activity)){
                try {
                    // The saved name is the last path segment, e.g. "/a/b/clip.mp4" becomes
                    // folder_saved_path + "/clip.mp4".
                    File file = new File(Utility.folder_saved_path + "/" + dataList.get(pos).substring(dataList.get(pos).lastIndexOf("/")+1));
                    // An existing file of that name is never overwritten; the user just gets a
                    // toast.
                    if (file.exists()) {
                        Toast.makeText(activity, "File already saved", Toast.LENGTH_SHORT).show();
                    } else {
                        copyFile(new File(dataList.get(pos)), new File(Utility.folder_saved_path + "/" + dataList.get(pos).substring(dataList.get(pos).lastIndexOf("/")+1)));
                    }
                } catch (IOException e) {
                    // copyFile has already shown its own failure toast, so the rethrown exception
                    // is only logged here.
                    e.printStackTrace();
                }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies the whole source into destFile, creating parent folders and an empty file first, then
     * asks the media scanner to index the result.
     */
    private void copyFile(File sourceFile, File destFile) throws IOException {
        if (!destFile.getParentFile().exists()){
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
            // transferFrom writes from position 0 up to the source size, so the destination ends
            // up with the source's full length.
            destination.transferFrom(source, 0, source.size());
        } catch (IOException e) {
            // A failed copy is not kept, so a later Download can try again.
            Toast.makeText(activity, "Video could not be saved.", Toast.LENGTH_SHORT).show();
            destFile.delete();
            throw e;
        } finally {
            // Channels are closed in finally so they are released whether the copy succeeded or
            // threw.
            if (source != null) {
                source.close();
            }
            if (destination != null) {
                destination.close();
            }
        }
        // Reached only when no exception was rethrown, so the success toast and scans happen just
        // for a completed copy.
        Toast.makeText(activity, "Video saved successfully in your storage.", Toast.LENGTH_SHORT).show();
        // Indexing is requested both through the scan-file broadcast and through
        // MediaScannerConnection with both MIME types.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destFile)));
        MediaScannerConnection.scanFile(activity, new String[]{destFile.getAbsolutePath(), destFile.getAbsolutePath()}, new String[]{"image/jpg", "video/mp4"}, new refreshData());
    }

    /**
     * A scan client whose callbacks do nothing; it only lets scanFile be called with a client.
     */
    public static class refreshData implements MediaScannerConnection.MediaScannerConnectionClient {
        @Override
        public void onScanCompleted(String path, Uri uri) {

        }

        @Override
        public void onMediaScannerConnected() {

        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    /**
     * Holds the thumbnail and menu views looked up once from row_video, so binding does not search
     * the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgVideoThumb,imgMenu;

        public ViewHolder(View itemView) {
            super(itemView);
            imgVideoThumb = itemView.findViewById(R.id.img_video_thumb);
            imgMenu = itemView.findViewById(R.id.img_menu);
        }
    }

    public void shareVideo(int i){
        // A content URI of the app's FileProvider, which the grant flag lets the receiver read.
        Uri videoUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(dataList.get(i)));
        Intent videoshare = new Intent(Intent.ACTION_SEND);
        videoshare.setType("*/*");
        videoshare.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        videoshare.putExtra(Intent.EXTRA_STREAM, videoUri);
        activity.startActivity(videoshare);
    }


    // Shows an interstitial on the first and last counted click, otherwise opens the player directly
    private void viewInterstitialAds(final int pos) {

        // cnt_click is static, so taps in every adapter instance share one count. Ads show when it
        // equals first_view or last_view, and after last_view it resets to first_view. With
        // first_view 2 and last_view 5, taps 2 and 5 show ads, then the count restarts at 2 so
        // every third tap after that shows one.
        Utility.cnt_click++;
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) {

            // ad_type_full is compared case-insensitively; "Both" alternates networks and any
            // value other than "IronSource" or "Both" uses StartApp.
            if (Utility.ad_type_full.equalsIgnoreCase("IronSource")) {

                viewIronSourceAds(pos);

            } else if (Utility.ad_type_full.equalsIgnoreCase("Both")) {

                if (Utility.is_full) {

                    viewIronSourceAds(pos);

                } else {

                    viewStartAppInterstitial(pos);
                }
                // Flipping after each ad makes the next ad click in "Both" mode use the other
                // network.
                Utility.is_full = !Utility.is_full;

            } else {

                viewStartAppInterstitial(pos);
            }

            if (Utility.cnt_click == Utility.last_view) {
                // Resetting here, after the ad has started loading, keeps the last_view case from
                // matching again on the next tap.
                Utility.cnt_click = Utility.first_view;
            }

        } else {
            // Taps that do not hit an ad count open the player straight away.
            clickEvents(pos);
        }
    }


    /**
     * Shows a loading dialog, registers a listener, then loads an IronSource interstitial; the
     * player opens only from the close callback, while load or show failures fall back to
     * StartApp, which opens it in turn.
     */
    private void viewIronSourceAds(final int pos) {

       try{

        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage("Ads Loading...");
        // Whether the user can back out of the loading dialog comes from Utility.is_dialog_cancel.
        dialog.setCancelable(Utility.is_dialog_cancel);

        try {
            // Showing a dialog for a finishing activity can throw BadTokenException, so it is
            // skipped then and the exception is also caught.
            if (!activity.isFinishing()) {
                dialog.show();
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }


        InterstitialListener listener = new InterstitialListener() {

            @Override
            public void onInterstitialAdReady() {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The dialog is dismissed first so it does not sit over the interstitial.
                IronSource.showInterstitial();
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                viewStartAppInterstitial(pos);

            }

            @Override
            public void onInterstitialAdOpened() {
            }

            @Override
            public void onInterstitialAdClosed() {
                clickEvents(pos);
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                viewStartAppInterstitial(pos);

            }

            @Override
            public void onInterstitialAdClicked() {
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
            }

        };
        // The listener is registered before loading so the ready or failure result reaches it.
        IronSource.setInterstitialListener(listener);
        IronSource.loadInterstitial();

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Creates a fresh StartApp ad per call and shows it as soon as it loads; the player opens once
     * the ad is hidden, not displayed, or fails to load, while click and display events just wait
     * for the hide.
     */
    private void viewStartAppInterstitial(final int pos) {

        final StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad receivedAd) {

                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adHidden(Ad ad) {
                        clickEvents(pos);
                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        clickEvents(pos);
                    }

                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                clickEvents(pos);
            }
        });
    }

    /**
     * The position goes in as a String extra named "position" next to the full path list, so the
     * receiver must parse it and index video_path with it.
     */
    private void clickEvents(int pos){
        Intent intent = new Intent(activity, PlayerActivity.class);
        intent.putStringArrayListExtra("video_path", video_path);
        intent.putExtra("position", String.valueOf(pos));
        activity.startActivity(intent);
    }
}
