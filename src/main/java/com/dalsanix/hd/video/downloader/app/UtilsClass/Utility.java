/*
 * Static helpers and app-wide settings used across the app's screens: store and share intents,
 * colour and drawable choice, string and URL clean-up, file-type lookup, network and
 * storage-permission checks, and interstitial and banner ad display. The public static fields act
 * as shared mutable configuration: ad type strings, click counters and banner image URLs are read
 * by the ad methods and can be reassigned by other code before those methods run.
 * viewInterstitialAds counts calls and picks a provider, while viewBannerAds makes one of three
 * banner containers visible. The personal-banner path starts a self-rescheduling flip animation
 * that stops once current_activity no longer names the activity that started it. None of the state
 * is synchronised, and the view, dialog and Handler calls need the main thread.
 */
package com.dalsanix.hd.video.downloader.app.UtilsClass;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.dalsanix.hd.video.downloader.app.R;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility {

    public static String response;
    public static int timeout = 120;
    /**
     * These paths are built once, when the class loads, from the external storage root at that
     * moment.
     */
    public static String folder_path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/VideoDownload";
    public static String folder_status_path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/WhatsApp/Media/.Statuses";
    public static String folder_saved_path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Video Player - Status";
    public static String folder_name = "VideoDownload";

    /**
     * Call counter for viewInterstitialAds. With first_view 2 and last_view 5, an ad shows on
     * calls 2 and 5. The counter then resets to 2, so later ads land on calls 8, 11 and so on,
     * once every third call.
     */
    public static int cnt_click = 0;
    public static int first_view = 2;
    public static int last_view = 5;
    /**
     * Used only when ad_type_full is "Both". true means the next interstitial comes from
     * IronSource and false means StartApp, and the flag flips after each ad.
     */
    public static boolean is_full = true;
    /**
     * viewInterstitialAds reads "IronSource" and "Both" case-insensitively. Any other value uses
     * StartApp.
     */
    public static String ad_type_full = "StartApp";
    /**
     * viewBannerAds matches "PersonalAds", "StartAppCover" and "NO" exactly. Any other value shows
     * the StartApp banner.
     */
    public static String ad_type_banner = "StartApp";
    public static String ad_type_native= "StartApp";
    public static String img_top_banner=null;
    public static String img_top_banner_2=null;
    public static String img_top_banner_click=null;
    public static String appKey = "YOUR_IRONSOURCE_APP_KEY";
    public static String app_version = null;
    public static String notice_message = null;
    public static String click_url = null;
    public static String btn_name = null;
    public static String share_app_url = null;
    public static String more_app_url = null;
    public static String is_view_more_apps = "false";
    public static String no_of_columns = "3";
    public static String news_headline = null;
    /**
     * Passed to setCancelable on the loading dialog in viewIronSourceAds, so false keeps the user
     * from dismissing it while the ad loads.
     */
    public static boolean is_dialog_cancel=false;
    public static boolean is_full_ads_click_time=false;
    public static boolean is_video_player_time_open=false;
    public static String main_native_1="NO";
    public static String main_native_2="StartAppCover";
    public static String main_native_3="NO";

    /**
     * Delay in milliseconds that bannerAnimation waits before each flip of the personal banner.
     */
    public static int banner_animation_time = 4000;
    public static boolean is_change_anim = false;
    public static String img_url_native = null;
    public static String img_url_banner = null;
    /**
     * When this is non-empty, each banner flip alternates between this image and img_url_banner.
     * When it is null or empty, the banner flips without changing its image.
     */
    public static String img_url_banner_2 = null;
    /**
     * true means the next flip loads img_url_banner_2 and false means img_url_banner.
     * bannerAnimation toggles it after each swap.
     */
    public static boolean is_banner_change = true;
    /**
     * Set by personalBannerAds to the full class name of the activity showing the banner.
     * bannerAnimation reschedules only while this still contains that activity's local class name.
     */
    public static String current_activity = null;
    public static String img_url_native_click = null;
    public static String img_url_banner_click = null;
    public static String is_rate_dialog_type = "Ad_Dialog";

    /**
     * Request codes passed to requestPermissions by checkWritePermission and checkPermission. The
     * activity's permission-result callback receives them to tell the two requests apart.
     */
    public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 123;



    /**
     * Tints the image with the white colour resource. The non-zero check skips only a resource
     * whose value is 0, which is fully transparent.
     */
    public static void changeImageViewColor(Activity mActivity, ImageView ImgColor) {
        int color = mActivity.getResources().getColor(R.color.white);
        if (color != 0) {
            ImgColor.setColorFilter(color);
        }
    }


    /**
     * Reads the "theme_color" int from default shared preferences. The default of 0 stands for "no
     * colour saved", so the background is then left unchanged.
     */
    public static void changeImageViewBG(Activity mActivity, ImageView ImgColor) {
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(mActivity);
        int color = preference.getInt("theme_color", 0);
        if (color != 0) {
            ImgColor.setBackgroundColor(color);
        }
    }

    /**
     * Opens more_app_url when it is set and non-empty, otherwise a fixed store developer page. If
     * no app handles the VIEW intent, a toast is shown instead of crashing.
     */
    public static void MoreApp(Activity mActivity) {
        Uri marketUri = Uri.parse("https://play.google.com/store/apps/developer?id=SampleStudio");
        if (more_app_url != null && !more_app_url.isEmpty())
        {
            marketUri = Uri.parse(more_app_url);
        }
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            mActivity.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses share_app_url as the override when it is non-empty, otherwise the store details page
     * for this app's own package name.
     */
    public static void RateUs(Activity mActivity) {
        Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName());
        if (share_app_url != null && !share_app_url.isEmpty())
        {
            marketUri = Uri.parse(share_app_url);
        }
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        try {
            mActivity.startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mActivity, "Unable to find market app", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The shared text is the share_desc string, a blank line, then the link, using the same
     * override rule as RateUs. Any exception is printed and swallowed, so a failed share does
     * nothing visible.
     */
    public static void ShareApp(Activity mActivity) {
        try {
            String shareBodyText = mActivity.getResources().getString(R.string.share_desc) + "\n\n" + "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
            if (share_app_url != null && !share_app_url.isEmpty())
            {
                shareBodyText = mActivity.getResources().getString(R.string.share_desc) + "\n\n" + share_app_url;
            }

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareBodyText);
            mActivity.startActivity(Intent.createChooser(shareIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cycles through ten button selectors by the remainder of i modulo 10. For example, i = 13
     * gives 3 and selector_box_btn_4. A negative i gives a negative remainder in Java, for example
     * -3, which falls through to the final else and selector_box_btn_1.
     */
    public static Drawable setColor(Activity mActivity, int i) {
        int color_id = i % 10;
        if (color_id == 0) {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_1);
        } else if (color_id == 1) {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_2);
        } else if (color_id== 2) {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_3);
        } else if (color_id == 3) {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_4);
        } else if (color_id == 4) {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_5);
        } else if (color_id == 5) {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_6);
        } else if (color_id == 6) {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_7);
        } else if (color_id == 7) {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_8);
        } else if (color_id == 8) {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_9);
        } else if (color_id== 9) {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_10);
        } else {
            return mActivity.getResources().getDrawable(R.drawable.selector_box_btn_1);
        }
    }

    /**
     * Keeps hue and saturation and scales the HSV value (brightness) to 80%, so a colour with
     * value 1.0 ends at 0.8. HSVToColor returns an opaque colour, so any alpha in the input is
     * lost.
     */
    public static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f; // value component
        color = Color.HSVToColor(hsv);
        return color;
    }


    /**
     * Hides the keyboard using the view's window token. It then makes the view non-focusable so a
     * tap does not bring the keyboard back, and the caller must re-enable focus to allow typing
     * again.
     */
    public static void hideSoftKeyboard(Context mContext, View v) {
        ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        v.getApplicationWindowToken(), 0);
        v.setFocusableInTouchMode(false);
        v.setFocusable(false);
    }

    public static void alertdialogInternet(Activity mActivity) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setCancelable(true);
        alertDialog.setTitle("No Internet connection.");
        alertDialog.setMessage("You have no internet connection");
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    /**
     * Returns false when there is no active network at all, otherwise whether that network reports
     * itself connected.
     */
    public static boolean isNetworkConnected(Context mContext) {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else {
            return ni.isConnected();
        }
    }

    public static String stdUrl(String u) {
        String u1 = u.trim();
        u1 = u1.replaceAll(" ", "");



        if (u1.contains("http")) {
            return u1;
        } else {
            return "http://" + u1;
        }
    }

    /**
     * Walks past leading characters for which Character.isWhitespace is true. An empty or
     * all-whitespace string yields "".
     */
    public static String ltrim(String source) {
        int index = 0;
        while (index < source.length() && Character.isWhitespace(source.charAt(index))) {
            index++;
        }
        return source.substring(index);
    }

    /**
     * Walks back from the last character. For an all-whitespace string the index ends at -1, so
     * substring(0, 0) returns "".
     */
    public static String rtrim(String source) {
        int index = source.length() - 1;
        while (index >= 0 && Character.isWhitespace(source.charAt(index))) {
            index--;
        }
        return source.substring(0, index + 1);
    }

    /**
     * Trims both ends, then removes the characters % & ! ? = @ wherever they appear. For example,
     * " a&b?.mp4 " becomes "ab.mp4".
     */
    public static String normalizzaStringaPerDownload(String str) {
        String b;
        b = ltrim(str);
        b = rtrim(b);
        return b.replace("%", "").replace("&", "").replace("!", "").replace("?", "").replace("=", "").replace("@", "");


    }

    /**
     * The first listed extension found anywhere in the string wins, in array order, so
     * "clip.mp4.txt" gives ".mp4" because .mp4 comes before .txt.
     */
    public static String getFileExtension(String strFile) {
        String videoExtensions[];
        videoExtensions = new String[]{".apk", ".mp3", ".ape", ".mp4", ".avi", ".wmv", ".wav", ".asf",
                ".mpg", ".3gp", ".amr", ".ogg", ".oga", ".ogv", ".wma", ".doc", ".ppt", ".pps",
                ".ppx", ".xls", ".chm", ".txt", ".zip", ".rar", ".pdf", ".mkv", ".swf", ".flv",
                ".pcs", ".mov"};
        for (int i = 0; i < videoExtensions.length; i++) {
            if (strFile.contains(videoExtensions[i])) {
                return videoExtensions[i];
            }
        }
        // Fallback: the last dot plus the next three characters, so "a.webm" gives ".web". With no
        // dot, or fewer than three characters after the last dot, substring throws, the exception
        // is swallowed, and "" is returned.
        String fileExtension = "";
        try {
            fileExtension = strFile.substring(strFile.lastIndexOf("."), strFile.lastIndexOf(".") + 4);
        } catch (StringIndexOutOfBoundsException e) {

        }
        return fileExtension;
    }


    /**
     * Looks up the MIME type for the URL's extension in the platform MimeTypeMap. It returns null
     * when no type is mapped.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        return type;
    }


    /**
     * Returns the media length as mm:ss, or null when MediaPlayer.create fails and returns null,
     * which makes getDuration throw the caught NullPointerException.
     */
    public static String getTimeDuration(Activity activity, String videoUrl) {

        String duration;

        try {
            MediaPlayer mp = MediaPlayer.create(activity, Uri.parse(videoUrl));
            int millis = mp.getDuration();
            // The player is released as soon as the duration is read, because only the length is
            // needed.
            mp.release();

            // Minutes are not capped at 59. For example, 125000 ms is 125 s, which gives "02:05",
            // and 3725000 ms gives "62:05".
            long minutes = (millis / 1000) / 60;
            int seconds = (millis / 1000) % 60;
            duration = String.format("%02d:%02d", minutes, seconds);
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }

        return duration;
    }

    public static String getRegexBack(String pageContents, String patternString) {
        // Create a Pattern object
        Pattern pattern = Pattern.compile(patternString);

        // Now create matcher object.
        Matcher m = pattern.matcher(pageContents);
        // Returns capture group 1 of the first match, or "" when nothing matches. The pattern must
        // contain at least one group, or group(1) throws.
        if (m.find()) {
            return m.group(1);
        }
        return "";
    }

    /**
     * Trims, collapses runs of three and then two spaces, and turns the remaining spaces into "+".
     * For example, "cat    videos" (four spaces) becomes "cat  videos", then "cat videos", then
     * "cat+videos".
     */
    public static String getGoogleSearchUrl(String URL) {
        URL = URL.trim();
        URL = URL.replaceAll("   ", " ");
        URL = URL.replaceAll("  ", " ");
        URL = URL.replaceAll(" ", "+");
        return "https://google.com/search?q=" + URL;
    }

    /**
     * After banner_animation_time ms, rotates the banner edge-on (90 degrees) over 300 ms and
     * swaps the image. It then brings the banner back from -90 to 0, so it looks like a card flip,
     * and schedules itself again.
     */
    private static void bannerAnimation(final Activity mActivity, final ImageView imgBanner) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgBanner.animate().rotationX(90).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        try {
                            // Without a second URL no image is loaded, but the flip itself still
                            // runs.
                            if (Utility.img_url_banner_2 != null && !Utility.img_url_banner_2.isEmpty())
                            {
                                if (Utility.is_banner_change)
                                {
                                    Glide.with(mActivity).load(Utility.img_url_banner_2).into(imgBanner);
                                }
                                else
                                {
                                    Glide.with(mActivity).load(Utility.img_url_banner).into(imgBanner);
                                }
                                // The flag toggles only after a swap, so successive flips
                                // alternate between the two images.
                                Utility.is_banner_change = !Utility.is_banner_change;
                            }

                            imgBanner.setVisibility(View.GONE);
                            // Starting the return rotation from -90 rather than 90 makes the new
                            // image appear from the opposite edge, completing the flip.
                            imgBanner.setRotationX(-90);
                            imgBanner.setVisibility(View.VISIBLE);
                            // The listener is cleared because a view's animator keeps its listener
                            // between animations. Without this, the end of the return rotation
                            // would run this swap-and-reschedule code again.
                            imgBanner.animate().rotationX(0).setDuration(300).setListener(null);

                            // keep flipping only while the activity that started it is still current
                            if (Utility.current_activity.contains(mActivity.getLocalClassName()))
                            {
                                bannerAnimation(mActivity, imgBanner);
                            }
                        } catch (IllegalArgumentException e) {
                            // Glide.with rejects an activity that has been destroyed by throwing
                            // IllegalArgumentException. Catching it here skips the reschedule,
                            // which ends the loop.
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, banner_animation_time);
    }

    /**
     * Increments cnt_click and shows an ad only when it equals first_view or last_view, choosing
     * IronSource, an alternation of both providers, or StartApp from ad_type_full.
     */
    public static void viewInterstitialAds(Activity mActivity)
    {
        cnt_click++;
        if (cnt_click == first_view || cnt_click == last_view) {
            if (ad_type_full.equalsIgnoreCase("IronSource")) {
                viewIronSourceAds(mActivity);
            }
            else if (ad_type_full.equalsIgnoreCase("Both"))
            {
                if (is_full)
                {
                    viewIronSourceAds(mActivity);
                }
                else
                {
                    viewStartAppInterstitial(mActivity);
                }
                is_full = !is_full;
            }
            else {
                viewStartAppInterstitial(mActivity);
            }
            // Resetting to first_view, not 0, makes every later ad come last_view - first_view
            // calls apart (three with the defaults).
            if (cnt_click == last_view)
            {
                cnt_click = first_view;
            }
        }
    }

    /**
     * Sets the three banner containers for the configured type. Each branch leaves at most one of
     * them visible.
     */
    public static void viewBannerAds(final Activity mActivity, LinearLayout layout_ad_banner_cover, LinearLayout layout_ad_banner, final LinearLayout layout_ad_banner_personal)
    {
        switch (ad_type_banner)
        {
            case "PersonalAds":
                personalBannerAds(mActivity, layout_ad_banner_cover, layout_ad_banner, layout_ad_banner_personal);
                break;
            case "StartAppCover":
                viewStartAppCover(layout_ad_banner_cover, layout_ad_banner, layout_ad_banner_personal);
                break;
            case "NO":
                hideBannerAds(layout_ad_banner_cover, layout_ad_banner, layout_ad_banner_personal);
                break;
            default:
                viewStartAppBanner(layout_ad_banner_cover, layout_ad_banner, layout_ad_banner_personal);
                break;
        }
    }

    public static void hideBannerAds(LinearLayout layout_ad_banner_cover, LinearLayout layout_ad_banner, final LinearLayout layout_ad_banner_personal) {

        layout_ad_banner_cover.setVisibility(View.GONE);
        layout_ad_banner.setVisibility(View.GONE);
        layout_ad_banner_personal.setVisibility(View.GONE);
    }

    /**
     * Needs an ImageView with id img_banner in the activity's layout. It records the activity's
     * class name in current_activity before the flip loop starts, because the loop checks that
     * field on every cycle.
     */
    public static void personalBannerAds(final Activity mActivity, LinearLayout layout_ad_banner_cover, LinearLayout layout_ad_banner, final LinearLayout layout_ad_banner_personal) {
        final ImageView imgBanner = mActivity.findViewById(R.id.img_banner);

        PackageManager packager = mActivity.getPackageManager();
        try {
            current_activity = packager.getActivityInfo(mActivity.getComponentName(), 0).name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Falls back to the StartApp banner when no personal banner image URL is configured.
        if (Utility.img_url_banner != null && !Utility.img_url_banner.isEmpty())
        {
            layout_ad_banner_cover.setVisibility(View.GONE);
            layout_ad_banner.setVisibility(View.GONE);
            layout_ad_banner_personal.setVisibility(View.VISIBLE);

            Glide.with(mActivity).load(Utility.img_url_banner).into(imgBanner);

            imgBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap does nothing unless a click URL is configured. If no app can open that
                    // URL, the toast is shown instead.
                    if (Utility.img_url_banner_click != null && !Utility.img_url_banner_click.isEmpty())
                    {
                        Uri marketUri = Uri.parse(Utility.img_url_banner_click);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        try {
                            mActivity.startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mActivity, "Unable to find image", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // Each call starts its own flip loop, which runs until the current_activity check
            // fails or Glide throws.
            bannerAnimation(mActivity, imgBanner);
        }
        else
        {
            viewStartAppBanner(layout_ad_banner_cover, layout_ad_banner, layout_ad_banner_personal);
        }
    }

    /**
     * Shows only the cover container, for the "StartAppCover" banner type.
     */
    public static void viewStartAppCover(LinearLayout layout_ad_banner_cover, LinearLayout layout_ad_banner, LinearLayout layout_ad_banner_personal) {
        layout_ad_banner_cover.setVisibility(View.VISIBLE);
        layout_ad_banner.setVisibility(View.GONE);
        layout_ad_banner_personal.setVisibility(View.GONE);

    }

    /**
     * Shows only the standard banner container. This is also the fallback used by
     * personalBannerAds.
     */
    public static void viewStartAppBanner(LinearLayout layout_ad_banner_cover, LinearLayout layout_ad_banner, LinearLayout layout_ad_banner_personal) {
        layout_ad_banner_cover.setVisibility(View.GONE);
        layout_ad_banner.setVisibility(View.VISIBLE);
        layout_ad_banner_personal.setVisibility(View.GONE);
    }

    /**
     * Creates a fresh StartAppAd on each call and shows it as soon as it loads. Load and display
     * failures are ignored, so no ad simply means nothing happens.
     */
    public static void viewStartAppInterstitial(final Activity mActivity) {
        final StartAppAd startAppAd = new StartAppAd(mActivity);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {

                    }

                    @Override
                    public void adDisplayed(Ad ad) {

                    }

                    @Override
                    public void adClicked(Ad ad) {

                    }

                    @Override
                    public void adNotDisplayed(Ad ad) {

                    }
                });
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {

            }
        });
    }

    /**
     * Shows a "loading" dialog, registers the interstitial callbacks and then starts the load. The
     * ad is shown from the ready callback, and a load or show failure falls back to a StartApp
     * interstitial.
     */
    public static void viewIronSourceAds(final Activity mActivity)
    {
        try {
            final ProgressDialog dialog = new ProgressDialog(mActivity);
            dialog.setMessage("Ads Loading...");
            dialog.setCancelable(is_dialog_cancel);
            try {
                // The dialog is not shown on a finishing activity. A window that is already gone
                // raises BadTokenException, which is caught so the ad load still goes ahead.
                if (!mActivity.isFinishing())
                {
                    dialog.show();
                }
            }
            catch (WindowManager.BadTokenException s){
                s.printStackTrace();
            }

            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    // Each callback dismisses the dialog only if it is still showing, since it may
                    // never have been shown or may already have been closed.
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    IronSource.showInterstitial();
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    viewStartAppInterstitial(mActivity);
                }

                @Override
                public void onInterstitialAdOpened() {

                }

                @Override
                public void onInterstitialAdClosed() {

                }

                @Override
                public void onInterstitialAdShowSucceeded() {

                }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    if (dialog.isShowing())
                    {
                        dialog.dismiss();
                    }
                    viewStartAppInterstitial(mActivity);
                }

                @Override
                public void onInterstitialAdClicked() {

                }
            });
            // Must run after the listener is set, because the callbacks above are how the result
            // of this load comes back.
            IronSource.loadInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Below Android M, permissions are granted at install, so this returns true. From M on, it
     * returns true only if read access is already granted. Otherwise it asks for read access and
     * returns false, and the caller must wait for the result with code 123. The context is cast to
     * Activity, so it must be one.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkPermission(final Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int currentAPIVersion = Build.VERSION.SDK_INT;
            if (currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN)
            {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    // When the system says a rationale should be shown, a dialog explains the need
                    // first, and only its positive button sends the request. Otherwise the request
                    // goes out at once.
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.READ_EXTERNAL_STORAGE))
                    {
                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setTitle("Permission necessary");
                        alertDialogBuilder.setMessage("External storage permission is necessary");
                        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(
                                        (Activity) context,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                            }
                        });
                        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    else
                    {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }

    }

    /**
     * Same flow as checkPermission but for write access and request code 1. Its dialog button uses
     * the platform "yes" string rather than the app's own.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean checkWritePermission(final Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int currentAPIVersion = Build.VERSION.SDK_INT;
            if (currentAPIVersion >= Build.VERSION_CODES.JELLY_BEAN) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context);
                        alertDialogBuilder.setCancelable(true);
                        alertDialogBuilder.setTitle("Permission necessary");
                        alertDialogBuilder.setMessage("External storage permission is necessary");
                        alertDialogBuilder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                            }
                        });
                        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                    else
                    {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                    return false;
                }
                else
                {
                    return true;
                }
            }
            else
            {
                return true;
            }
        }
        else
        {
            return true;
        }

    }
}
