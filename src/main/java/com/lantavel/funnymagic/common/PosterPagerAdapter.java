/*
 * Supplies a ViewPager with one full-size ImageView per page, each showing the poster drawable at
 * that page's index. The view built for a page is also the key that ties it back to that page when
 * the pager later matches or removes it.
 */
package com.lantavel.funnymagic.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class PosterPagerAdapter extends PagerAdapter {
    private Context mContext;
    private int mTotalPage;
    /**
     * Read by page index, so it needs at least mTotalPage entries; a shorter list makes
     * instantiateItem throw IndexOutOfBoundsException.
     */
    private ArrayList<Drawable> mPosterDrawables;

    public PosterPagerAdapter(Context context, int totalPage, ArrayList<Drawable> posterDrawables) {
        mContext = context;
        mTotalPage = totalPage;
        mPosterDrawables = posterDrawables;
    }

    @Override
    public int getCount() {
        return mTotalPage;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * one ImageView a page, showing the poster of its position
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView poster = new ImageView(mContext);
        poster.setScaleType(ImageView.ScaleType.FIT_XY);
        poster.setImageDrawable(mPosterDrawables.get(position));
        container.addView(poster);
        // The returned view is the page key that isViewFromObject matches by identity and
        // destroyItem removes.
        return poster;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
