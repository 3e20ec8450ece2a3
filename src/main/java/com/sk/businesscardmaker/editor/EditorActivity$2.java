package com.sk.businesscardmaker.editor;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * ViewPager2 callback that activates the selected page and refreshes the pages bar.
 */
class EditorActivity$2 extends ViewPager2.OnPageChangeCallback {
    final EditorActivity activity;

    public EditorActivity$2(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Calls made before the canvas is ready are ignored, as are positions outside pageOrder.
        if (EditorActivity.isCanvasInitialized(activity) && position >= 0
                && position < EditorActivity.getPageOrder(activity).size()) {
            // pageOrder maps pager positions to page ids. A page is activated only when its id
            // differs from the active one, so reselecting the current page does not activate it
            // again.
            final long pageId = EditorActivity.getPageOrder(activity).get(position);

            // Only activate if it's different from current active page
            if (pageId != EditorActivity.getActivePageId(activity)) {
                EditorActivity.forwardActivatePage(activity, pageId);
            }

            // Update pages bar selection
            EditorActivity.callUpdatePagesBar(activity);

            // Delay to allow smooth page transition
            View decorView = activity.getWindow().getDecorView();
            decorView.postDelayed(() -> EditorActivity.onPageSelectionSettled(activity), 900L);
        }
    }
}
