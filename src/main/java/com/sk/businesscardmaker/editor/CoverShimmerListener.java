package com.sk.businesscardmaker.editor;

import a1.Target;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.facebook.shimmer.ShimmerFrameLayout;

class CoverShimmerListener implements z0.RequestListener<Drawable> {
    final EditorActivity activity;
    final ShimmerFrameLayout coverShimmer;

    CoverShimmerListener(EditorActivity a, ShimmerFrameLayout coverShimmer) { this.activity = a; this.coverShimmer = coverShimmer; }

    /**
     * Returning false in both lets Glide apply the result to the target as usual. After a failed
     * load the shimmer stays visible.
     */
    @Override public boolean onLoadFailed(j0.GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) { return false; }

    @Override public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, h0.DataSource d, boolean first) {
        // After the 200 ms fade, GONE removes the shimmer from layout as well as from view.
        coverShimmer.animate().alpha(0f).setDuration(200).withEndAction(() -> { coverShimmer.d(); coverShimmer.setVisibility(View.GONE); }).start();
        return false;
    }
}
