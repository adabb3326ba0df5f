/*
 * Pages through full-size images whose file paths are in dataList, decoding each into the
 * TouchImageView of a row_full_image view. instantiateItem adds that view to the container and
 * returns it as the page key, which isViewFromObject compares by identity and destroyItem removes.
 */
package com.dalsanix.hd.video.downloader.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.dalsanix.hd.video.downloader.app.R;
import com.dalsanix.hd.video.downloader.app.UtilsClass.TouchImageView;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ImageGalleryPagerAdapter extends PagerAdapter {

    public Context context;
    public LayoutInflater layoutInflater;
    public List<String> dataList;

    public ImageGalleryPagerAdapter(Context context, List<String> dataList) {
        this.context = context;
        this.dataList = dataList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(@NotNull View view, @NotNull Object object) {
        return view == object;
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.row_full_image, container, false);
        TouchImageView imageView = view.findViewById(R.id.large_img);
        try {
            // If a file cannot be decoded, the exception is logged and the page is still added.
            imageView.setImageBitmap(BitmapFactory.decodeFile(new File(dataList.get(position)).getAbsolutePath()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NotNull Object object) {
        // The cast requires row_full_image's root view to be a LinearLayout.
        container.removeView((LinearLayout) object);
    }
}
