package com.google.android.material.datepicker;

import android.view.View;

import com.sk.businesscardmaker.background.SearchBackgroundFragment;
import com.sk.businesscardmaker.sticker.graphics.SearchStickerFragment;

import callbacks.ClickAction;

/**
 * The app's focus listener of the search fields (kept under this package name):
 * 1 sticker search, 2 background search. Losing focus closes the keyboard.
 */
public class c_2 implements View.OnFocusChangeListener {
    private final Object owner;
    private final int index;

    public c_2(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (index == 1 && !hasFocus) {
            ClickAction.hideKeyboard((SearchStickerFragment) owner, view);
        } else if (index == 2 && !hasFocus) {
            ((SearchBackgroundFragment) owner).hideKeyboard();
        }
    }
}
