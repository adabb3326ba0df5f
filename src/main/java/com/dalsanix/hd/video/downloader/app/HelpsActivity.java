/*
 * Shows the help layout with an Up arrow in the action bar. When online it loads the same banner
 * and interstitial ads as the other screens; when offline it shows a red indefinite snackbar whose
 * RETRY action reruns the check.
 */
package com.dalsanix.hd.video.downloader.app;

import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;
import com.google.android.material.snackbar.Snackbar;

public class HelpsActivity extends AppCompatActivity {

    public CoordinatorLayout coordinatorLayout;

    public LinearLayout lytAdView1, lytAdView2, lytAdView3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helps);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.help));
        }

        // These lookups come after setContentView and before InternetConnection, which needs
        // coordinatorLayout as the snackbar anchor and the three ad containers.
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);

        InternetConnection();

    }

    public void InternetConnection() {
        // Each RETRY tap re-runs this check: if still offline a new snackbar appears, otherwise
        // ads load.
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
                // The interstitial is skipped while Utility.is_full_ads_click_time is set.
                Utility.viewInterstitialAds(this);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        int id = item.getItemId();
        // android.R.id.home is the Up arrow enabled in onCreate; finishing returns to the previous
        // screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
