/*
 * Glide listener that hides a shimmer placeholder once the cover image is ready: the shimmer fades
 * to transparent over 200 ms, then stops animating and is removed from layout.
 */
package com.sk.businesscardmaker.editor;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.facebook.shimmer.ShimmerFrameLayout;

class CoverShimmerListener implements RequestListener<Drawable> {
    final EditorActivity activity;
    final ShimmerFrameLayout coverShimmer;

    CoverShimmerListener(EditorActivity a, ShimmerFrameLayout coverShimmer) { this.activity = a; this.coverShimmer = coverShimmer; }

    /**
     * On failure the shimmer stays visible, and returning false lets Glide handle the error as
     * usual.
     */
    @Override public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) { return false; }

    @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource d, boolean first) {
        coverShimmer.animate().alpha(0f).setDuration(200).withEndAction(() -> { coverShimmer.stopShimmer(); coverShimmer.setVisibility(View.GONE); }).start();
        // Returning false lets Glide still set the drawable on its target.
        return false;
    }
}
