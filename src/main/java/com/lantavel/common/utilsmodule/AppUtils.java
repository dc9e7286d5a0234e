package com.lantavel.common.utilsmodule;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * get string meta-data of this app's application
     * @param context context
     * @param key meta-data name
     * @param defValue value when there is no such meta-data
     * @return the meta-data value, or defValue
     */
    public static String getValueFromMetaData(Context context, String key, String defValue) {
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                value = info.metaData.getString(key);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return value != null ? value : defValue;
    }
}
