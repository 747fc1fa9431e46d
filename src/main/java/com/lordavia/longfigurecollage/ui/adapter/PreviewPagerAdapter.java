/*
 * Pages through images given as file paths, creating a ViewerImageView for each page and loading
 * the file into it with Glide. The page view itself is the key object the pager tracks. So
 * isViewFromObject compares identity, and destroyItem removes that same view.
 */
package com.lordavia.longfigurecollage.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.image.viewer.widget.ViewerImageView;
import com.lordavia.longfigurecollage.R;

import java.io.File;
import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {

    private RequestManager glide;
    private List<String> paths;

    private int screenWidth;

    public PreviewPagerAdapter(Context context, List<String> paths) {

        glide = Glide.with(context);

        // paths is the caller's list, kept by reference rather than copied.
        this.paths = paths;
    }


    public View createPage(ViewGroup container, int position) {

        ViewerImageView image = new ViewerImageView(container.getContext());

        // The path becomes a file Uri, and the blank placeholder shows until the load finishes.
        glide.load(Uri.fromFile(new File(paths.get(position)))).placeholder(R.drawable.blank_img).dontAnimate().into(image);

        // Each page fills the pager.
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return image;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public int getCount() {
        return paths != null ? paths.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page after
        // notifyDataSetChanged instead of keeping existing ones.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
