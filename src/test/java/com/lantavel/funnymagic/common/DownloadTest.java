/*
 * Robolectric tests of what a click on the download button starts and reports. Each test first
 * shapes the device by installing packages, replacing the app's meta-data or writing the online
 * param. Then clickDownload builds a fresh activity, clicks the button and returns the started
 * intent, and assertEvent checks the last analytics log line.
 */
package com.lantavel.funnymagic.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Package the button targets when a test sets neither meta-data nor online param.
     */
    private static final String DEFAULT_PKG = "com.crazystudio.emoji.kitkat";
    /**
     * Suffix the click appends to a bare package name in store URLs.
     */
    private static final String REFERRER = "&referrer=utm_source%3Dcommon_funnymagicapk";

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager mPackageManager = shadowOf(mApp.getPackageManager());

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        mPackageManager.installPackage(info);
    }

    private ComponentName installWithLauncher(String pkg) {
        install(pkg);
        ComponentName main = new ComponentName(pkg, pkg + ".MainActivity");
        mPackageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        mPackageManager.addIntentFilterForActivity(main, filter);
        return main;
    }

    /**
     * Replaces the app's whole meta-data bundle in the shadow package manager; tests call it
     * before clickDownload, which builds the activity.
     */
    private void setMetaData(String value) {
        Bundle metaData = new Bundle();
        metaData.putString("DEFAULT_SUGGEST_PKG", value);
        mPackageManager.getInternalMutablePackageInfo(mApp.getPackageName()).applicationInfo.metaData = metaData;
    }

    /**
     * Writes the param into the SharedPreferences file that MobclickAgent.getConfigParams reads;
     * commit() stores it at once, before the click.
     */
    private void setOnlineParam(String value) {
        mApp.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
                .putString("theme-suggest-apk-common", value).commit();
    }

    private Intent clickDownload() {
        FunnyMagicActivity activity = Robolectric.buildActivity(FunnyMagicActivity.class).setup().get();
        // Drops the log lines from activity setup, such as the resume report, so later lookups see
        // only what the click logged.
        ShadowLog.clear();
        activity.findViewById(R.id.btn_download).performClick();
        // Null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Null arguments leave their key out of the expected map, whose toString must equal the end of
     * the last MobclickAgent log line.
     */
    private static void assertEvent(String pkg, String dstPkg, String launchPkg) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("pkg", pkg);
        if (dstPkg != null) {
            map.put("dst_pkg", dstPkg);
        }
        if (launchPkg != null) {
            map.put("launch_pkg", launchPkg);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
        assertEquals("onEvent: install_click " + map, logs.get(logs.size() - 1).msg);
    }

    private static String browserUrl(String value) {
        return "http://market.android.com/details?id=" + value;
    }

    // job 4: the suggested app

    @Test
    public void suggestsMetaDataPackageOverEmptyOnlineParam() {
        setMetaData("com.example.meta");
        // An empty online param leaves the meta-data package in force.
        setOnlineParam("");
        assertEquals(browserUrl("com.example.meta" + REFERRER), clickDownload().getDataString());
    }

    @Test
    public void onlineParamReplacesSuggestedPackage() {
        setMetaData("com.example.meta");
        setOnlineParam("com.example.online");
        assertEquals(browserUrl("com.example.online" + REFERRER), clickDownload().getDataString());
    }

    // job 5: not installed, the store page

    @Test
    public void opensPlayStoreWhenNotInstalled() {
        // With this package installed the click targets it with a market: URL and an extra
        // "&feature=top-free"; without it, as in the next test, an http URL opens with no package
        // set.
        install("com.android.vending");
        Intent intent = clickDownload();
        assertEquals("market://details?id=" + DEFAULT_PKG + REFERRER + "&feature=top-free", intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
        assertEvent(DEFAULT_PKG, DEFAULT_PKG, null);
    }

    @Test
    public void opensBrowserWithoutPlayStore() {
        Intent intent = clickDownload();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(browserUrl(DEFAULT_PKG + REFERRER), intent.getDataString());
        assertNull(intent.getPackage());
    }

    @Test
    public void passesValueWithSourceAsItIs() {
        setMetaData("com.example.meta&referrer=own");
        // A value that already carries its own referrer gets no REFERRER appended.
        assertEquals(browserUrl("com.example.meta&referrer=own"), clickDownload().getDataString());
    }

    @Test
    public void goesOnWhenNothingOpensStorePage() {
        // Makes startActivity throw when nothing resolves the intent; the test still expects the
        // click event, so the failure does not stop the report.
        shadowOf(mApp).checkActivities(true);
        assertNull(clickDownload());
        assertEvent(DEFAULT_PKG, DEFAULT_PKG, null);
    }

    // job 6: installed, launch it

    @Test
    public void launchesInstalledApp() {
        ComponentName main = installWithLauncher(DEFAULT_PKG);
        Intent intent = clickDownload();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals(Set.of(Intent.CATEGORY_LAUNCHER), intent.getCategories());
        // Flags must be exactly FLAG_ACTIVITY_NEW_TASK, with no other bit set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
        assertEquals(main, intent.getComponent());
        // An installed app reports launch_pkg instead of dst_pkg.
        assertEvent(DEFAULT_PKG, null, DEFAULT_PKG);
    }

    @Test
    public void looksUpInstalledAppByNameBeforeSource() {
        ComponentName main = installWithLauncher("com.example.meta");
        setMetaData("com.example.meta&referrer=own");
        // The launch is found under com.example.meta, so the lookup uses the name before the
        // referrer suffix.
        assertEquals(main, clickDownload().getComponent());
    }

    @Test
    public void warnsWhenInstalledAppHasNoLauncher() {
        install(DEFAULT_PKG);
        // Installed without a launcher activity, nothing starts, Utils logs a warning as its first
        // line, and the event still names launch_pkg.
        assertNull(clickDownload());
        assertEquals("can't find launch activity from: " + DEFAULT_PKG, ShadowLog.getLogsForTag("Utils").get(0).msg);
        assertEvent(DEFAULT_PKG, null, DEFAULT_PKG);
    }
}
