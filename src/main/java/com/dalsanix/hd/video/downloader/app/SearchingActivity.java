/*
 * A browser screen that loads addresses in a WebView, watches the pages it shows for video links,
 * and offers them for download or playback. Addresses from the intent, the address field, the
 * toolbar buttons and the site tiles all go through reloadURL, whose background task checks the
 * link and then loads it, or loads a Google search for the typed text. As pages load, the WebView
 * callbacks keep the title and address in step and fill listVideos: Dailymotion and Vimeo pages
 * are parsed for quality streams, and on most other pages each requested resource is probed for a
 * video content type. The download button reads listVideos and shows a notice, one confirm dialog
 * or a pick list, and a chosen link goes to a download or to an external player. The list is
 * cleared when each page starts, so it holds only what the current page turned up.
 */
package com.dalsanix.hd.video.downloader.app;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dalsanix.hd.video.downloader.app.RowModelClass.NotiTaskItem;
import com.dalsanix.hd.video.downloader.app.RowModelClass.URLVideoSize;
import com.dalsanix.hd.video.downloader.app.UtilsClass.MyArrayList;
import com.dalsanix.hd.video.downloader.app.UtilsClass.NotificationAsync;
import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;
import com.dalsanix.hd.video.downloader.app.vimeolibs.OnVimeoExtractionListener;
import com.dalsanix.hd.video.downloader.app.vimeolibs.VimeoExtractor;
import com.dalsanix.hd.video.downloader.app.vimeolibs.VimeoVideo;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick method handles the toolbar buttons and the site
 * tiles that findViews registers.
 */
public class SearchingActivity extends AppCompatActivity  implements View.OnClickListener {

    /**
     * Last notification id handed out; downloadVideo raises it before each use, so starting from
     * 200 the first task gets 201.
     */
    private int ID_NOTIFICATION = 200;
    /**
     * Tasks started by downloadVideo on platforms below API 23, each paired with its notification
     * id.
     */
    public ArrayList<NotiTaskItem> listAsync = new ArrayList<>();
    public String TAG = "WebBrowser---> ";
    /**
     * Last Dailymotion address passed to checkDailymotion; doUpdateVisitedHistory calls it again
     * only when the address differs, so repeated history updates for one page do not refetch it.
     */
    private String dailymotionURLLast = "";
    /**
     * Links found on the current page, shared by the probes that add to it, startedPage and
     * checkDailymotion and checkVimeo that clear it, and the download button that reads it.
     */
    public ArrayList<URLVideoSize> listVideos = new ArrayList<>();
    private EditText editSearch;
    private FloatingActionButton fabDownload;
    private ImageView imgRefresh, imgSearch;
    private LinearLayout lytDailyMotion;
    public LinearLayout lytDefaultScreen;
    private LinearLayout lytFacebook;
    private LinearLayout lytGift;
    private LinearLayout lytGoogle;
    private LinearLayout lytInstagram;
    private LinearLayout lytLiveLeak;
    private LinearLayout lytVimeo;
    private ProgressBar progressBar;
    /**
     * Title of the current page, used as the label in the pick and confirm dialogs and as the
     * title of notification downloads.
     */
    private String strTitle = "";
    /**
     * Current address; it stays null until the intent or a page sets it, and InternetConnection
     * opens the start-up page only while it is null.
     */
    private String strURL = null;
    /**
     * Address passed in by the starting intent under "str_url"; it may be null.
     */
    public String str_url = null;
    /**
     * Last Vimeo address passed to checkVimeo, used like dailymotionURLLast.
     */
    private String vimeoURLLast = "";
    private WebView webView;

    public boolean is_default = true;

    /**
     * Scanner client whose callbacks do nothing; FileDownload passes it because scanFile takes a
     * client.
     */
    public static class refreshData implements MediaScannerConnection.MediaScannerConnectionClient {
        public void onMediaScannerConnected() {
        }

        public void onScanCompleted(String path, Uri uri) {
        }
    }

