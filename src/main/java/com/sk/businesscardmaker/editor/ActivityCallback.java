package com.sk.businesscardmaker.editor;

/** The host of the editor pages; told when a page's views exist. */
public interface ActivityCallback {
    void onPageFragmentReady(EditorPageFragment fragment, long pageId);
}
