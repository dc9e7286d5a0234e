package com.lantavel.funnymagic.common;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    
    // url
    private static final String INSTALL_SOURCE = "&referrer=utm_source%3D";
    private static final String DEFAULT_SOURCE = "unknow";
    
    // analyse
    private static final String EVENT_INSTALL_CLICK = "install_click";
    private static final String KEY_PKG = "pkg";
    private static final String KEY_DST_PKG = "dst_pkg";
    private static final String KEY_LAUNCH_PKG = "launch_pkg";
    
    private static final String SOURCE_ID_KEY = "_";
    
    private static final String ELEMENT_POSTER_PREFIX = "poster_img_";
    
    public static String assemblePosterResName(int index) {
        return ELEMENT_POSTER_PREFIX + index;
    }
    
    /**
     * analyse install intent trigger event
     * @param context context
     * @param pkg original install pkg
     * @param dstPkg destination install pkg
     * @param launchPkg destination launch pkg
     */
    public static void postInstallClickEvent(Context context, String pkg, String dstPkg, String launchPkg) {
        HashMap<String, String> map = new HashMap<String, String>(); 
        map.put(KEY_PKG, pkg);
        // Null or empty package values are left out of the event map instead of being sent as
        // empty.
        if (dstPkg != null && !TextUtils.isEmpty(dstPkg)) {
            map.put(KEY_DST_PKG, dstPkg);
        }
        if (launchPkg != null && !TextUtils.isEmpty(launchPkg)) {
            map.put(KEY_LAUNCH_PKG, launchPkg);
        }
        MobclickAgent.onEvent(context, EVENT_INSTALL_CLICK, map);
    }
    
    /**
     * check the apk pointed by pkg is installed or not
     * @param context context
     * @param pkg the package name of the apk, which may contain other info such as source
     * @return whether the apk is installed
     */
    public static boolean isApkInstalled(Context context, final String pkg) {
        boolean installed = false;
        // mSuggestPkg may carry a referrer suffix, so it is stripped before lookup. Any lookup
        // exception, including an unknown package, yields false.
        final String pkgName = getPkgNameFromInstallSource(pkg);
        if (pkgName != null) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
                installed = packageInfo != null;
            } catch (Exception e) {
            }
        }
        return installed;
    }
    
    /**
     * redirect to google play or google play website, according to whether having google play installed
     * @param context
     * @param installPkg
     * @param id
     */
    public static void goToInstallApk(Context context, final String installPkg, final String fromPkg, final String id) {
        if (installPkg != null) {
            String installSource = installPkg;
            final String pkgName = getPkgNameFromInstallSource(installPkg);
            // Equal only when installPkg has no '&'. A value that already carries a source is
            // passed through as is, so no second referrer is appended.
            if (installPkg.equals(pkgName)) {
                // installPkg doesn't contain install source info, so we assemble it
                installSource = assembleInstallSource(pkgName, fromPkg, id);
            }
            Log.i(TAG, "assembleInstallSource: " + installSource);
            install(context, installSource);
        }
    }
    
    /**
     * get pure pkg name from install source, if exist
     * @param installSource
     * @return
     */
    public static String getPkgNameFromInstallSource(final String installSource) {
        String pkgName = installSource;
        if (pkgName != null) {
            final char delimer = '&';
            final int index = pkgName.indexOf(delimer);
            if (index > -1) {
                pkgName = pkgName.substring(0, index);
            }
        }
        return pkgName;
    }
    
    /**
     * Builds "<pkg>&referrer=utm_source%3D<source>_<id>". The source is the last dot segment of
     * fromPkg, e.g. "a.b", "x.y.z", "funnymagicapk" gives
     * "a.b&referrer=utm_source%3Dz_funnymagicapk". A null fromPkg uses "unknow".
     */
    private static String assembleInstallSource(final String installPkg, final String fromPkg, final String id) {
        String source;
        if (fromPkg == null) {
            source = DEFAULT_SOURCE;
        } else {
            int index = fromPkg.lastIndexOf(".");
            if (index > -1 && index < fromPkg.length()) {
                source = fromPkg.substring(index + 1, fromPkg.length());
            } else {
                source = DEFAULT_SOURCE;
            }
        }
        source = installPkg + INSTALL_SOURCE + source + SOURCE_ID_KEY + id;
        return source;
    }
    
    /**
     * redirect to google play or google play website, according to whether having google play installed
     * @param context
     * @param installPkg
     */
    public static void install(Context context, final String installPkg) {
        // Exceptions from starting the activity, e.g. nothing to handle the URI, are caught and
        // only printed.
        try {
            if (checkGooglePlay(context)) {
                // has google play, we rate the app from market
                rateMarket(context, installPkg);
            } else {
                // no google play, we rate the app from browser
                rateBrowser(context, installPkg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Detects the Play Store by trying to create its package context; any failure counts as absent
     * and sends install to the browser path.
     */
    public static boolean checkGooglePlay(Context context) {
        Context vendingContext = null;
        try {
            vendingContext = context.createPackageContext("com.android.vending", Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
        }
        return vendingContext != null;
    }
    
    private static void rateMarket(Context context, final String installPkg) {
        // The referrer suffix starts with '&', so it becomes a separate query parameter of this
        // URL instead of part of id.
        final String url = "market://details?id=" + installPkg + "&feature=top-free";
        Uri uri = Uri.parse(url);
        Intent i = new Intent();
        i.setData(uri);
        // NEW_TASK is needed because the context need not be an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Restricts the intent to the Play Store app.
        i.setPackage("com.android.vending");
        context.startActivity(i);
    }
    
    private static void rateBrowser(Context context, final String installPkg) {
        final String url = "http://market.android.com/details?id=" + installPkg;
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(uri);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    public static void launchAppMainActivity(Context context, final String launchPkg) {
        String pkgName = getPkgNameFromInstallSource(launchPkg);
        try {
            // open the app
            Intent launchIntent = assembleLaunchIntent(context, pkgName);
            if (launchIntent != null) {
                context.startActivity(launchIntent);
            } else {
                Log.w(TAG, "can't find launch activity from: " + pkgName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns null when the package has no launch intent. Otherwise it builds a new MAIN/LAUNCHER
     * intent aimed at the same activity class; setFlags replaces all flags with NEW_TASK.
     */
    private static Intent assembleLaunchIntent(Context context, final String pkg) {
        Intent intent = null;
        String mainActClsName = "";
        PackageManager manager = context.getPackageManager();
        Intent mainActivityLaunch = manager.getLaunchIntentForPackage(pkg);
        if (mainActivityLaunch != null) {
            if (mainActivityLaunch.getComponent() != null) {
                // the component may be null
                mainActClsName = mainActivityLaunch.getComponent().getClassName();
            }
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(pkg, mainActClsName);
            intent.setComponent(cn);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