    @Override 
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    public void onCreate(Bundle bundle) {
        // setContentView has to come before findViews, which looks up views in this layout.
        super.onCreate(bundle);
        setContentView(R.layout.activity_searching);

        // requireNonNull throws at once if the theme gives this screen no action bar, rather than
        // failing later on a null.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // Every later step uses the views and listeners set up here, so this has to run first.
        findViews();
        // The window resizes instead of being covered when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        is_default = true;

        Utility.checkWritePermission(this);

        Intent intent = getIntent();
        str_url = intent.getStringExtra("str_url");

        // Only a non-empty extra is treated as an address; otherwise strURL stays null and the
        // start-up page setting decides what opens.
        if (str_url != null && !str_url.isEmpty()) {
            strURL = str_url;

            /*for internet connection check here*/
            if (!Utility.isNetworkConnected(this)) {
                Utility.alertdialogInternet(this);
            } else {
                // The check runs in the background; its onPostExecute runs on the UI thread only
                // after onCreate returns, by which time initView has attached the web clients.
                reloadURL(strURL);
            }
        }
        // This also runs initView, which attaches the web clients and download button listener
        // online or offline, so they work once the network returns.
        InternetConnection();

        // The field starts unable to take focus so it does not grab it when the screen opens;
        // webViewTouch makes it focusable on the first touch.
        editSearch.setFocusableInTouchMode(false);
        editSearch.setFocusable(false);
        editSearch.setOnTouchListener(new webViewTouch());
        editSearch.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            // Any of these actions submits the field text as the address.
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                Utility.hideSoftKeyboard(this, editSearch);
                strURL = editSearch.getText().toString();
                if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                    Utility.alertdialogInternet(SearchingActivity.this);
                } else {
                    reloadURL(strURL);
                }
            }
            // Returning false lets the keyboard's default handling of the action go on after the
            // address is submitted.
            return false;
        });

        // Zoom is off, both as pinch support and as on-screen controls.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(false);

        /* for Load WebView*/
        webView.loadUrl(strURL);
        // Handles keys while the WebView has focus, so back first walks the page history before
        // any reset.
        webView.setOnKeyListener((view, keyCode, event) -> {
            // One back press steps back once in the page history.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && webView.canGoBack()) {
                webViewGoBack();
                return true;
            }

            // A back press with no page to go back to resets a listed site to the Google home
            // page. Back is consumed; every other key goes on to the page, such as its forms.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !editSearch.getText().toString().isEmpty() && (editSearch.getText().toString().contains("google.com")
                    || editSearch.getText().toString().contains("facebook.com")
                    || editSearch.getText().toString().contains("instagram.com")
                    || editSearch.getText().toString().contains("vimeo.com")
                    || editSearch.getText().toString().contains("dailymotion.com")
                    || editSearch.getText().toString().contains("liveleak.com")
                    || editSearch.getText().toString().contains("https://www.google.com/search?q="))) {

                editSearch.setText(null);
                strURL = "https://www.google.com";
                webView.loadUrl("https://www.google.com");

            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
    }




    /**
     * Queues the link with the system DownloadManager under fileName in the app's download folder.
     * From API 30 the file goes under the app's external files directory, with folder_path as its
     * subfolder; below that folder_path is taken as an absolute path and used as a file URI.
     */
    @SuppressLint("ObsoleteSdkInt")
    private void FileDownload(String url, String fileName) {
        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            request.setDestinationInExternalFilesDir(getApplicationContext(), Utility.folder_path + "/", fileName);
        } else {
            request.setDestinationUri(Uri.parse("file://" + Utility.folder_path + "/" + fileName));
        }
        request.setMimeType(Utility.getMimeType("file://" + Utility.folder_path + "/" + fileName));
        // The system notification stays visible during and after the download.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDescription("Download " + fileName);
        request.setTitle("Download " + fileName);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            request.setDestinationInExternalFilesDir(getApplicationContext(), Utility.folder_path + "/", fileName);
        } else {
            request.setDestinationUri(Uri.parse("file://" + Utility.folder_path + "/" + fileName));
        }

        Toast.makeText(getApplicationContext(), "Downloading Start", Toast.LENGTH_SHORT).show();
        downloadManager.enqueue(request);

        String[] paths = {Utility.folder_path + "/" + fileName};
        String[] mimeTypes = {"video/mp4"};
        // The scan is requested right after enqueueing, for the path the download will write, with
        // the MIME type fixed to MP4.
        MediaScannerConnection.scanFile(this, paths, mimeTypes, new refreshData());
    }

    /**
     * Fetches the raw page HTML and lets ClientResponse pull the stream links out of it; the list
     * is emptied first so that only this page's streams remain.
     */
    private void checkDailymotion(String url) {
        listVideos.clear();
        // Spaces are removed so that an address with stray spaces still matches the pattern below.
        String noSpaces = url.replaceAll(" ", "");
        // The pattern keeps the first http or https address in the text; if there is none, a toast
        // is shown and nothing is fetched.
        if (Utility.getRegexBack(noSpaces, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)").isEmpty()) {
            Toast.makeText(this, "Please Check Url. if correct!", Toast.LENGTH_SHORT).show();
            return;
        }
        String pageUrl = Utility.getRegexBack(noSpaces, "(http(s)?:\\/\\/(.+?\\.)?[^\\s\\.]+\\.[^\\s\\/]{1,9}(\\/[^\\s]+)?)");
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // The request goes out with a desktop browser user agent string instead of the library
        // default.
        asyncHttpClient.setUserAgent("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11_3) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.109 Safari/537.36");
        asyncHttpClient.get(pageUrl, new ClientResponse());
    }

    @SuppressLint("StaticFieldLeak")
    public class ClientResponse extends TextHttpResponseHandler {
        public void onStart() {
        }

        public void onFinish() {
        }

        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        }

        public void onSuccess(int statusCode, Header[] headers, String responseString) {
            if (responseString != null) {
                // Lazily captures the text after "qualities": up to the first "}]}", which the
                // match consumes and leaves out of the captured group.
                String qualities = Utility.getRegexBack(responseString, "\"qualities\":((.+?))\\}\\]\\}");
                if (!qualities.isEmpty()) {
                    // Puts back the "}]}" the match removed, so the captured text closes as a JSON
                    // object again; an empty capture is left empty.
                    qualities = qualities + "}]}";
                }
                // Each resolution has its own try block: a missing key makes getJSONArray throw
                // JSONException and skips just that resolution, and an empty string makes every
                // block throw, so nothing is added.
                try {
                    JSONObject json = new JSONObject(qualities);
                    if (json.getJSONArray("360") != null) {
                        // Takes the second entry (index 1) of the array for this resolution and
                        // its "url" field.
                        String url = json.getJSONArray("360").getJSONObject(1).getString("url");
                        if (url != null) {
                            URLVideoSize urlVideoSize = new URLVideoSize(url, "360p");
                            if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                                listVideos.add(urlVideoSize);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject json = new JSONObject(qualities);
                    if (json.getJSONArray("380") != null) {
                        String url = json.getJSONArray("380").getJSONObject(1).getString("url");
                        if (url != null) {
                            URLVideoSize urlVideoSize = new URLVideoSize(url, "380p");
                            if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                                listVideos.add(urlVideoSize);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject json = new JSONObject(qualities);
                    if (json.getJSONArray("480") != null) {
                        String url = json.getJSONArray("480").getJSONObject(1).getString("url");
                        if (url != null) {
                            URLVideoSize urlVideoSize = new URLVideoSize(url, "480p");
                            if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                                listVideos.add(urlVideoSize);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject json = new JSONObject(qualities);
                    if (json.getJSONArray("720") != null) {
                        String url = json.getJSONArray("720").getJSONObject(1).getString("url");
                        if (url != null) {
                            URLVideoSize urlVideoSize = new URLVideoSize(url, "720p");
                            if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                                listVideos.add(urlVideoSize);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    JSONObject json = new JSONObject(qualities);
                    if (json.getJSONArray("1080") != null) {
                        String url = json.getJSONArray("1080").getJSONObject(1).getString("url");
                        if (url != null) {
                            URLVideoSize urlVideoSize = new URLVideoSize(url, "1080p");
                            if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                                listVideos.add(urlVideoSize);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Probes one resource on a new thread, as network work cannot run on the main thread; one
     * thread starts for every resource the page loads.
     */
    private void checkVideo(final String url) {
        new Thread() {
            public void run() {
                URLConnection connection;
                try {
                    connection = new URL(url).openConnection();
                } catch (IOException e) {
                    e.printStackTrace();
                    connection = null;
                }
                if (connection != null) {
                    // Reading the header is what makes the request; a failure there surfaces as an
                    // exception from this call.
                    String contentType = connection.getHeaderField("Content-Type");
                    if (contentType != null && contentType.contains("video")) {
                        // getContentLength returns -1 when the size is unknown, which gives a
                        // negative size that the threshold check below rejects.
                        double contentLength = connection.getContentLength();
                        // Size in tenths of a megabyte: 5,242,880 bytes is 5.0 MB, so this gives
                        // 50.0, and the label below reads "5.0 MB".
                        double tenthsOfMB = contentLength / 1048576.0d * 10.0d;
                        // Truncating to whole tenths drops small files: 150,000 bytes gives 1.43,
                        // truncated to 0.1, which is not above 0.1, so it is skipped; 250,000
                        // bytes gives 0.2 and is kept.
                        if (((int) tenthsOfMB) / 10.0d > 0.1d) {
                            URLVideoSize urlVideoSize = new URLVideoSize(url, ((int) tenthsOfMB) / 10.0d + " MB");
                            // The list is only touched on the UI thread, where pages clear and
                            // read it, so probes running side by side neither race nor add twice.
                            runOnUiThread(() -> {
                                if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                                    listVideos.add(urlVideoSize);
                                }
                            });
                        }
                    }
                    // Only HTTP connections are disconnected; for other kinds of URL the
                    // connection is simply dropped.
                    if (connection instanceof HttpURLConnection) {
                        ((HttpURLConnection) connection).disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * Asks the Vimeo extractor for the page's streams after emptying the list.
     */
    private void checkVimeo(String url) {
        listVideos.clear();
        VimeoExtractor.getInstance().fetchVideoWithURL(url, null, new OnVimeoExtractionListener() {
            public void onSuccess(VimeoVideo vimeoVideo) {
                // Looks up four fixed quality labels and adds the ones present from highest to
                // lowest, so the pick list shows the largest first.
                String url1080 = vimeoVideo.getStreams().get("1080p");
                String url720 = vimeoVideo.getStreams().get("720p");
                String url540 = vimeoVideo.getStreams().get("540p");
                String url360 = vimeoVideo.getStreams().get("360p");
                if (url1080 != null) {
                    URLVideoSize urlVideoSize = new URLVideoSize(url1080, "1080p");
                    if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                        listVideos.add(urlVideoSize);
                    }
                }
                if (url720 != null) {
                    URLVideoSize urlVideoSize = new URLVideoSize(url720, "720p");
                    if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                        listVideos.add(urlVideoSize);
                    }
                }
                if (url540 != null) {
                    URLVideoSize urlVideoSize = new URLVideoSize(url540, "540p");
                    if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                        listVideos.add(urlVideoSize);
                    }
                }
                if (url360 != null) {
                    URLVideoSize urlVideoSize = new URLVideoSize(url360, "360p");
                    if (!MyArrayList.CheckExist(listVideos, urlVideoSize)) {
                        listVideos.add(urlVideoSize);
                    }
                }
            }

            // A failed extraction leaves the list empty, so the download button shows the
            // not-found notice.
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * Shows the found links as a list labelled with the page title and size; a tap opens the
     * confirm dialog for that link.
     */
    private void dialogDetectManyVideo(final ArrayList<URLVideoSize> arrayList) {
        // Titles are built in the same order as the list, so the tapped position maps straight
        // back to its link.
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < arrayList.size(); i++) {
            titles.add(strTitle + " - " + arrayList.get(i).getSize());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_list_item_1, titles));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(getResources().getString(R.string.pick_video));
        builder.setView(listView);
        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialogInterface, i) -> dialogInterface.dismiss());
        // The dialog is built before the item listener so that the listener can dismiss it after a
        // choice.
        final AlertDialog dialog = builder.create();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialogDetectOneVideo(arrayList.get(position));
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Asks whether to download the link or open it; the positive button downloads and the negative
     * button opens it in another app.
     */
    private void dialogDetectOneVideo(URLVideoSize urlVideoSize) {
        final String url = urlVideoSize.getUrl();
        final String message = strTitle + " - " + urlVideoSize.getSize();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.ask_download));
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.download), (dialogInterface, i) -> {
            downloadVideo(url);
            dialogInterface.dismiss();
        });
        builder.setNegativeButton(getResources().getString(R.string.open), (dialogInterface, i) -> {
            openVideo(url);
            dialogInterface.dismiss();
        });
        builder.create().show();
    }

    /**
     * Notice shown when the download button is pressed and no link has been found on the page.
     */
    private void dialogNotDetectVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.notice));
        builder.setMessage(getResources().getString(R.string.tv_notice));
        builder.setPositiveButton(getResources().getString(R.string.ok), (dialogInterface, i) -> dialogInterface.dismiss());
        builder.create().show();
    }

    /**
     * From API 23 the system DownloadManager is used, and the file name is the text after the last
     * slash of the link's path: ".../clip.mp4?t=1" gives "clip.mp4". Older versions run a
     * notification task with a new id, kept in listAsync.
     */
    private void downloadVideo(String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String path = Uri.parse(url).getEncodedPath();
            FileDownload(url, path.substring(path.lastIndexOf("/") + 1));
            return;
        }
        // With the field at 200, the first task here gets id 201 and the next one 202.
        ID_NOTIFICATION++;
        NotificationAsync notificationAsync = new NotificationAsync(this, ID_NOTIFICATION, strTitle, url);
        notificationAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        listAsync.add(new NotiTaskItem(notificationAsync, ID_NOTIFICATION));
    }

    /**
     * Looks up the views and routes the toolbar buttons and site tiles to onClick, which tells
     * them apart by reference.
     */
    private void findViews() {
        imgRefresh = findViewById(R.id.img_refresh);
        editSearch = findViewById(R.id.edit_search);
        imgSearch = findViewById(R.id.img_search);
        progressBar = findViewById(R.id.progress_bar);
        webView = findViewById(R.id.webView);
        lytDefaultScreen = findViewById(R.id.default_screen);
        lytGoogle = findViewById(R.id.lyt_google);
        lytFacebook = findViewById(R.id.lyt_facebook);
        lytInstagram = findViewById(R.id.lyt_instagram);
        lytVimeo = findViewById(R.id.lyt_vimeo);
        lytDailyMotion = findViewById(R.id.lyt_daily_motion);
        lytLiveLeak = findViewById(R.id.lyt_live_leak);
        fabDownload = findViewById(R.id.fab_download);
        // Both toolbar icons are tinted with the same app colour.
        imgRefresh.setColorFilter(ContextCompat.getColor(this, R.color.color_1), PorterDuff.Mode.SRC_IN);
        imgSearch.setColorFilter(ContextCompat.getColor(this, R.color.color_1), PorterDuff.Mode.SRC_IN);
        imgRefresh.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
        lytGoogle.setOnClickListener(this);
        lytFacebook.setOnClickListener(this);
        lytInstagram.setOnClickListener(this);
        lytVimeo.setOnClickListener(this);
        lytDailyMotion.setOnClickListener(this);
        lytLiveLeak.setOnClickListener(this);
    }

    /**
     * Keeps the title, address and address field in step with the finished page, and stores it as
     * the last page for the start-up page setting.
     */
    private void finishedPage(String strURL, String strTitle) {
        this.strTitle = strTitle;
        this.strURL = strURL;
        editSearch.setText(strURL);
        saveLastPage();
    }

    /**
     * Opens the page chosen by the start-up setting: 1 opens the saved home page (default
     * about:blank), 2 opens the last page saveLastPage stored (default empty), and 0 or any other
     * value opens nothing.
     */
    private void firstOpen() {
        SharedPreferences settings = getSharedPreferences("video_downloader_settings", MODE_PRIVATE);
        String homePageUrl = settings.getString("settings_home_page_url", "about:blank");
        int startUpPage = settings.getInt("settings_start_up_page", 0);
        if (startUpPage == 1) {
            reloadURL(homePageUrl);
        }
        if (startUpPage == 2) {
            // Reads the "video_downloader_main" file that saveLastPage writes, not the settings
            // file above.
            reloadURL(getSharedPreferences("video_downloader_main", MODE_PRIVATE).getString("settings_last_page_url", ""));
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // The download button reads listVideos at the moment of the tap.
        fabDownload.setOnClickListener(new webViewClick());
        WebSettings webViewSettings = webView.getSettings();

        //Basic Settings
        webViewSettings.setJavaScriptEnabled(true);
        webViewSettings.setAllowFileAccess(true);

        //Extra Settings
        try {
            WebSettings.class.getMethod("setDomStorageEnabled", Boolean.TYPE).invoke(webViewSettings, Boolean.TRUE);

            Method m = WebSettings.class.getMethod("setDatabaseEnabled", Boolean.TYPE);
            m.invoke(webViewSettings, Boolean.TRUE);

            m = WebSettings.class.getMethod("setDatabasePath", String.class);
            m.invoke(webViewSettings, "/data/data/" + getPackageName() + "/databases/");

            m = WebSettings.class.getMethod("setAppCacheMaxSize", Long.TYPE);
            // 1024 * 1024 * 8 is 8,388,608 bytes, an 8 MB cache limit.
            m.invoke(webViewSettings, 1024 * 1024 * 8);

            m = WebSettings.class.getMethod("setAppCachePath", String.class);
            m.invoke(webViewSettings, "/data/data/" + getPackageName() + "/cache/");

            m = WebSettings.class.getMethod("setAppCacheEnabled", Boolean.TYPE);
            m.invoke(webViewSettings, Boolean.TRUE);
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException nsme) {
        }

        // The clients are attached last; they drive the address field, the progress bar and the
        // video detection.
        webView.setWebChromeClient(new webClients());
        webView.setWebViewClient(new webViewClients());
    }

    /**
     * Updates the title and address field like finishedPage, but saves nothing and, unlike
     * startedPage, keeps the links found so far.
     */
    private void loadingPage(String strURL, String strTitle) {
        this.strTitle = strTitle;
        this.strURL = strURL;
        editSearch.setText(strURL);
    }

    /**
     * A list of 0 links shows the notice, exactly 1 goes straight to the confirm dialog, and 2 or
     * more show the pick list.
     */
    private void onClickDownloadView(ArrayList<URLVideoSize> arrayList) {
        if (arrayList.size() <= 0) {
            dialogNotDetectVideo();
        } else if (arrayList.size() == 1) {
            dialogDetectOneVideo(arrayList.get(0));
        } else {
            dialogDetectManyVideo(arrayList);
        }
    }

    /**
     * Hands the link to whichever app handles video.
     */
    private void openVideo(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/*");
        startActivity(intent);
    }

    /**
     * Each call starts a new task; the page loads when the task's check finishes.
     */
    private void reloadURL(String url) {
        new IsOnline().execute(url);
    }

    /**
     * clear() empties the whole file before the write, so it holds only the last page address.
     */
    private void saveLastPage() {
        SharedPreferences.Editor edit = getSharedPreferences("video_downloader_main", MODE_PRIVATE).edit();
        edit.clear();
        edit.putString("settings_last_page_url", strURL);
        edit.apply();
    }

    /**
     * Runs when a page starts loading; clearing the list here keeps links from the previous page
     * out of the download choices.
     */
    private void startedPage(String strURL, String strTitle) {
        listVideos.clear();
        this.strTitle = strTitle;
        this.strURL = strURL;

        editSearch.setText(strURL);
    }

    private void webViewGoBack() {
        webView.goBack();
    }

    /**
     * Shows the no-network dialog when offline; when online it opens the start-up page if no
     * address was given.
     */
    public void InternetConnection() {
        if (!Utility.isNetworkConnected(this)) {
            Utility.alertdialogInternet(this);
        } else if (strURL == null) {
            // The start-up page opens only when no address was passed in, so it cannot replace
            // the page asked for.
            firstOpen();
        }
        initView();
    }

    @SuppressLint("StaticFieldLeak")
    public class IsOnline extends AsyncTask<String, Void, Boolean> {
        private String strURL = "";
        private String query = "";

        private IsOnline() {
        }

        @SuppressLint("WrongConstant")
        public Boolean doInBackground(String... urls) {
            // query keeps the text as typed, for the search fallback if the address does not
            // answer.
            strURL = urls[0];
            query = urls[0];
            try {
                // Checks the active network first; when it reports no connection, the task returns
                // false and a search is loaded.
                if (Objects.requireNonNull(((ConnectivityManager)SearchingActivity.this.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo()).isConnectedOrConnecting()) {
                    strURL = Utility.stdUrl(strURL);
                    HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(strURL).openConnection();
                    // Each attempt may wait one second to connect.
                    httpURLConnection.setConnectTimeout(1000);
                    httpURLConnection.connect();
                    int code = httpURLConnection.getResponseCode();
                    httpURLConnection.disconnect();
                    if (code == HttpURLConnection.HTTP_OK) {
                        return Boolean.TRUE;
                    }
                    // On any other reply one more request is made with the leading "http:"
                    // replaced by "https:"; only a 200 there counts as reachable.
                    strURL = strURL.replaceFirst("^http:", "https:");
                    HttpURLConnection httpURLConnection2 = (HttpURLConnection) new URL(strURL).openConnection();
                    httpURLConnection2.setConnectTimeout(1000);
                    httpURLConnection2.connect();
                    int code2 = httpURLConnection2.getResponseCode();
                    httpURLConnection2.disconnect();
                    return code2 == HttpURLConnection.HTTP_OK;
                }
            } catch (IOException e) {
                e.printStackTrace();
                return Boolean.FALSE;
            }

            return Boolean.FALSE;
        }

        public void onPostExecute(Boolean reachable) {
            super.onPostExecute(reachable);
            if (reachable) {
                webView.loadUrl(strURL);
            } else {
                // Any failure, including an IOException from either request, loads a Google search
                // built from the typed text.
                webView.loadUrl(Utility.getGoogleSearchUrl(query));
            }
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The up arrow in the action bar closes the screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refresh and search both reload whatever text is in the field; the site tiles pass a bare
     * domain, which IsOnline turns into a full address before loading.
     */
    @Override
    public void onClick(View view) {
        if (view == imgRefresh) {
            Utility.hideSoftKeyboard(this, editSearch);
            strURL = editSearch.getText().toString();
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL(strURL);
            }
        } else if (view == imgSearch) {
            Utility.hideSoftKeyboard(this, editSearch);
            strURL = editSearch.getText().toString();
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL(strURL);
            }
        } else if (view == lytGoogle) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("google.com");
            }
        } else if (view == lytFacebook) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("facebook.com");
            }
        } else if (view == lytInstagram) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("instagram.com");
            }
        } else if (view == lytVimeo) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("vimeo.com");
            }
        } else if (view == lytDailyMotion) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("dailymotion.com");
            }
        } else if (view == lytLiveLeak) {
            if (!Utility.isNetworkConnected(SearchingActivity.this)) {
                Utility.alertdialogInternet(SearchingActivity.this);
            } else {
                reloadURL("liveleak.com");
            }
        }
    }

    /**
     * Passes the pause and resume through to the WebView so it follows the screen's lifecycle.
     */
    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    /**
     * Drives the progress bar: shown during each progress update and hidden once the page reports
     * 100.
     */
    public class webClients extends WebChromeClient {
        public webClients() {
        }

        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Download button listener; it acts on the links gathered for the current page so far.
     */
    public class webViewClick implements View.OnClickListener {
        public void onClick(View view) {
            onClickDownloadView(listVideos);
        }
    }

    /**
     * Touch listener on the address field that lets it take focus and open the keyboard. Returning
     * false lets normal touch handling go on.
     */
    public class webViewTouch implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent motionEvent) {
            editSearch.setFocusableInTouchMode(true);
            editSearch.setFocusable(true);
            return false;
        }
    }

    /**
     * Page callbacks that tie loading to this screen: onPageStarted clears the links, history
     * updates start site-specific extraction, resource loads start probes, and onPageFinished
     * saves the page.
     */
    public class webViewClients extends WebViewClient {
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            progressBar.setVisibility(View.VISIBLE);
            // The superclass returns false, so the WebView loads the link itself; only the
            // progress bar is shown here.
            return super.shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
            startedPage(url, webView.getTitle());
        }

        @Override
        public void onPageCommitVisible(WebView webView, String url) {
            super.onPageCommitVisible(webView, url);
            loadingPage(url, webView.getTitle());
        }

        @Override
        public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(webView, url, isReload);
            loadingPage(url, webView.getTitle());
            // The last-address checks keep a reload or repeated history update of the same page
            // from starting the extractor again.
            if (url.contains("dailymotion.com") && !dailymotionURLLast.equals(url)) {
                dailymotionURLLast = url;
                checkDailymotion(url);
            }
            if (url.contains("vimeo.com") && !vimeoURLLast.equals(url)) {
                vimeoURLLast = url;
                checkVimeo(url);
            }
        }

        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
            // Pages of the excluded sites get no per-resource probes; Dailymotion and Vimeo pages
            // get their streams from the extractors started on history updates instead.
            if (strURL != null && !strURL.contains("youtube.com") && !strURL.equals("soundcloud.com") && !strURL.contains("dailymotion.com") && !strURL.contains("vimeo.com")) {
                checkVideo(url);
            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
            // The finished page's address is stored as the last page for the start-up page
            // setting.
            finishedPage(url, webView.getTitle());
        }
    }

}
