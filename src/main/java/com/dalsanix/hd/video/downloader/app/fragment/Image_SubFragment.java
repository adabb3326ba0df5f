/*
 * Lists image files from one of two folders in a two-column grid, choosing the folder by the
 * integer tag given to setTags. updateViewStatus checks storage permission and then starts a
 * background task. Tag 0 scans the status folder newest first, and tag 1 scans the saved folder in
 * whatever order listFiles returns. Each scan fills two parallel path lists on a worker thread.
 * onPostExecute, on the main thread, builds an ImageListAdapter from them and switches between the
 * grid and a not-found message. onCreateView must have run before a task finishes, because the
 * result handlers use the views it looks up.
 */
package com.dalsanix.hd.video.downloader.app.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.hd.video.downloader.app.R;
import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;
import com.dalsanix.hd.video.downloader.app.adapter.ImageListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class Image_SubFragment extends Fragment {
    /**
     * Holds the same paths as dataListImage, in the same order. It is replaced with a new list at
     * the start of every scan and passed to the adapter as its second path list.
     */
    public ArrayList<String> image_path = new ArrayList<>();
    /**
     * Set by setTags: 0 selects the status folder and 1 the saved folder. Any other value makes
     * updateViewStatus do nothing.
     */
    public int position;
    public ImageListAdapter recyclerViewAdapter;
    public View view;
    /**
     * Holds the result of the last scan. It is reset to an empty list even when the folder cannot
     * be listed, so onPostExecute sees an empty list rather than null and shows the not-found
     * message.
     */
    public List<String> dataListImage;
    public String current_value = "";
    private RecyclerView recyclerView;
    private TextView txtDataNotFound;

    public Image_SubFragment() {

    }

    private void findViews() {
        recyclerView = view.findViewById(R.id.my_recycler_view);
        txtDataNotFound = view.findViewById(R.id.txt_data_not_found);
    }

    /**
     * Returns image paths from the status folder, newest first. A name must end in exactly .jpg,
     * .JPG, .png or .PNG, so "a.JPG" is kept while "b.jpeg" and "c.Png" are skipped. Returns null
     * when listFiles gives null, for example when the path is missing or not a directory; both
     * list fields have already been reset to empty lists by then.
     */
    private ArrayList<String> getAllShownImages() {
        dataListImage = new ArrayList<>();
        image_path = new ArrayList<>();
        File[] listFile = new File(Utility.folder_status_path).listFiles();
        if (listFile != null) {
            // Sorting the whole array before filtering leaves the kept images in newest-first
            // order.
            Arrays.sort(listFile, new Sorting());
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getName().endsWith(".jpg") || listFile[i].getName().endsWith(".JPG") || listFile[i].getName().endsWith(".png") || listFile[i].getName().endsWith(".PNG")) {
                    dataListImage.add(listFile[i].getPath());
                    image_path.add(listFile[i].getPath());
                }
            }
            return ((ArrayList<String>) dataListImage);
        } else
            return null;
    }

    public int getTags() {
        return this.position;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with attachToRoot false, because the fragment framework adds the returned view
        // to its container itself.
        this.view = inflater.inflate(R.layout.activity_sub_video_list, container, false);
        findViews();
        return view;
    }

    public void setTags(int i) {
        this.position = i;
    }

    /**
     * Stores value, then runs the scan that matches position only if Utility.checkPermission
     * passes. Otherwise it shows a long permission-denied toast and leaves the current grid
     * unchanged.
     */
    public void updateViewStatus(String value) {
        this.current_value = value;
        if (this.position == 0) {
            if (Utility.checkPermission(getActivity())) {
                new HideVideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }

        } else if (this.position == 1) {
            if (Utility.checkPermission(getActivity())) {
                new VideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Uses the same suffix filter as getAllShownImages, but scans the saved folder and does not
     * sort, so entries follow listFiles order.
     */
    private ArrayList<String> getAllImage() {
        dataListImage = new ArrayList<>();
        image_path = new ArrayList<>();
        File[] listFile = new File(Utility.folder_saved_path).listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getName().endsWith(".jpg") || listFile[i].getName().endsWith(".JPG") || listFile[i].getName().endsWith(".png") || listFile[i].getName().endsWith(".PNG")) {
                    dataListImage.add(listFile[i].getPath());
                    image_path.add(listFile[i].getPath());
                }
            }
            return ((ArrayList<String>) dataListImage);
        } else
            return null;
    }

    /**
     * Loads the saved-folder images for tag 1 off the main thread and binds them in onPostExecute.
     */
    public class VideoData extends AsyncTask<Void, Void, ArrayList<String>> {
        public ProgressDialog pDialog;
        public Activity appContext;

        public VideoData(Activity appContext) {
            this.appContext = appContext;
        }

        @Override
        public void onPreExecute() {
            pDialog = new ProgressDialog(appContext);
            pDialog.setMessage("Please Wait...");
            pDialog.setCancelable(false);
        }

        @Override
        public ArrayList<String> doInBackground(Void... unused) {
            return getAllImage();
        }

        @Override
        public void onPostExecute(ArrayList<String> videos) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // videos is null when the folder could not be listed. The last argument is "" here and
            // "Status" in HideVideoData.
            recyclerViewAdapter = new ImageListAdapter(getActivity(), videos, image_path, "");

            recyclerView.setAdapter(recyclerViewAdapter);
            // Visibility is decided by dataListImage, not by the returned list. After a failed
            // listing that field is an empty list, so the not-found message shows.
            if (dataListImage != null && dataListImage.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txtDataNotFound.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                txtDataNotFound.setVisibility(View.VISIBLE);
            }

            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }

    /**
     * Loads the status-folder images for tag 0 and shows a non-cancelable progress dialog while
     * the scan runs.
     */
    public class HideVideoData extends AsyncTask<Void, Void, ArrayList<String>> {
        public ProgressDialog pDialog;
        public Activity appContext;

        public HideVideoData(Activity appContext) {
            this.appContext = appContext;
        }

        @Override
        public void onPreExecute() {
            pDialog = new ProgressDialog(appContext);
            pDialog.setMessage("Please Wait...");
            pDialog.show();
            pDialog.setCancelable(false);
        }

        @Override
        public ArrayList<String> doInBackground(Void... unused) {
            return getAllShownImages();
        }

        @Override
        public void onPostExecute(ArrayList<String> videos) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerViewAdapter = new ImageListAdapter(getActivity(), videos, image_path, "Status");

            recyclerView.setAdapter(recyclerViewAdapter);
            if (dataListImage != null && dataListImage.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txtDataNotFound.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                txtDataNotFound.setVisibility(View.VISIBLE);
            }

            // Dismissed and cleared once the list is bound, so the finished task holds no dialog.
            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }


    // Orders files newest first by last-modified time
    public static class Sorting implements Comparator<File> {

        @Override
        public int compare(File f1, File f2) {
            // Compares with > and < instead of subtracting, so the long timestamps are never
            // narrowed to int. For example, f1 at 2000 ms and f2 at 1000 ms gives -1, which puts
            // f1 first. Equal times give 0, and the stable Arrays.sort keeps such files in
            // listFiles order.
            if (f1.lastModified() > f2.lastModified()) {
                return -1;
            } else if (f1.lastModified() < f2.lastModified()) {
                return 1;
            }
            return 0;
        }
    }

}
