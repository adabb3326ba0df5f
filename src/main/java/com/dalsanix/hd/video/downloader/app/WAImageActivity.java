/*
 * Shows image statuses in two pager tabs, Status and Saved, each an Image_SubFragment whose "text"
 * argument is its tab title. The adapter records each live fragment by position in
 * mPageReferenceMapStatus. The activity reads that map to tell the fragment on screen, through
 * updateViewStatus, which tab it holds: once 200 ms after creation behind a loading dialog, and
 * again on every page selection. Ad containers are filled when the device is online and hidden
 * otherwise.
 */
package com.dalsanix.hd.video.downloader.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.hd.video.downloader.app.UtilsClass.Utility;
import com.dalsanix.hd.video.downloader.app.fragment.Image_SubFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WAImageActivity extends AppCompatActivity {

    public ViewPager mViewPagerStatus;
    public ViewPagerAdapterStatus mAdapterStatus;
    /**
     * Maps position to the live fragment. Entries are added in instantiateItem and removed in
     * destroyItem, so a lookup for a page not currently created returns null.
     */
    public HashMap<Integer, Image_SubFragment> mPageReferenceMapStatus;
    /**
     * Tab titles in page order; their count sets the number of pages, and each title serves both
     * as the tab label and as the name passed to updateViewStatus.
     */
    public ArrayList<String> mArrStringStatus;
    public SmartTabLayout viewTabStatus;
    /**
     * Ad containers that InternetConnection either fills or hides.
     */
    private LinearLayout lytAdView1, lytAdView2, lytAdView3;
    /**
     * Non-cancelable dialog shown until the delayed first update runs or the activity is
     * destroyed.
     */
    public ProgressDialog mProgressDialog;
    public Handler mHandler;
    /**
     * The delayed first update, kept in a field so onDestroy can remove it.
     */
    public Runnable mRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.wa_image_status));
        }

        // Installs an empty VM policy, replacing the process's current one with a policy that
        // detects nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        // Must come after the three findViewById calls, since it shows or hides those containers.
        InternetConnection();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading...");
        mProgressDialog.setCancelable(false);

        viewTabStatus = findViewById(R.id.view_tab_status);
        mViewPagerStatus = findViewById(R.id.viewpager_status);
        mArrStringStatus = new ArrayList<>();
        mArrStringStatus.add(getResources().getString(R.string.status));
        mArrStringStatus.add(getResources().getString(R.string.saved));
        mPageReferenceMapStatus = new HashMap<>();

        mAdapterStatus = new ViewPagerAdapterStatus(getSupportFragmentManager(), mArrStringStatus);
        mViewPagerStatus.setAdapter(mAdapterStatus);
        // Opens on the first tab, Status.
        mViewPagerStatus.setCurrentItem(0);

        // The tab strip takes its labels from getPageTitle and follows the pager's current page.
        viewTabStatus.setViewPager(mViewPagerStatus);
        // Set on page change listener for View Pager
        mViewPagerStatus.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

                // Looks up the fragment by the pager's current item and passes it the title of the
                // selected tab.
                Image_SubFragment fragment = getFragment_Status(mViewPagerStatus.getCurrentItem());
                String tab_name = mArrStringStatus.get(position);
                fragment.updateViewStatus(tab_name);
            }
        });

        mHandler = new Handler();
        mProgressDialog.show();
        mRunnable = () -> {
            Image_SubFragment fragment = getFragment_Status(mViewPagerStatus.getCurrentItem());
            String tab_name = mArrStringStatus.get(mViewPagerStatus.getCurrentItem());
            fragment.updateViewStatus(tab_name);
            mProgressDialog.dismiss();
        };
        // The pager builds its pages on a later layout pass, so the map is still empty at this
        // point; the 200 ms delay lets page 0 register before the lookup.
        mHandler.postDelayed(mRunnable, 200);
    }

    ////////////////////** header tab view pager START **////////
    public Image_SubFragment getFragment_Status(int position) {
        // Returns whichever fragment the adapter last registered at that position.
        return mPageReferenceMapStatus.get(position);
    }

    /**
     * Builds one fragment per title and keeps mPageReferenceMapStatus in step with the pages that
     * are currently live.
     */
    public class ViewPagerAdapterStatus extends FragmentStatePagerAdapter {
        public List<String> mList;

        public ViewPagerAdapterStatus(FragmentManager fm, List<String> list) {
            super(fm);
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @NotNull
        @Override
        public Fragment getItem(int position) {
            Image_SubFragment fragment = new Image_SubFragment();
            Bundle bundle = new Bundle();
            bundle.putString("text", mList.get(position));
            fragment.setArguments(bundle);
            // The position is stored on the fragment as its tag, which getItemPosition reports
            // when the pager asks where the page now sits.
            fragment.setTags(position);
            mPageReferenceMapStatus.put(position, fragment);

            return fragment;
        }

        @NotNull
        @Override
        public Object instantiateItem(@NotNull ViewGroup container, int position) {
            // A page that the pager restores after a rotation skips getItem, so it is mapped here,
            // with the position tag that the restore does not keep.
            Image_SubFragment fragment = (Image_SubFragment) super.instantiateItem(container, position);
            fragment.setTags(position);
            mPageReferenceMapStatus.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mList.get(position);
        }

        @Override
        public int getItemPosition(@NotNull Object object) {
            int tag = ((Image_SubFragment) object).getTags();
            // A tag of 0 or more is reported as the page's position, so the page stays in place
            // after a data change; a negative tag returns POSITION_NONE, so the pager drops the
            // page and builds it again.
            if (tag >= 0) {
                return tag;
            } else {
                return POSITION_NONE;
            }
        }

        @Override
        public void destroyItem(@NotNull ViewGroup container, int position, @NotNull Object object) {
            super.destroyItem(container, position, object);
            mPageReferenceMapStatus.remove(position);
        }
    }
    ////////////////////** header tab view pager END **////////


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen, and returning true consumes the event.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // A screen closed within the 200 ms neither runs the delayed lookup nor leaves its dialog.
        mHandler.removeCallbacks(mRunnable);
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    private void InternetConnection() {
        // Offline, a short toast appears and all three ad containers are hidden; online,
        // Utility.viewBannerAds fills them.
        if (!Utility.isNetworkConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            lytAdView1.setVisibility(View.GONE);
            lytAdView2.setVisibility(View.GONE);
            lytAdView3.setVisibility(View.GONE);
        } else {
            Utility.viewBannerAds(this, lytAdView1, lytAdView2, lytAdView3);
            // An interstitial opens here only when is_full_ads_click_time, parsed from the
            // settings by SplashActivity, is false.
            if(!Utility.is_full_ads_click_time){
                Utility.viewInterstitialAds(this);
            }
        }
    }

}
