package com.sk.businesscardmaker.editor.fm;

/** Actions of the multi-select toolbar, carried out by the editor. */
public interface MultiSelectCallback {
    void onDone();

    void onSelectAll();

    void onDuplicate();

    void onMerge();

    void onDelete();
}
