/*
 * Robolectric tests of the poster screen: the pager's pages and posters, the page indicator
 * following the current page, the four-second auto-scroll with its wrap and its end on destroy,
 * and the resume and pause reports. JUnit makes a new instance for each test, so each test gets a
 * freshly set-up activity from the fields.
 */
package com.lantavel.funnymagic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;

import com.lantavel.common.uimodule.PageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FunnyMagicActivityTest {
    private final ActivityController<FunnyMagicActivity> mController =
            Robolectric.buildActivity(FunnyMagicActivity.class).setup();
    private final FunnyMagicActivity mActivity = mController.get();
    private final ViewPager mPager = mActivity.findViewById(R.id.poster_pager);

    /**
     * Returns the indices of marks drawn from ic_indicator_selected, after checking that every
     * mark has a drawable and that there are exactly three marks.
     */
    private List<Integer> selectedMarks() {
        PageIndicator indicator = mActivity.findViewById(R.id.page_indicator);
        List<Integer> marks = new ArrayList<Integer>();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            Drawable mark = ((ImageView) indicator.getChildAt(i)).getDrawable();
            assertNotNull(mark);
            if (shadowOf(mark).getCreatedFromResId() == R.drawable.ic_indicator_selected) {
                marks.add(i);
            }
        }
        assertEquals(3, indicator.getChildCount());
        return marks;
    }

    private void idle(long ms) {
        // The main looper is paused, so posted tasks run only as this moves its clock forward by
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void startsFromLauncherAndShowsPosters() {
        Intent launch = mActivity.getPackageManager().getLaunchIntentForPackage(mActivity.getPackageName());
        assertEquals(FunnyMagicActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals(3, mPager.getAdapter().getCount());
        // There are three pages but only two child views, because ViewPager's default offscreen
        // limit of one builds only pages 0 and 1 around page 0.
        assertEquals(2, mPager.getChildCount());
        for (int i = 0; i < mPager.getChildCount(); i++) {
            Drawable poster = ((ImageView) mPager.getChildAt(i)).getDrawable();
            String name = mActivity.getResources().getResourceEntryName(shadowOf(poster).getCreatedFromResId());
            // Child i shows poster_img_(i+1), so page 0 shows poster_img_1.
            assertEquals("poster_img_" + (i + 1), name);
        }
        assertEquals(List.of(0), selectedMarks());
        assertTrue(mActivity.findViewById(R.id.btn_download) instanceof Button);
    }

    @Test
    public void indicatorFollowsPager() {
        mPager.setCurrentItem(2);
        assertEquals(List.of(2), selectedMarks());
    }

    @Test
    public void autoScrollsEveryFourSeconds() {
        // At 3900 ms the pager is still on page 0; the 4000 ms mark moves it to page 1 and 8000 ms
        // to page 2.
        idle(3900);
        assertEquals(0, mPager.getCurrentItem());
        idle(100);
        assertEquals(1, mPager.getCurrentItem());
        idle(4000);
        assertEquals(2, mPager.getCurrentItem());
    }

    @Test
    public void autoScrollWrapsPastLastPage() {
        // Three steps of 4000 ms go from page 0 to 1 to 2, then back to 0 past the last page.
        idle(12000);
        assertEquals(0, mPager.getCurrentItem());
        assertEquals(List.of(0), selectedMarks());
    }

    @Test
    public void autoScrollStopsOnDestroy() {
        mController.pause().stop().destroy();
        // While the activity runs, 8000 ms would move the pager two pages.
        idle(8000);
        assertEquals(0, mPager.getCurrentItem());
    }

    @Test
    public void reportsResumeAndPause() {
        mController.pause();
        List<String> reports = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            reports.add(item.msg);
        }
        String name = FunnyMagicActivity.class.getName();
        // The resume from setup and this pause are the only MobclickAgent lines, in that order.
        assertEquals(List.of("onResume: " + name, "onPause: " + name), reports);
    }
}
