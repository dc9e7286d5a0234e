/*
 * Shows a swipeable carousel of poster images looked up by name in this app's resources, with a
 * page indicator kept in step with the pager, and a download button that opens a suggested app or
 * sends the user to install it. initData runs before initView because the adapter and indicator
 * need the drawable list and page count it fills. The suggested package comes first from manifest
 * meta-data or a built-in default, then can be replaced by an online config value. Auto-scroll is
 * a message on the main looper that advances one page, wraps to the first, and reposts itself
 * every four seconds while the flag is set. Analytics session calls bracket onResume and onPause.
 */
package com.lantavel.funnymagic.common;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.lantavel.common.uimodule.PageIndicator;
import com.lantavel.common.utilsmodule.AccessResUtils;
import com.lantavel.common.utilsmodule.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * convenient entrance
 * 
 */
public class FunnyMagicActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = FunnyMagicActivity.class.getSimpleName();
    // keys
    private static final String KEY_DEFAULT_SUGGEST_PKG = "DEFAULT_SUGGEST_PKG";
    // default pkg
    private static final String DEFAULT_SUGGEST_PKG = "com.crazystudio.emoji.kitkat";
    // prefix for search online suggested pkg name
    private static final String ONLINE_SUGGEST_PKG_PREFIX = "theme-suggest-apk-";
    
    /**
     * Only message code the handler callback consumes; any other code is returned unhandled.
     */
    private static final int MSG_AUTO_SCROLL = 0;
    private static final int AUTO_SCROLL_DELAY = 4000; // ms
    
    /**
     * Passed as the id in the install referrer, which Utils builds as suggestedPkg +
     * "&referrer=utm_source%3D" + lastSegmentOfThisPkg + "_" + this id, for example ending in
     * "funnymagic_funnymagicapk".
     */
    private static final String SOURCE_ID_FUNNY_MAGIC = "funnymagicapk";
    
    // data
    private PosterPagerAdapter mPosterPagerAdapter;
    /**
     * Filled in page order, so its size equals mTotalPage and index i holds the drawable named
     * poster_img_(i+1).
     */
    private ArrayList<Drawable> mPosterDrawables;
    private int mTotalPage;
    private String mPkgName;
    private String mSuggestPkg;
    // auto scroll switch
    private boolean mAutoScroll = false;
    // auto scroll handler
    private Handler mUIHandler;
    
    // UI
    private ViewPager mViewPager;
    private PageIndicator mPageIndicator;
    private Button mBtnDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_funny_magic);
        initData();
        initView();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages stops a queued auto-scroll from moving the pager after the
        // activity is destroyed.
        mPosterDrawables.clear();
        stopAutoScroll();
    }
    
    private void initData() {
        Resources res = getResources();
        mPkgName = getPackageName();
        // The count drives both the resource name lookup and the indicator's page total, so it
        // must match how many poster_img_N drawables exist.
        mTotalPage = res.getInteger(R.integer.poster_img_count);
        mPosterDrawables = new ArrayList<Drawable>();
        for (int i = 0; i < mTotalPage; i++) {
            String drName = Utils.assemblePosterResName(i + 1);
            Drawable drPoster = AccessResUtils.getDrawable(this, drName, mPkgName);
            mPosterDrawables.add(drPoster);
        }
        // Manifest meta-data wins over the built-in default; updateOnlineConfig may still override
        // the result.
        mSuggestPkg = AppUtils.getValueFromMetaData(this, KEY_DEFAULT_SUGGEST_PKG, DEFAULT_SUGGEST_PKG);
        updateOnlineConfig();
    }
    
    /**
     * The key uses the text after the last dot of this package, so "com.lantavel.funnymagic" reads
     * "theme-suggest-apk-funnymagic".
     */
    private void updateOnlineConfig() {
        MobclickAgent.updateOnlineConfig(this);
        String simpleName = null;
        // acquire key value of online config
        if (mPkgName != null) {
            final String delimer = ".";
            final int index = mPkgName.lastIndexOf(delimer);
            if (index > -1 && index < mPkgName.length()) {
                simpleName = mPkgName.substring(index + 1, mPkgName.length());
            }
        }
        final String onlineSuggestPkgKey = ONLINE_SUGGEST_PKG_PREFIX + simpleName;
        final String suggestPkg = MobclickAgent.getConfigParams(this, onlineSuggestPkgKey);
        // An empty or missing online value keeps the meta-data or default package.
        if (suggestPkg != null && !TextUtils.isEmpty(suggestPkg)) {
            mSuggestPkg = suggestPkg;
        }
    }
    
    private void initView() {
        Resources res = getResources();
        mViewPager = findViewById(R.id.poster_pager);
        mPageIndicator = findViewById(R.id.page_indicator);
        mBtnDownload = findViewById(R.id.btn_download);
        mPosterPagerAdapter = new PosterPagerAdapter(this, mTotalPage, mPosterDrawables);
        mViewPager.setAdapter(mPosterPagerAdapter);
        
        Drawable pageIndNormal = res.getDrawable(R.drawable.ic_indicator_normal);
        Drawable pageIndSelect = res.getDrawable(R.drawable.ic_indicator_selected);
        mPageIndicator.setIndicatorDrawable(pageIndNormal, pageIndSelect);
        mPageIndicator.setTotalPage(mTotalPage);
        // Matches the pager, which starts at item 0; later changes come through onPageSelected.
        mPageIndicator.setCurrentPage(0);
        
        mBtnDownload.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);
        
        // start auto scroll
        initHandler();
        startAutoScroll();
    }
    
    private void initHandler() {
        mUIHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                boolean result = false;
                switch(msg.what) {
                case MSG_AUTO_SCROLL:
                    autoScroll();
                    result = true;
                    break;
                }
                return result;
            }
        });
    }
    
    /**
     * Runs on the main looper, so touching the ViewPager here is allowed.
     */
    private void autoScroll() {
        if (mPosterPagerAdapter != null) {
            final int current = mViewPager.getCurrentItem();
            int next = current + 1;
            // Wraps past the last page: with 3 pages, current 2 gives next 3, which resets to 0.
            if (next >= mTotalPage) {
                next = 0;
            }
            mViewPager.setCurrentItem(next, true);
            // Rescheduling only while the flag is set is what lets stopAutoScroll end the chain.
            if (mAutoScroll) {
                mUIHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);
            }
        }
    }
    
    private void startAutoScroll() {
        mAutoScroll = true;
        mUIHandler.sendEmptyMessageDelayed(MSG_AUTO_SCROLL, AUTO_SCROLL_DELAY);
    }
    
    private void stopAutoScroll() {
        mAutoScroll = false;
        mUIHandler.removeMessages(MSG_AUTO_SCROLL);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(mBtnDownload)) {
            onBtnDownloadClick();
        }
    }
    
    /**
     * Installed state is checked on the package part before any '&'. When absent, the user goes to
     * the Play app if present, else a browser URL. When present, its launcher activity opens.
     * Exactly one of dstPkg and launchPkg is set, and the click event reports it.
     */
    private void onBtnDownloadClick() {
        if (mSuggestPkg != null) {
            String dstPkg = null;
            String launchPkg = null;
            if (!Utils.isApkInstalled(this, mSuggestPkg)) {
                Utils.goToInstallApk(this, mSuggestPkg, mPkgName, SOURCE_ID_FUNNY_MAGIC);
                dstPkg = mSuggestPkg;
            } else {
                Utils.launchAppMainActivity(this, mSuggestPkg);
                launchPkg = mSuggestPkg;
            }
            Utils.postInstallClickEvent(this, mSuggestPkg, dstPkg, launchPkg);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Also fires for auto-scroll, since ViewPager.setCurrentItem reports page changes to this
        // listener.
        mPageIndicator.setCurrentPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    
}
