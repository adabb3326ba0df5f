/*
 * Shows video statuses in two pager tabs, Status and Saved, each a Video_SubFragment that receives
 * its tab title as the "text" argument. The adapter registers every live fragment by position in
 * mPageReferenceMapStatus. The activity reads that map to call updateViewStatus on the page in
 * view with its tab name: once 200 ms after creation while a loading dialog shows, and then on
 * every page selection. Ad containers are filled when the device is online and hidden otherwise.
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
import com.dalsanix.hd.video.downloader.app.fragment.Video_SubFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class WAVideoActivity extends AppCompatActivity {

    public ViewPager mViewPagerStatus;
    public ViewPagerAdapterStatus mAdapterStatus;
    /**
     * Maps position to the live fragment. instantiateItem fills it and destroyItem empties it, so
     * lookups for pages not currently created return null.
     */
    public HashMap<Integer, Video_SubFragment> mPageReferenceMapStatus;
    /**
     * Tab titles in page order; the list size is the page count, and each title is both the tab
     * label and the name given to updateViewStatus.
     */
    public ArrayList<String> mArrStringStatus;
    public SmartTabLayout viewTabStatus;
    /**
     * Containers that InternetConnection fills with banner ads or hides.
     */
    private LinearLayout lytAdView1, lytAdView2, lytAdView3;
    /**
     * Non-cancelable dialog that stays up until the delayed first update or onDestroy dismisses
     * it.
     */
    public ProgressDialog mProgressDialog;
    public Handler mHandler;
    /**
     * Kept in a field so onDestroy can cancel the delayed first update.
     */
    public Runnable mRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabs);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getResources().getString(R.string.wa_video_status));
        }

        // Installs an empty VM policy, replacing the process's current one with a policy that
        // detects nothing.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        lytAdView1 = findViewById(R.id.lyt_ad_view_1);
        lytAdView2 = findViewById(R.id.lyt_ad_view_2);
        lytAdView3 = findViewById(R.id.lyt_ad_view_3);
        // Depends on the three ad containers having been found just above.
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
        // Starts on the first tab, Status.
        mViewPagerStatus.setCurrentItem(0);

        // Binds the tab strip, which labels tabs from getPageTitle and tracks the pager's current
        // page.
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

                // Fetches the fragment for the pager's current item and gives it the title of the
                // selected tab.
                Video_SubFragment fragment = getFragment_Status(mViewPagerStatus.getCurrentItem());
                String tab_name = mArrStringStatus.get(position);
                fragment.updateViewStatus(tab_name);
            }
        });

        mHandler = new Handler();
        mProgressDialog.show();
        mRunnable = () -> {
            Video_SubFragment fragment = getFragment_Status(mViewPagerStatus.getCurrentItem());
            String tab_name = mArrStringStatus.get(mViewPagerStatus.getCurrentItem());
            fragment.updateViewStatus(tab_name);
            mProgressDialog.dismiss();
        };
        // Pages are created on a later layout pass rather than inside setAdapter, so the 200 ms
        // delay gives page 0 time to enter the map before it is looked up.
        mHandler.postDelayed(mRunnable, 200);
    }

    ////////////////////** header tab view pager START **////////
    public Video_SubFragment getFragment_Status(int position) {
        // Returns the fragment the adapter most recently registered at that position.
        return mPageReferenceMapStatus.get(position);
    }

    /**
     * Creates one fragment per title and keeps mPageReferenceMapStatus matched to the pages that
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
            Video_SubFragment fragment = new Video_SubFragment();
            Bundle bundle = new Bundle();
            bundle.putString("text", mList.get(position));
            fragment.setArguments(bundle);
            // The position saved as the fragment's tag is what getItemPosition later reports for
            // this page.
            fragment.setTags(position);
            mPageReferenceMapStatus.put(position, fragment);

            return fragment;
        }

        @NotNull
        @Override
        public Object instantiateItem(@NotNull ViewGroup container, int position) {
            // A page that the pager restores after a rotation skips getItem, so it is mapped here,
            // with the position tag that the restore does not keep.
            Video_SubFragment fragment = (Video_SubFragment) super.instantiateItem(container, position);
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
            int tag = ((Video_SubFragment) object).getTags();
            // A non-negative tag keeps the page at that position after a data change; a negative
            // one returns POSITION_NONE, which makes the pager discard and rebuild the page.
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
        // The up arrow in the toolbar finishes this screen and consumes the event.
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
        // With no connection a short toast appears and all three ad containers are hidden; with
        // one, Utility.viewBannerAds fills them.
        if (!Utility.isNetworkConnected(this)) {
            Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            lytAdView1.setVisibility(View.GONE);
            lytAdView2.setVisibility(View.GONE);
            lytAdView3.setVisibility(View.GONE);
        } else {
            Utility.viewBannerAds(this, lytAdView1, lytAdView2, lytAdView3);
            // An interstitial is shown here only while is_full_ads_click_time, set from the
            // settings parsed by SplashActivity, is false.
            if(!Utility.is_full_ads_click_time){
                Utility.viewInterstitialAds(this);
            }
        }
    }
}
