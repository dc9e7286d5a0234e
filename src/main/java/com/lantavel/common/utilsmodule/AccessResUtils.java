package com.lantavel.common.utilsmodule;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class AccessResUtils {

    /**
     * get drawable by its resource name
     * @param context context
     * @param name resource name of the drawable
     * @param pkg package holding the resource
     * @return the drawable, or null when there is none
     */
    public static Drawable getDrawable(Context context, String name, String pkg) {
        int id = context.getResources().getIdentifier(name, "drawable", pkg);
        return id != 0 ? context.getResources().getDrawable(id) : null;
    }
}
