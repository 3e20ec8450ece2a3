package com.sk.businesscardmaker.editor;

import android.content.res.Resources;

/** Screen measures for sheets sized against the window. */
public final class UiUtils {
    private UiUtils() {
    }

    public static int getWindowHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
