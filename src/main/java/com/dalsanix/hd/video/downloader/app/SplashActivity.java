/*
 * Opens the app: it starts the ad SDKs, draws a multicolored title and reads the installed version
 * code, then loads a JSON settings object into static Utility fields before opening MainActivity
 * after a short delay. InternetConnection picks where that JSON comes from: the copy cached in
 * SharedPreferences while the stored week or day still matches, or a fresh POST through getData.
 * Either way viewResponse parses the JSON, caches it and then calls startApp. A link that launched
 * the activity skips the wait and opens MainActivity at once, but the settings load still runs, so
 * startApp checks isFinishing before it opens a second screen. With no network the JSON step is
 * skipped and the delay grows to four seconds.
 */
package com.dalsanix.hd.video.downloader.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;
import com.ironsource.mediationsdk.IronSource;
import com.startapp.sdk.adsbase.SDKAdPreferences;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {

    /**
     * Delay in milliseconds before startApp opens MainActivity; InternetConnection raises it to
     * 4000 when the device is offline.
     */
    public int SPLASH_TIME_OUT = 1000;
    public Uri data = null;
    public String str_url = null;
    /**
     * Settings endpoint that getData posts to.
     */
    public String url = "https://downloader.example/video_downloader_api/news_apps_zone.php";
    /**
     * Tag under which getData adds its request to the app's request queue.
     */
    public String tag_string_req = "string_req";
    /**
     * Sent as the "token" value by getData; the default of 2 stays only if the package lookup in
     * onCreate fails.
     */
    public int current_version_code = 2;

    /**
     * Preference file named by MY_PREFS_NAME, holding the keys response, week_no and current_day;
     * viewResponse writes them and InternetConnection reads them.
     */
    public SharedPreferences myPrefs;
    public String MY_PREFS_NAME = "DataDetails";
    public SharedPreferences.Editor editor;
    /**
     * Day name and week number saved at the last fetch, as read back from the preferences, or null
     * if they were never saved.
     */
    public String str_current_day = null;
    /**
     * Today's full day name, set in InternetConnection and saved by viewResponse under the
     * EVERY_DAY rule.
     */
    public String current_day = null;
    public String str_week_no = null;
    /**
     * Week of the year; InternetConnection overwrites it before any use when the device is online.
     */
    public int week_no = 2;

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Starts the ad SDK with Utility.appKey for all four ad units before any later screen
        // requests ads.
        IronSource.init(this, Utility.appKey,
                IronSource.AD_UNIT.OFFERWALL,
                IronSource.AD_UNIT.INTERSTITIAL,
                IronSource.AD_UNIT.REWARDED_VIDEO,
                IronSource.AD_UNIT.BANNER);

        StartAppSDK.init(this, getResources().getString(R.string.start_app_ads_id), new SDKAdPreferences()
                .setAge(35)      // Set the user age
                .setGender(SDKAdPreferences.Gender.FEMALE), false); // Set the user gender
        // Keeps the StartApp library from showing its own splash ad over this screen.
        StartAppAd.disableSplash();

        TextView txt_title = findViewById(R.id.txt_title);
        // Each letter gets its own color and spacing, with a line break between the two words;
        // Html.fromHtml renders the markup.
        String str_app_name = "<font color=#FD738D>V</font> " +
                "<font color=#1C9EDB>i</font> " +
                "<font color=#FD7835>d </font>" +
                "<font color=#7ABB2D>e </font>" +
                "<font color=#C539FC>o </font>" +
                "<br><font color=#FD738D>D </font>" +
                "<font color=#1C9EDB>o </font>" +
                "<font color=#FD7835>w </font>" +
                "<font color=#7ABB2D>n </font>" +
                "<font color=#C539FC>l </font>" +
                "<font color=#795548>o </font>" +
                "<font color=#26A69A>a </font>" +
                "<font color=#CDDC39>d </font>" +
                "<font color=#FF9800>e </font> " +
                "<font color=#81C784>r</font>";
        txt_title.setText(Html.fromHtml(str_app_name));

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Replaces the default of 2 so the server receives the installed build's version code.
            current_version_code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs before the link check below, so the settings fetch starts even when the activity is
        // about to hand over to MainActivity.
        InternetConnection();

        Intent intent = getIntent();
        data = intent.getData();
        str_url = intent.getDataString();

        // A launch through a link with a non-empty data string forwards that string to
        // MainActivity as "str_url" and closes the splash without waiting for the settings.
        if (str_url != null && !str_url.isEmpty()) {
            Intent intent_ = new Intent(SplashActivity.this, MainActivity.class);
            intent_.putExtra("str_url", str_url);
            startActivity(intent_);
            finish();
        }
    }

    @SuppressLint("SimpleDateFormat")
    public void InternetConnection() {
        if (Utility.isNetworkConnected(this)) {
            Calendar c = Calendar.getInstance();
            week_no = c.get(Calendar.WEEK_OF_YEAR);

            // Full day name in the default locale, compared below against the saved one.
            current_day = new SimpleDateFormat("EEEE").format(new Date());

            myPrefs = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE);

            str_current_day = myPrefs.getString("current_day", null);
            str_week_no = myPrefs.getString("week_no", null);
            // Also loads the cached JSON into the shared Utility.response, which viewResponse
            // parses.
            Utility.response = myPrefs.getString("response", null);

            // When the saved week number equals this week, or failing that the saved day name
            // equals today's, the cached JSON is used if it is present; otherwise the server is
            // asked. Example: a saved week "14" read during week 14 reuses the cache, while in
            // week 15 with a blank saved day the code falls through to getData. A blank saved
            // value, which viewResponse writes for the rule not in force, never matches.
            if (str_week_no != null && str_week_no.equals(String.valueOf(week_no))) {
                if (Utility.response != null && !Utility.response.isEmpty()) {
                    viewResponse();
                } else {
                    getData();
                }
            } else if (str_current_day != null && str_current_day.equals(current_day)) {
                if (Utility.response != null && !Utility.response.isEmpty()) {
                    viewResponse();
                } else {
                    getData();
                }
            } else {
                getData();
            }
        } else {
            // With no connection no settings are read; the splash simply stays four seconds
            // instead of one.
            SPLASH_TIME_OUT = 4000;
            startApp();
        }
    }

    public void getData() {
        // On success the body is kept in Utility.response and handed to viewResponse, which parses
        // and saves it; on failure parsing is skipped and startApp runs with the Utility defaults.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, response -> {
                    Utility.response = response;
                    viewResponse();
                }, error -> startApp()) {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", String.valueOf(current_version_code));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("token", String.valueOf(current_version_code));
                return params;
            }
        };
        // Volley adds the current timeout times the multiplier on each retry, so 1.0 doubles it:
        // with a timeout of 10 the four attempts wait 10, 20, 40 and 80 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(Utility.timeout * 1000,
                3,
                1.0f));

        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    public void startApp() {
        // The delay starts when the settings step ends, not when the activity opened, and the
        // callback runs on the looper of the calling thread.
        new Handler().postDelayed(() -> {
            // A deep link has already opened MainActivity and finished the splash.
            if (isFinishing()) return;
            Intent local = new Intent(SplashActivity.this, MainActivity.class);
            startActivity(local);
            finish();
        }, SPLASH_TIME_OUT);
    }

    /**
     * The first nine keys are assigned as read, so a missing key leaves an empty string; every
     * later key replaces the Utility default only when it is non-empty.
     */
    private void viewResponse() {
        try {
            JSONObject mainObject = new JSONObject(Utility.response);

            Utility.app_version = mainObject.optString("app_version");
            Utility.notice_message = mainObject.optString("notice_msg");
            Utility.btn_name = mainObject.optString("btn_name");
            Utility.click_url = mainObject.optString("click_url");
            Utility.share_app_url = mainObject.optString("share_app_url");
            Utility.more_app_url = mainObject.optString("more_app_url");
            Utility.is_view_more_apps = mainObject.optString("is_view_more_apps");
            Utility.news_headline = mainObject.optString("news_headline");
            Utility.no_of_columns = mainObject.optString("no_of_columns");
            String main_native_id_1 = mainObject.optString("main_native_1");
            if (!main_native_id_1.isEmpty())
                Utility.main_native_1 = main_native_id_1;
            String main_native_id_2 = mainObject.optString("main_native_2");
            if (!main_native_id_2.isEmpty())
                Utility.main_native_2 = main_native_id_2;
            String main_native_id_3 = mainObject.optString("main_native_3");
            if (!main_native_id_3.isEmpty())
                Utility.main_native_3 = main_native_id_3;

            String ad_type_full = mainObject.optString("ad_type_full");
            if (!ad_type_full.isEmpty())
                Utility.ad_type_full = ad_type_full;
            String ad_type_banner = mainObject.optString("ad_type_banner");
            if (!ad_type_banner.isEmpty())
                Utility.ad_type_banner = ad_type_banner;
            String ad_type_native = mainObject.optString("ad_type_native");
            if (!ad_type_native.isEmpty())
                Utility.ad_type_native = ad_type_native;

            // Boolean.parseBoolean yields true only for "true" in any letter case; any other
            // non-empty text sets false.
            String is_full_ads_click_time = mainObject.optString("is_full_ads_click_time");
            if (!is_full_ads_click_time.isEmpty())
                Utility.is_full_ads_click_time = Boolean.parseBoolean(is_full_ads_click_time);
            String is_video_player_time_open = mainObject.optString("is_video_player_time_open");
            if (!is_video_player_time_open.isEmpty())
                Utility.is_video_player_time_open = Boolean.parseBoolean(is_video_player_time_open);

            String is_dialog_cancel = mainObject.optString("is_dialog_cancel");
            // Only ever switches this flag on; "false" or a missing key leaves its current value.
            if (!is_dialog_cancel.isEmpty() && is_dialog_cancel.equals("true"))
                Utility.is_dialog_cancel = true;
            String is_rate_dialog_type = mainObject.optString("is_rate_dialog_type");
            if (!is_rate_dialog_type.isEmpty())
                Utility.is_rate_dialog_type = is_rate_dialog_type;

            String img_top_banner = mainObject.optString("img_top_banner");
            if (!img_top_banner.isEmpty())
                Utility.img_top_banner = img_top_banner;
            String img_top_banner_2 = mainObject.optString("img_top_banner_2");
            if (!img_top_banner_2.isEmpty())
                Utility.img_top_banner_2 = img_top_banner_2;
            String img_top_banner_click = mainObject.optString("img_top_banner_click");
            if (!img_top_banner_click.isEmpty())
                Utility.img_top_banner_click = img_top_banner_click;
            String img_url_native = mainObject.optString("img_url_native");
            if (!img_url_native.isEmpty())
                Utility.img_url_native = img_url_native;
            String img_url_banner = mainObject.optString("img_url_banner");
            if (!img_url_banner.isEmpty())
                Utility.img_url_banner = img_url_banner;
            String img_url_banner_2 = mainObject.optString("img_url_banner_2");
            if (!img_url_banner_2.isEmpty())
                Utility.img_url_banner_2 = img_url_banner_2;
            String img_url_native_click = mainObject.optString("img_url_native_click");
            if (!img_url_native_click.isEmpty())
                Utility.img_url_native_click = img_url_native_click;
            String img_url_banner_click = mainObject.optString("img_url_banner_click");
            if (!img_url_banner_click.isEmpty())
                Utility.img_url_banner_click = img_url_banner_click;

            // A non-numeric value throws here; the catch below then opens the app without writing
            // the preferences, keeping the fields already copied.
            String banner_animation_time = mainObject.optString("banner_animation_time");
            if (!banner_animation_time.isEmpty())
                Utility.banner_animation_time = Integer.parseInt(banner_animation_time);
            String is_change_anim = mainObject.optString("is_change_anim");
            if (!is_change_anim.isEmpty())
                Utility.is_change_anim = Boolean.parseBoolean(is_change_anim);

            String firstView = mainObject.optString("first_view");
            if (!firstView.isEmpty())
                Utility.first_view = Integer.parseInt(firstView);
            String lastView = mainObject.optString("last_view");
            if (!lastView.isEmpty())
                Utility.last_view = Integer.parseInt(lastView);

            // is_call_api sets how long the cached JSON stays valid: EVERY_WEEK saves this week's
            // number, EVERY_DAY saves today's name, and anything else blanks both, so the next
            // online launch fetches again. The key not in use is blanked so that an older rule
            // cannot still match.
            editor = getSharedPreferences(MY_PREFS_NAME, MODE_PRIVATE).edit();
            String is_call_api = mainObject.optString("is_call_api");
            if (!is_call_api.isEmpty() && is_call_api.equals("EVERY_WEEK")) {
                editor.putString("week_no", String.valueOf(week_no));
                editor.putString("current_day", "");
            } else if (!is_call_api.isEmpty() && is_call_api.equals("EVERY_DAY")) {
                editor.putString("current_day", current_day);
                editor.putString("week_no", "");
            } else {
                editor.putString("current_day", "");
                editor.putString("week_no", "");
            }
            // The JSON is saved only after every field has parsed, so a malformed body never
            // becomes the cache.
            editor.putString("response", Utility.response);
            editor.apply();

            startApp();
        } catch (Exception e) {
            // Invalid JSON or a bad number still leads on to MainActivity, with whatever Utility
            // values were already set.
            e.printStackTrace();
            startApp();
        }
    }

}
