/*
 * Shows the .mp4 and .MP4 files in Utility.folder_path as a two-column grid, newest first.
 * onCreate binds the views and calls InternetConnection, which either shows a retryable snackbar
 * when offline or loads banner and interstitial ads. The folder scan starts only if
 * Utility.checkPermission passes. SavedVideoData runs getAllShownVideos on a background thread,
 * which refills dataListVideo and video_path with the same paths. onPostExecute then hands both
 * lists to GalleryListAdapter on the main thread and chooses between the grid and the empty-state
 * text.
 */
package com.dalsanix.hd.video.downloader.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;
import com.dalsanix.hd.video.downloader.app.adapter.GalleryListAdapter;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class GalleryActivity extends AppCompatActivity {

    /**
     * Replaced on each scan with the same paths as the returned list, and passed to the adapter
     * beside it.
     */
    public ArrayList<String> video_path = new ArrayList<>();
    public TextView txtDataNotFound;
    public LinearLayout lytAdView1, lytAdView2, lytAdView3;

    public CoordinatorLayout coordinatorLayout;
    public RecyclerView recyclerView;
    public GalleryListAdapter recyclerViewAdapter;
    /**
     * Null until the first scan; onPostExecute tests it, not the returned list, to decide what to
     * show.
     */
    public List<String> dataListVideo;

    /**
     * Must run after setContentView, because the lookups search the inflated layout, and before
     * InternetConnection, which anchors its snackbar on coordinatorLayout.
     */
    private void findViews() {
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        recyclerView = findViewById(R.id.my_recycler_view);
        txtDataNotFound = findViewById(R.id.txt_data_not_found);
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
    }

    // Newest files first
    public static class Sorting implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // The arguments are swapped to sort in descending order: a file modified at 2000 ms
            // sorts before one modified at 1000 ms, since compare returns 1 for the older file.
            return Long.compare(f2.lastModified(), f1.lastModified());
        }
    }

    /**
     * Returns null when listFiles returns null, as for a missing folder; dataListVideo is then
     * already an empty list, so the empty-state text is shown.
     */
    private ArrayList<String> getAllShownVideos() {
        dataListVideo = new ArrayList<>();
        video_path = new ArrayList<>();
        File f = new File(Utility.folder_path);
        File[] files = f.listFiles();
        if (files != null) {
            // Sorting comes before filtering so that the kept paths stay newest-first; a
            // mixed-case suffix such as ".Mp4" is skipped.
            Arrays.sort(files, new Sorting());
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".mp4") || files[i].getName().endsWith(".MP4")) {
                    dataListVideo.add(files[i].getPath());
                    video_path.add(files[i].getPath());
                }
            }
            // The cast holds because dataListVideo was created as an ArrayList a few lines above.
            return (ArrayList<String>) dataListVideo;
        } else {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        findViews();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.gallery));
        }
        // Runs before the permission check, so the snackbar or ads appear even when the scan is
        // refused.
        InternetConnection();
        if (Utility.checkPermission(GalleryActivity.this)) {
            new SavedVideoData(this).execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please all read file permission", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The RETRY action calls this method again, re-checking the network; ads load only on the
     * online branch, and the interstitial is skipped while Utility.is_full_ads_click_time is set.
     */
    public void InternetConnection() {
        if (Utility.isNetworkConnected(this) == false) {
            final Snackbar snackBar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", view -> InternetConnection());
            snackBar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackBar.show();
            snackBar.setActionTextColor(Color.YELLOW);
            TextView snackBarTextView = snackBar.getView().findViewById(R.id.snackbar_text);
            snackBarTextView.setTextColor(Color.WHITE);
        } else {
            Utility.viewBannerAds(this, lytAdView1, lytAdView2, lytAdView3);
            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(this);
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SavedVideoData extends AsyncTask<Void, Void, ArrayList<String>> {
        public Activity appContext;
        public ProgressDialog pDialog;

        public SavedVideoData(Activity appContext) {
            this.appContext = appContext;
        }

        @Override
        public void onPreExecute() {
            // Shown on the main thread before the scan starts, and dismissed in onPostExecute once
            // the grid is built.
            pDialog = new ProgressDialog(appContext);
            pDialog.setMessage("Please Wait...");
            pDialog.show();
        }

        @Override
        public ArrayList<String> doInBackground(Void... voids) {
            return getAllShownVideos();
        }

        @Override
        public void onPostExecute(ArrayList<String> myImageList) {

            // Runs on the main thread after doInBackground, so it reads video_path and
            // dataListVideo after the background thread has filled them.
            recyclerView.setLayoutManager(new GridLayoutManager(GalleryActivity.this, 2));
            recyclerViewAdapter = new GalleryListAdapter(GalleryActivity.this, myImageList, video_path);
            recyclerView.setAdapter(recyclerViewAdapter);

            if (dataListVideo != null && dataListVideo.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txtDataNotFound.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                txtDataNotFound.setVisibility(View.VISIBLE);
            }

            if (this.pDialog != null) {
                this.pDialog.dismiss();
                // Cleared after dismissal so that a repeated call does not dismiss the same dialog
                // twice.
                this.pDialog = null;
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
