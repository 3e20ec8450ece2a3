/*
 * Handles the network result for one page, keyed by pageId. A success caches the response, then on
 * the UI thread loads its fonts and renders the page. A failure clears the page's loading and
 * loaded marks and shows a toast.
 */
package com.sk.businesscardmaker.editor;

import com.sk.businesscardmaker.editor.network.LogoApiResponse;

import utils.ToastUtils;

/** Callback for loading the content of a single page. */
class LogoPageLoadCallback implements kd.ApiCallback {
    final EditorActivity activity;
    final long pageId;

    LogoPageLoadCallback(EditorActivity activity, long pageId) { this.activity = activity; this.pageId = pageId; }

    @Override public void onSuccess(LogoApiResponse response) {
        activity.dismissResourceDownloadProgress();
        activity.getDownloadedSides().put(pageId, response);
        activity.runOnUiThread(() -> activity.loadFontsFromResponse(response, () -> activity.renderPageFor(pageId, response)));
    }
    @Override public void onFailure(String message) {
        activity.dismissResourceDownloadProgress();
        activity.getPagesContentLoading().remove(pageId);
        activity.getLoadedPages().remove(pageId);
        activity.runOnUiThread(() -> ToastUtils.show(activity, 0, "Couldn't load that side: " + message));
    }
    @Override public void onProgress(int loaded, int total, String currentFile) {
        // Progress is forwarded on whatever thread reports it.
        activity.updateResourceDownloadProgress(loaded, total, currentFile);
    }
}
