/*
 * Robolectric tests of two Utils edge cases: the referrer built without a source package, and
 * empty values left out of the click event.
 */
package com.lantavel.funnymagic.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void unknownSourceWithoutFromPkg() {
        // A null third argument puts "unknow_" before the last argument in the referrer; with no
        // store app installed, the URL is http.
        Utils.goToInstallApk(mApp, "a.b", null, "id");
        assertEquals("http://market.android.com/details?id=a.b&referrer=utm_source%3Dunknow_id",
                shadowOf(mApp).getNextStartedActivity().getDataString());
    }

    @Test
    public void leavesEmptyValuesOutOfEvent() {
        Utils.postInstallClickEvent(mApp, "a.b", "", "");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
        // Only the non-empty pkg stays in the map.
        assertEquals("onEvent: install_click {pkg=a.b}", logs.get(0).msg);
    }
}
