/*
 * Lists video files from one of two folders in a two-column grid, choosing the folder by the
 * integer tag given to setTags. updateViewStatus checks storage permission and starts a background
 * task. Tag 0 takes .mp4 files from the status folder, newest first; tag 1 takes many video types
 * from the saved folder, in listFiles order. Each scan fills two parallel path lists on a worker
 * thread, and onPostExecute, on the main thread, builds a VideoListAdapter and switches between
 * the grid and a not-found message. After either branch a network check may show a toast without
 * affecting the load.
 */
package com.dalsanix.hd.video.downloader.app.fragment;

import android.annotation.SuppressLint;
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
import com.dalsanix.hd.video.downloader.app.adapter.VideoListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class Video_SubFragment extends Fragment {
    /**
     * Holds the same paths as dataListVideo, in the same order. It is replaced at the start of
     * every scan and handed to the adapter as its second list.
     */
    public ArrayList<String> video_path = new ArrayList<>();
    /**
     * 0 selects the status folder and 1 the saved folder. Any other value makes updateViewStatus
     * do nothing, including the network check.
     */
    public int position;
    public VideoListAdapter recyclerViewAdapter;
    public View view;
    /**
     * Reset to an empty list at the start of every scan, even when the folder can't be listed, so
     * the empty-state check sees an empty list rather than null.
     */
    public List<String> dataListVideo;
    public String current_value = "";
    private RecyclerView recyclerView;
    private TextView txtDataNotFound;

    public Video_SubFragment() {

    }

    public int getTags() {
        return position;
    }

    /**
     * Only warns: when Utility.isNetworkConnected reports no connection, it shows a short toast.
     * Objects.requireNonNull throws NullPointerException if the fragment has no activity, for
     * example after it is detached.
     */
    private void InternetConnection() {
        if (!Utility.isNetworkConnected(Objects.requireNonNull(getActivity()))) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both fields stay null until view is inflated, and onPostExecute in either task dereferences
     * them. So this must run from onCreateView before any task completes.
     */
    private void findViews() {
        recyclerView = view.findViewById(R.id.my_recycler_view);
        txtDataNotFound = view.findViewById(R.id.txt_data_not_found);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_sub_video_list, container, false);
        findViews();
        return view;
    }

    public void setTags(int i) {
        position = i;
    }

    /**
     * Stores value. For tag 0 or 1 it starts the matching scan when Utility.checkPermission
     * passes, or shows a long permission-denied toast when it fails. The network check runs in
     * both cases, after the task has been started.
     */
    public void updateViewStatus(String value) {
        current_value = value;
        if (position == 0) {
            if (Utility.checkPermission(getActivity())) {
                new HideVideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
            InternetConnection();
        } else if (position == 1) {
            if (Utility.checkPermission(getActivity())) {
                new VideoData(getActivity()).execute();
            } else {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
            InternetConnection();
        }
    }

    /**
     * Returns saved-folder paths whose names match a video pattern, or null when listFiles gives
     * null. Only ".MP4" must be the suffix; every other pattern can appear anywhere in the name,
     * because it is tested with contains. So "clip.mp4.tmp" and "a.mov.bak" are kept, while
     * "b.Mp4" matches nothing, since matching is case-sensitive.
     */
    private ArrayList<String> getAllVideo() {
        dataListVideo = new ArrayList<>();
        video_path = new ArrayList<>();
        File[] listFile = new File(Utility.folder_saved_path).listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getName().endsWith(".MP4")
                        || listFile[i].getName().contains(".mp4")
                        || listFile[i].getName().contains(".M4V")
                        || listFile[i].getName().contains(".m4v")
                        || listFile[i].getName().contains(".M4P")
                        || listFile[i].getName().contains(".m4p")
                        || listFile[i].getName().contains(".AVI")
                        || listFile[i].getName().contains(".avi")
                        || listFile[i].getName().contains(".WMV")
                        || listFile[i].getName().contains(".wmv")
                        || listFile[i].getName().contains(".MPEG")
                        || listFile[i].getName().contains(".mpeg")
                        || listFile[i].getName().contains(".SWF")
                        || listFile[i].getName().contains(".swf")
                        || listFile[i].getName().contains(".MOV")
                        || listFile[i].getName().contains(".mov")
                        || listFile[i].getName().contains(".MPG")
                        || listFile[i].getName().contains(".mpg")
                        || listFile[i].getName().contains(".FLV")
                        || listFile[i].getName().contains(".flv")
                ) {
                    dataListVideo.add(listFile[i].getPath());
                    video_path.add(listFile[i].getPath());

                }
            }
            return ((ArrayList<String>) dataListVideo);
        } else {
            return null;
        }
    }

    /**
     * Loads the saved-folder videos for tag 1 off the main thread and binds them in onPostExecute.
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
            return getAllVideo();
        }

        @Override
        public void onPostExecute(ArrayList<String> videos) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            // videos is null when the folder could not be listed. The last argument is "" here and
            // "Status" in HideVideoData.
            recyclerViewAdapter = new VideoListAdapter(getActivity(), videos, video_path, "");

            recyclerView.setAdapter(recyclerViewAdapter);
            // Makes the same test as HideVideoData, written the other way round: a null or empty
            // dataListVideo hides the grid and shows the message.
            if (dataListVideo == null || dataListVideo.size() <= 0) {
                recyclerView.setVisibility(View.GONE);
                txtDataNotFound.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                txtDataNotFound.setVisibility(View.GONE);
            }

            if (pDialog != null) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }


    /**
     * Silences the lint warning for this non-static inner AsyncTask, which keeps a reference to
     * the fragment and its activity while it runs.
     */
    @SuppressLint("StaticFieldLeak")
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
            // Shown before the scan and made non-cancelable, so it stays up until onPostExecute
            // dismisses it.
            pDialog.show();
            pDialog.setCancelable(false);
        }

        @Override
        public ArrayList<String> doInBackground(Void... unused) {
            return getAllShownVideos();
        }

        @Override
        public void onPostExecute(ArrayList<String> videos) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
            recyclerViewAdapter = new VideoListAdapter(getActivity(), videos, video_path, "Status");

            recyclerView.setAdapter(recyclerViewAdapter);
            // Checks the field rather than videos; after a failed listing the field is an empty
            // list, so the not-found message appears.
            if (dataListVideo != null && dataListVideo.size() > 0) {
                recyclerView.setVisibility(View.VISIBLE);
                txtDataNotFound.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                txtDataNotFound.setVisibility(View.VISIBLE);
            }

            // Dismissed and set to null once the list is bound.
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
            // Compares with > and < instead of subtracting, so the long times are never narrowed
            // to int. For example, f1 at 5000 ms and f2 at 3000 ms gives -1, which places f1
            // first. Equal times give 0, and the stable Arrays.sort keeps such files in listFiles
            // order.
            if (f1.lastModified() > f2.lastModified()) {
                return -1;
            } else if (f1.lastModified() < f2.lastModified()) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * Scans the status folder for tag 0. It sorts all entries newest first, then keeps names
     * ending in exactly .mp4 or .MP4, so "x.mov" and "y.Mp4" are skipped. Both fields are reset
     * before listing, and null is returned when listFiles gives null.
     */
    private ArrayList<String> getAllShownVideos() {
        dataListVideo = new ArrayList<>();
        video_path = new ArrayList<>();
        File[] listFile = new File(Utility.folder_status_path).listFiles();
        if (listFile != null) {
            // Sorting before the filter keeps the surviving videos newest first.
            Arrays.sort(listFile, new Sorting());
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getName().endsWith(".mp4") || listFile[i].getName().endsWith(".MP4")) {
                    dataListVideo.add(listFile[i].getPath());
                    video_path.add(listFile[i].getPath());

                }
            }
            return ((ArrayList<String>) dataListVideo);
        } else {
            return null;
        }
    }


}
