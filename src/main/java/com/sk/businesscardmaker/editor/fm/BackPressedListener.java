package com.sk.businesscardmaker.editor.fm;

/** The text entry's back key before the keyboard sees it; true when handled. */
public interface BackPressedListener {
    boolean onBackPressed();
}
