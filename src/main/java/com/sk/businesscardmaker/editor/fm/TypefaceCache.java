package com.sk.businesscardmaker.editor.fm;

import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/** Typefaces already loaded, by the path they were asked for. */
public class TypefaceCache {
    public static final Map<String, Typeface> typefaces = new HashMap<>();
}
