/*
 * Drives the app's home screen. Eight text buttons lead to searching, gallery, status viewers,
 * help, sharing, rating and more apps, while ad slots and dialogs are set up from flags held in
 * Utility's static fields. onCreate finds the views, reads the installed version code, runs the
 * network check and then picks what each of three ad frames shows. A button press goes either
 * straight to clicked or, in click-time ad mode, through viewADS, which may show an IronSource or
 * StartApp interstitial first and then navigates from that ad's close or failure callback. Back
 * presses may open a rating dialog, and a handler keeps flipping the top banner image until
 * onDestroy stops it.
 */
package com.dalsanix.hd.video.downloader.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bumptech.glide.Glide;
import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;
import com.google.android.material.snackbar.Snackbar;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.startapp.sdk.ads.banner.Cover;
import com.startapp.sdk.ads.banner.Mrec;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.util.Objects;

/**
 * The activity is itself the click listener for all eight buttons; onClick and clicked tell them
 * apart by comparing the view against the stored TextView fields.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView txtVideoSearching, txtVideoGallery, txtVideoStatus, txtImageStatus, txtHelp, txtRateUs, txtShareApp, txtMoreApp;
    public CoordinatorLayout coordinatorLayout;
    /**
     * Each of the three ad slots holds a Cover, an Mrec and a personal image inside its frame;
     * onCreate leaves one of them visible per slot or hides the whole frame.
     */
    public FrameLayout frmAds_1, frmAds_2, frmAds_3;
    public Cover startAppCover_1, startAppCover_2, startAppCover_3;
    public Mrec startAppMrec_1, startAppMrec_2, startAppMrec_3;
    public ImageView imgNative, imgNative_1, imgNative_2, imgNative_3;
    /**
     * is_click records which permission-gated button was last pressed (1 searching, 2 gallery, 0
     * none yet) so onRequestPermissionsResult can carry on with that navigation;
     * current_version_code stays 1 if the package lookup below fails.
     */
    public int is_click = 0, current_version_code = 1;
    /**
     * Set when the update dialog opens, so InternetConnection then skips the separate notice
     * dialog and only one dialog appears.
     */
    public boolean is_alert = false;
    public LinearLayout lytAdView1, lytAdView2, lytAdView3;
    /** Runs the top banner's flips; onDestroy ends them. */
    private final Handler bannerHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run first, because InternetConnection and the slot switches below read the view
        // fields it fills.
        findViews();

        // The returned flag is ignored here; a grant arriving while is_click is still 0 starts no
        // screen in onRequestPermissionsResult.
        Utility.checkPermission(this);

        // Get the current version code from package
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Compared in InternetConnection against Utility.app_version to decide whether to show
            // the update dialog.
            current_version_code = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Runs before the slot setup; when offline it only shows the retry snackbar, and banners,
        // interstitials and dialogs wait until a retry finds a connection.
        InternetConnection();

        // Slot rule: null or empty hides the frame, "PersonalAds" shows the own image,
        // "StartAppCover" the Cover, "NO" hides the frame, and any other value shows the Mrec.
        if (Utility.main_native_1 != null && !Utility.main_native_1.isEmpty()) {
            switch (Utility.main_native_1) {
                case "PersonalAds":
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppCover_1.setVisibility(View.GONE);
                    startAppMrec_1.setVisibility(View.GONE);
                    imgNative_1.setVisibility(View.VISIBLE);
                    // personalNativeAds hides the frame again when no image URL is set, so the
                    // VISIBLE above is not final.
                    personalNativeAds(frmAds_1, imgNative_1);
                    break;
                case "StartAppCover":
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppCover_1.setVisibility(View.VISIBLE);
                    startAppMrec_1.setVisibility(View.GONE);
                    imgNative_1.setVisibility(View.GONE);
                    break;
                case "NO":
                    frmAds_1.setVisibility(View.GONE);
                    break;
                // Any unrecognised non-empty value, such as a misspelt type name, falls back to
                // the StartApp Mrec.
                default:
                    frmAds_1.setVisibility(View.VISIBLE);
                    startAppCover_1.setVisibility(View.GONE);
                    startAppMrec_1.setVisibility(View.VISIBLE);
                    imgNative_1.setVisibility(View.GONE);
                    break;
            }
        } else {
            frmAds_1.setVisibility(View.GONE);
        }

        // Same rules as slot 1, applied to slot 2's views.
        if (Utility.main_native_2 != null && !Utility.main_native_2.isEmpty()) {
            switch (Utility.main_native_2) {
                case "PersonalAds":
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppCover_2.setVisibility(View.GONE);
                    startAppMrec_2.setVisibility(View.GONE);
                    imgNative_2.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_2, imgNative_2);
                    break;
                case "StartAppCover":
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppCover_2.setVisibility(View.VISIBLE);
                    startAppMrec_2.setVisibility(View.GONE);
                    imgNative_2.setVisibility(View.GONE);
                    break;
                case "NO":
                    frmAds_2.setVisibility(View.GONE);
                    break;
                default:
                    frmAds_2.setVisibility(View.VISIBLE);
                    startAppCover_2.setVisibility(View.GONE);
                    startAppMrec_2.setVisibility(View.VISIBLE);
                    imgNative_2.setVisibility(View.GONE);
                    break;
            }
        } else {
            frmAds_2.setVisibility(View.GONE);
        }

        // Same rules as slot 1, applied to slot 3's views.
        if (Utility.main_native_3 != null && !Utility.main_native_3.isEmpty()) {
            switch (Utility.main_native_3) {
                case "PersonalAds":
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppCover_3.setVisibility(View.GONE);
                    startAppMrec_3.setVisibility(View.GONE);
                    imgNative_3.setVisibility(View.VISIBLE);
                    personalNativeAds(frmAds_3, imgNative_3);
                    break;
                case "StartAppCover":
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppCover_3.setVisibility(View.VISIBLE);
                    startAppMrec_3.setVisibility(View.GONE);
                    imgNative_3.setVisibility(View.GONE);
                    break;
                case "NO":
                    frmAds_3.setVisibility(View.GONE);
                    break;
                default:
                    frmAds_3.setVisibility(View.VISIBLE);
                    startAppCover_3.setVisibility(View.GONE);
                    startAppMrec_3.setVisibility(View.VISIBLE);
                    imgNative_3.setVisibility(View.GONE);
                    break;
            }
        } else {
            frmAds_3.setVisibility(View.GONE);
        }
    }

    /* Finding Id's From Layout */
    private void findViews() {

        // All ids are looked up in activity_main, which setContentView must have loaded before
        // this runs.
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        imgNative = findViewById(R.id.img_native);

        txtVideoSearching = findViewById(R.id.txt_video_searching);
        txtVideoGallery = findViewById(R.id.txt_video_gallery);
        txtVideoStatus = findViewById(R.id.txt_wa_video_status);
        txtImageStatus = findViewById(R.id.txt_wa_image_status);
        txtHelp = findViewById(R.id.txt_help);
        txtRateUs = findViewById(R.id.txt_rate_us);
        txtShareApp = findViewById(R.id.txt_share_app);
        txtMoreApp = findViewById(R.id.txt_more_app);

        frmAds_1 = findViewById(R.id.frm_ads_1);
        startAppCover_1 = findViewById(R.id.startAppCover_1);
        startAppMrec_1 = findViewById(R.id.startAppMrec_1);
        imgNative_1 = findViewById(R.id.img_native_1);

        frmAds_2 = findViewById(R.id.frm_ads_2);
        startAppCover_2 = findViewById(R.id.startAppCover_2);
        startAppMrec_2 = findViewById(R.id.startAppMrec_2);
        imgNative_2 = findViewById(R.id.img_native_2);

        frmAds_3 = findViewById(R.id.frm_ads_3);
        startAppCover_3 = findViewById(R.id.startAppCover_3);
        startAppMrec_3 = findViewById(R.id.startAppMrec_3);
        imgNative_3 = findViewById(R.id.img_native_3);

        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);

        // Each of these buttons must also be handled in onClick, since this activity is their only
        // listener.
        txtVideoSearching.setOnClickListener(this);
        txtVideoGallery.setOnClickListener(this);
        txtVideoStatus.setOnClickListener(this);
        txtImageStatus.setOnClickListener(this);
        txtHelp.setOnClickListener(this);
        txtRateUs.setOnClickListener(this);
        txtShareApp.setOnClickListener(this);
        txtMoreApp.setOnClickListener(this);
    }

    /**
     * Counts every ad-mode press in the shared Utility.cnt_click and shows a full-screen ad only
     * when the count hits first_view or last_view; the press's own action then runs from the ad's
     * callback instead of here.
     */
    private void viewADS(View view) {
        Utility.cnt_click++;
        // Example with first_view 2 and last_view 5: presses 1, 3 and 4 navigate at once, presses
        // 2 and 5 show an ad, and the reset below makes every later third press (5, then 5 again)
        // show one.
        if (Utility.cnt_click == Utility.first_view || Utility.cnt_click == Utility.last_view) { /* First and Last Click */

            if (Utility.ad_type_full.equalsIgnoreCase("IronSource")) {
                viewIronSourceAds(view);
            } else if (Utility.ad_type_full.equalsIgnoreCase("Both")){
                if (Utility.is_full) {
                    viewIronSourceAds(view);
                } else {
                    viewStartAppInterstitial(view);
                }
                Utility.is_full = !Utility.is_full;
            } else { /* StartApp */
                viewStartAppInterstitial(view);
            }

            // Resetting to first_view rather than 0 means the first_view hit happens only once per
            // launch, because the count never goes below first_view again.
            if (Utility.cnt_click == Utility.last_view) { /* Reset count of click */
                Utility.cnt_click = Utility.first_view;
            }

        } else {
            // Presses between the two trigger counts skip the ad and act immediately.
            clicked(view);
        }
    }

    /**
     * Performs a button's action without any ad; it is reached directly or later from an ad
     * callback, so it reads only the view passed in and the current permission state.
     */
    private void clicked(View v) {
        if (v == txtVideoSearching) {
            // Set before the permission check so that a later grant can resume this exact
            // navigation.
            is_click = 1;
            if (Utility.checkPermission(MainActivity.this)) {
                // Forwards the "str_url" extra from the intent that opened this screen, which is
                // null when none was given.
                startActivity(new Intent(MainActivity.this, SearchingActivity.class).putExtra("str_url", getIntent().getStringExtra("str_url")));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (v == txtVideoGallery) {
            is_click = 2;
            if (Utility.checkPermission(MainActivity.this)) {
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
            }
        } else if (v == txtVideoStatus) {
            startActivity(new Intent(MainActivity.this, WAVideoActivity.class));
        } else if (v == txtImageStatus) {
            startActivity(new Intent(MainActivity.this, WAImageActivity.class));
        } else if (v == txtHelp) {
            startActivity(new Intent(MainActivity.this, HelpsActivity.class));
        } else if (v == txtShareApp) {
            Utility.ShareApp(this);
        } else if (v == txtRateUs) {
            Utility.RateUs(MainActivity.this);
        } else if (v == txtMoreApp) {
            Utility.MoreApp(this);
        }
    }

    /**
     * Shows a loading dialog, registers a listener carrying this press's view and dialog, then
     * asks IronSource to load; ready shows the ad, a load or show failure falls back to StartApp,
     * and closing the ad runs the press's action.
     */
    private void viewIronSourceAds(final View view) {
        try {
            final ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage("Ad Loading...");
            // Whether back can dismiss the loading dialog comes from Utility.is_dialog_cancel.
            dialog.setCancelable(Utility.is_dialog_cancel);
            try {
                // The dialog is shown only while the activity is not finishing, and a
                // BadTokenException from a gone window is caught so the ad load still proceeds.
                if (!isFinishing())
                    dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
            }
            IronSource.setInterstitialListener(new InterstitialListener() {
                @Override
                public void onInterstitialAdReady() {
                    // The dialog is dismissed before showing so it does not sit on top of or
                    // behind the interstitial.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    IronSource.showInterstitial();
                }

                @Override
                public void onInterstitialAdLoadFailed(IronSourceError ironSourceError) {
                    /** Failed to receive IronSource. Start StartApp Interstitial Ad. **/
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // The StartApp path ends in clicked on every outcome except a click on the ad,
                    // so the press's action still runs after this failure.
                    viewStartAppInterstitial(view);
                }

                @Override
                public void onInterstitialAdOpened() { }

                @Override
                public void onInterstitialAdShowSucceeded() { }

                @Override
                public void onInterstitialAdShowFailed(IronSourceError ironSourceError) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // A show failure takes the same StartApp fallback as a load failure.
                    viewStartAppInterstitial(view);
                }

                @Override
                public void onInterstitialAdClosed() {
                    // Navigation waits until the interstitial closes, so the user sees the ad
                    // before the chosen screen opens.
                    MainActivity.this.clicked(view);
                }
                @Override
                public void onInterstitialAdClicked() { }
            });
            // Loading starts only after the listener is set, so the ready or failed callback has
            // somewhere to go.
            IronSource.loadInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void viewBannerAds() {
        Utility.viewBannerAds(this, lytAdView1, lytAdView2, lytAdView3);
    }

    /* StartApp Interstitial Ads */
    private void viewStartAppInterstitial(final View view) {
        final StartAppAd startAppAd = new StartAppAd(this);
        startAppAd.loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(@NonNull Ad ad) {
                startAppAd.showAd(new AdDisplayListener() {
                    @Override
                    public void adHidden(Ad ad) {
                        MainActivity.this.clicked(view);
                    }

                    @Override
                    public void adDisplayed(Ad ad) { }

                    @Override
                    public void adClicked(Ad ad) { }

                    @Override
                    public void adNotDisplayed(Ad ad) {
                        MainActivity.this.clicked(view);
                    }
                }); // show the ad
            }

            @Override
            public void onFailedToReceiveAd(@Nullable Ad ad) {
                MainActivity.this.clicked(view);
            }
        });

    }

    /**
     * Fills a slot with Utility.img_url_native through Glide and makes the image open
     * Utility.img_url_native_click; with no image URL the frame is hidden, overriding the caller's
     * VISIBLE.
     */
    private void personalNativeAds(final FrameLayout frame, ImageView img_native) {
        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            frame.setVisibility(View.VISIBLE);
            img_native.setVisibility(View.VISIBLE);

            Glide.with(MainActivity.this).load(Utility.img_url_native).into(img_native);
            // With an empty click URL a tap does nothing; a URL no installed app can open gives a
            // short toast instead of a crash.
            img_native.setOnClickListener(view -> {
                if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_url_native_click);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(MainActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            frame.setVisibility(View.GONE);
        }
    }

    /* Top Banner Ads */
    private void personalTopBannerAds() {
        if (Utility.img_top_banner != null && !Utility.img_top_banner.isEmpty()) {
            imgNative.setVisibility(View.VISIBLE);
            Glide.with(MainActivity.this).load(Utility.img_top_banner).into(imgNative);
            imgNative.setOnClickListener(view -> {
                if (Utility.img_top_banner_click != null && !Utility.img_top_banner_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_top_banner_click);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(MainActivity.this, "Unable to find image", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Each call here starts a new delayed flip chain on bannerHandler.
            bannerAnimation(MainActivity.this, imgNative);
        } else {
            imgNative.setVisibility(View.GONE);
        }
    }

    private void bannerAnimation(final Activity activity_context, final ImageView img_native) {
        // Every banner_animation_time ms: flips the banner out to 90° over 300 ms and swaps the
        // image. It then sets the view to -90° and flips it back to 0° over 300 ms. After that it
        // schedules itself again, so the loop runs until onDestroy ends it.
        bannerHandler.postDelayed(() -> img_native.animate().rotationX(90f).setDuration(300).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The image is swapped only when a second banner exists; otherwise the view still
                // flips but keeps the first image.
                if (Utility.img_top_banner_2 != null && !Utility.img_top_banner_2.isEmpty()) {
                    // The shared is_banner_change flag alternates the two images: true loads the
                    // second and sets false, so the next flip loads the first again and sets true.
                    if (Utility.is_banner_change) {
                        Glide.with(activity_context).load(Utility.img_top_banner_2).into(img_native);
                        Utility.is_banner_change = false;
                    } else {
                        Glide.with(activity_context).load(Utility.img_top_banner).into(img_native);
                        Utility.is_banner_change = true;
                    }
                }

                // Jumping to -90° while hidden avoids a visible snap, so the new image appears to
                // turn in from the other side.
                img_native.setVisibility(View.GONE);
                img_native.setRotationX(-90f);
                img_native.setVisibility(View.VISIBLE);
                // Clearing the listener matters because animate() reuses the same animator;
                // without null, the end of this return flip would fire onAnimationEnd again and
                // start a second loop.
                img_native.animate().rotationX(0f).setDuration(300).setListener(null);
                // Reschedules the next flip only after the outgoing half has ended, so flips never
                // overlap.
                bannerAnimation(activity_context, img_native);
            }
        }), Utility.banner_animation_time);
    }

    /* Click Listener */
    @Override
    public void onClick(View v) {
        // Every button checks Utility.is_full_ads_click_time: when set, the press goes through
        // viewADS and counts toward the ad cadence, otherwise the action runs at once.
        if (v == txtVideoSearching) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == txtVideoGallery) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == txtVideoStatus) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == txtImageStatus) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == txtHelp) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                clicked(v);
            }
        } else if (v == txtShareApp) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                // Share, rate and more-apps call the same Utility methods here that clicked calls
                // on the ad path.
                Utility.ShareApp(this);
            }
        } else if (v == txtRateUs) {
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                Utility.RateUs(MainActivity.this);
            }
        } else if(v == txtMoreApp){
            if (Utility.is_full_ads_click_time) {
                viewADS(v);
            } else {
                Utility.MoreApp(this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Utility.is_rate_dialog_type must not be null, since equals is called on it; both dialog
        // types show the rating dialog and keep the user on this screen.
        if (Utility.is_rate_dialog_type.equals("Ad_Dialog")) {
            Rating_Dialog();
        } else if(Utility.is_rate_dialog_type.equals("Only_Dialog")) {
            Rating_Dialog();
        } else if(Utility.is_rate_dialog_type.equals("NO")) {
            // With "NO", back leaves at once, clearing the shared Utility.response before
            // finishing.
            super.onBackPressed();

            Utility.response = null;
            finish();
        } else {
            // Any other value lets StartApp handle the back press before the normal back action.
            StartAppAd.onBackPressed(MainActivity.this);
            super.onBackPressed();
        }
    }

    /* Rating Dialog ADS */
    private void Rating_Dialog() {
        // The dialog spans 95% of the screen width, e.g. 1080 px wide gives (int) 1026.0 = 1026
        // px.
        double width = getResources().getDisplayMetrics().widthPixels;
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_rate_dialog);
        Objects.requireNonNull(dialog.getWindow()).setLayout((int) (width * 0.95d), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        Cover startAppCover = dialog.findViewById(R.id.startAppCover);
        Mrec startAppMrec = dialog.findViewById(R.id.startAppMrec);
        ImageView imgNative1 = dialog.findViewById(R.id.img_native);

        // Only "Ad_Dialog" puts an ad in the dialog, chosen from Utility.ad_type_native with the
        // same type names as the home slots; "Only_Dialog" hides all three ad views.
        if (Utility.is_rate_dialog_type.equals("Ad_Dialog")) {
            switch (Utility.ad_type_native) {
                case "PersonalAds":
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative1.setVisibility(View.VISIBLE);
                    // personalNativeAd turns the Mrec back on when no personal image URL is set,
                    // so this branch may still end up showing StartApp.
                    personalNativeAd(imgNative1, startAppMrec);
                    break;
                case "StartAppCover":
                    startAppCover.setVisibility(View.VISIBLE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative1.setVisibility(View.GONE);
                    break;
                case "NO": /* NO (For not Ads) */
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.GONE);
                    imgNative1.setVisibility(View.GONE);
                    break;
                default:
                    startAppCover.setVisibility(View.GONE);
                    startAppMrec.setVisibility(View.VISIBLE);
                    imgNative1.setVisibility(View.GONE);
                    break;
            }
        } else { /* Only_Dialog */
            startAppCover.setVisibility(View.GONE);
            startAppMrec.setVisibility(View.GONE);
            imgNative1.setVisibility(View.GONE);
        }

        // Exit finishes the activity and clears Utility.response, the same cleanup as the "NO"
        // back path.
        dialog.findViewById(R.id.img_exit).setOnClickListener(view -> {
            Utility.response = null;
            finish();
        });

        dialog.findViewById(R.id.img_share).setOnClickListener(view -> Utility.ShareApp(MainActivity.this));

        dialog.findViewById(R.id.img_rate).setOnClickListener(view -> Utility.RateUs(MainActivity.this));

        dialog.show();
    }

    /**
     * Same image and click handling as personalNativeAds, but for the rating dialog, where a
     * missing image URL falls back to the StartApp Mrec instead of hiding a frame.
     */
    private void personalNativeAd(ImageView imgRate, Mrec startAppMrec) {
        if (Utility.img_url_native != null && !Utility.img_url_native.isEmpty()) {
            imgRate.setVisibility(View.VISIBLE);
            Glide.with(MainActivity.this).load(Utility.img_url_native).into(imgRate);
            imgRate.setOnClickListener(view -> {
                if (Utility.img_url_native_click != null && !Utility.img_url_native_click.isEmpty()) {
                    Uri uri = Uri.parse(Utility.img_url_native_click);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(myIntent);
                    } catch (ActivityNotFoundException ignored) {
                        Toast.makeText(MainActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Personal Native for Not in Use then Showing StartApp MREC Ads
            imgRate.setVisibility(View.GONE);
            startAppMrec.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a notice as HTML text in an 80% width dialog, e.g. 1080 px gives 864 px; whether OK
     * opens a link or just closes depends on Utility.click_url.
     */
    private void alertDialog(String message) {
        double width = getResources().getDisplayMetrics().widthPixels;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_msg);
        Objects.requireNonNull(dialog.getWindow()).setLayout((int) (width * 0.8d), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);

        TextView txtDesc = dialog.findViewById(R.id.txt_desc);
        TextView txtOk = dialog.findViewById(R.id.txt_ok);
        TextView txtCancel = dialog.findViewById(R.id.txt_cancel);

        // The flagged fromHtml overload exists from API 24 (N) on; older systems use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDesc.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtDesc.setText(Html.fromHtml(message));
        }
        /* If Click Url in Not Empty then activate Cancel Button Visible */
        if (Utility.click_url != null && !Utility.click_url.isEmpty()) {
            txtCancel.setVisibility(View.VISIBLE);
            // OK opens click_url but leaves the dialog open, so only Cancel or a back press closes
            // it in this case.
            txtOk.setOnClickListener(view -> {
                Uri uri = Uri.parse(Utility.click_url);
                Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(myIntent);
                } catch (ActivityNotFoundException ignored) {
                    Toast.makeText(MainActivity.this, "Unable to find market app", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            txtCancel.setVisibility(View.GONE);
            txtOk.setOnClickListener(view -> dialog.dismiss());
        }

        txtCancel.setOnClickListener(view -> dialog.dismiss());

        dialog.show();
    }

    /**
     * Checks the network and, when offline, shows a persistent red snackbar whose RETRY reruns
     * this whole method; when online it sets up banners, the top banner, the launch interstitial
     * and at most one of the update or notice dialogs.
     */
    public void InternetConnection() {
        if (!Utility.isNetworkConnected(this)) {
            Snackbar snackbar = Snackbar.make(coordinatorLayout, getResources().getString(R.string.no_internet_connection), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", (View view) -> {
                // Call Again
                InternetConnection();
            });
            snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
            snackbar.show();
            snackbar.setActionTextColor(Color.YELLOW);
            View sbView = snackbar.getView();
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
        } else {

            /* Banner Ads */
            if (!Utility.ad_type_banner.equals("PersonalAds")) {
                viewBannerAds();
            }

            /* Top Banner Ads */
            personalTopBannerAds();

            // When ads are tied to clicks instead, no interstitial is shown on launch.
            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(this);
            }

            if (Utility.app_version != null && !Utility.app_version.isEmpty()) {
                try {
                    // Example: app_version "7" with installed version 5 opens the update dialog; a
                    // non-numeric value like "abc" is caught and shows nothing.
                    if (Integer.parseInt(Utility.app_version) > this.current_version_code) {
                        is_alert = true;
                        alertDialogUpdate();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (Utility.notice_message != null && !Utility.notice_message.isEmpty()) {
                // is_alert set above suppresses this, and alertDialogUpdate shows the notice text
                // itself in that case, so the notice is not lost.
                if (!is_alert) {
                    alertDialog(Utility.notice_message);
                }
            }
        } /* End of Network Connection */
    }

    @Override
    public void onResume() {
        // Personal banners load only when an image URL is set and the three banner layouts were
        // found.
        if (Utility.img_url_banner != null && !Utility.img_url_banner.isEmpty()) {
            if (Utility.ad_type_banner != null && Utility.ad_type_banner.equals("PersonalAds")) {
                if (lytAdView1 != null && lytAdView2 != null && lytAdView3 != null) {
                    viewBannerAds();
                }
            }
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Ends the top banner's flips, so no image is loaded into a destroyed screen.
        bannerHandler.removeCallbacksAndMessages(null);
        // The listener is cleared before cancel because cancelling an animator also signals its
        // end, which would otherwise run onAnimationEnd and post a new flip after the handler was
        // emptied.
        imgNative.animate().setListener(null).cancel();
        super.onDestroy();
    }

    /**
     * Picks the body text, then shows a dialog that back cannot close and whose OK opens the store
     * page; OK does not dismiss it, so the screen stays blocked while an update is pending.
     */
    private void alertDialogUpdate() {

        String msgBody;
        // A configured notice text replaces both built-in messages.
        if (Utility.notice_message != null && !Utility.notice_message.isEmpty()) {
            msgBody = Utility.notice_message;
        } else {
            // A share URL not containing this package's name is taken to point at a different app,
            // so the message asks to install the new app instead of updating this one.
            if (Utility.share_app_url != null && !Utility.share_app_url.isEmpty() && !Utility.share_app_url.contains(getPackageName())) {
                msgBody = "Please Install the new App because this app can't available on PLAY STORE<br><br>So, press <b> OK </b> button then after download the new app and enjoying with new App<br>";
            } else {
                msgBody = "Please Update this App & get the new & more features<br><br>then press <b> OK </b> button after update the New App and enjoying with new APP";
            }
        }

        double width = getResources().getDisplayMetrics().widthPixels;

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_msg);
        Objects.requireNonNull(dialog.getWindow()).setLayout((int) (width * 0.8d), ViewGroup.LayoutParams.WRAP_CONTENT);//Setting width and height of the dialog
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        TextView txtDesc = dialog.findViewById(R.id.txt_desc);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDesc.setText(Html.fromHtml(msgBody, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtDesc.setText(Html.fromHtml(msgBody));
        }

        TextView txtOk = dialog.findViewById(R.id.txt_ok);
        txtOk.setOnClickListener(view -> {
            // Defaults to this package's Play Store page; a non-empty Utility.share_app_url takes
            // its place.
            String pkgName = "https://play.google.com/store/apps/details?id=" + getPackageName();
            if (Utility.share_app_url != null && !Utility.share_app_url.isEmpty()) {
                pkgName = Utility.share_app_url;
            }
            Uri uri = Uri.parse(pkgName);
            Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(myIntent);
            } catch (ActivityNotFoundException e) {
                // With no app able to open the link, an indefinite snackbar reports it and the
                // dialog stays up.
                Snackbar snackbar = Snackbar.make(coordinatorLayout, "Unable to find market app", Snackbar.LENGTH_INDEFINITE);
                snackbar.getView().setBackgroundColor(getResources().getColor(R.color.snack_light_red));
                snackbar.show();
                snackbar.setActionTextColor(Color.YELLOW);
                View sbView = snackbar.getView();
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
            }
        });
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; on a grant, is_click decides whether searching (1) or
        // the gallery (2) opens, and 0 opens nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (is_click == 1) {
                startActivity(new Intent(MainActivity.this, SearchingActivity.class).putExtra("str_url", getIntent().getStringExtra("str_url")));
            } else if (is_click == 2) {
                startActivity(new Intent(MainActivity.this, GalleryActivity.class));
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.info_permission_denied), Toast.LENGTH_LONG).show();
        }
    }
}
