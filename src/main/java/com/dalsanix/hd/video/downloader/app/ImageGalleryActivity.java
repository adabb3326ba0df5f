/*
 * Pages through a list of file paths received in the launching intent, starting at a given index,
 * and shows the current file name as the title. The intent must carry "position" as a decimal
 * string and "image_path" as a string list. onCreate builds ImageGalleryPagerAdapter over that
 * list, and a page listener keeps current_position and the title in step with swipes. Ads are
 * shown when online; offline, a toast appears and two of the three ad containers are hidden.
 */
package com.dalsanix.hd.video.downloader.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;
import com.dalsanix.hd.video.downloader.app.adapter.ImageGalleryPagerAdapter;

import java.util.ArrayList;
import java.util.Objects;

public class ImageGalleryActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Index into video_path of the page on screen, updated on each page selection.
     */
    public int current_position = 0;
    public ArrayList<String> video_path = new ArrayList<>();
    public ImageGalleryPagerAdapter myCustomPagerAdapter;

    private ViewPager viewPager;
    private ImageView imgBack;
    private TextView txtTitle;

    public LinearLayout lytAdView1, lytAdView2, lytAdView3;

    private void findViews() {
        imgBack = findViewById(R.id.img_back);
        txtTitle = findViewById(R.id.txt_title);
        viewPager = findViewById(R.id.viewPager);
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_gallery);
        findViews();

        if (getIntent() != null) {
            // requireNonNull throws if "position" is missing, and parseInt throws on a non-numeric
            // string; the index must also fall within the list, or the get below throws.
            current_position = Integer.parseInt(Objects.requireNonNull(getIntent().getStringExtra("position")));
            video_path = getIntent().getStringArrayListExtra("image_path");

            // The title is the text after the last "/": "/sdcard/x/clip.mp4" gives "clip.mp4", and
            // a path with no slash gives the whole path, since lastIndexOf returns -1.
            String video_name = video_path.get(current_position).substring(video_path.get(current_position).lastIndexOf("/") + 1);
            txtTitle.setText(video_name);

            myCustomPagerAdapter = new ImageGalleryPagerAdapter(ImageGalleryActivity.this, video_path);
            viewPager.setAdapter(myCustomPagerAdapter);
            // Needs the adapter set first; otherwise there are no pages to move to.
            viewPager.setCurrentItem(current_position);
            // Attached after setCurrentItem, so the starting title comes from the line above and
            // not from this listener.
            viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    current_position = position;
                    txtTitle.setText(video_path.get(current_position).substring(video_path.get(current_position).lastIndexOf("/") + 1));
                }
            });
        }
        InternetConnection();
    }

    /**
     * Offline, only lytAdView1 and lytAdView2 are hidden; lytAdView3 keeps its layout visibility.
     */
    private void InternetConnection() {
        if (Utility.isNetworkConnected(this) == false) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            lytAdView1.setVisibility(View.GONE);
            lytAdView2.setVisibility(View.GONE);
        } else {
            Utility.viewBannerAds(this, lytAdView1, lytAdView2, lytAdView3);
            if (!Utility.is_full_ads_click_time) {
                Utility.viewInterstitialAds(this);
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
