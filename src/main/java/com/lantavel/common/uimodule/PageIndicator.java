package com.lantavel.common.uimodule;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * a row of marks, one a page, the current page's drawn selected
 */
public class PageIndicator extends LinearLayout {
    private Drawable mNormalDrawable;
    private Drawable mSelectedDrawable;
    private int mCurrentPage;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * set the drawables of the marks
     * @param normal drawable of the other pages
     * @param selected drawable of the current page
     */
    public void setIndicatorDrawable(Drawable normal, Drawable selected) {
        mNormalDrawable = normal;
        mSelectedDrawable = selected;
        updateMarks();
    }

    /**
     * show one mark a page
     * @param totalPage page count
     */
    public void setTotalPage(int totalPage) {
        removeAllViews();
        for (int i = 0; i < totalPage; i++) {
            ImageView mark = new ImageView(getContext());
            mark.setPadding(4, 0, 4, 0);
            addView(mark);
        }
        updateMarks();
    }

    /**
     * mark the current page
     * @param currentPage index of the current page
     */
    public void setCurrentPage(int currentPage) {
        mCurrentPage = currentPage;
        updateMarks();
    }

    private void updateMarks() {
        for (int i = 0; i < getChildCount(); i++) {
            ImageView mark = (ImageView) getChildAt(i);
            mark.setImageDrawable(i == mCurrentPage ? mSelectedDrawable : mNormalDrawable);
        }
    }
}
