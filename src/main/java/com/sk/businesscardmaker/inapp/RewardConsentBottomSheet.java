/*
 * Shows a bottom sheet with a headline, a subtitle and two buttons, and turns the user's choice
 * into one reported result. newInstance puts the texts in the fragment arguments, onViewCreated
 * binds them and wires the buttons, and onStart restyles the Material sheet container and pads the
 * content above the system bars. Button presses, back or outside cancel, and dismissal all route
 * into reportResult, where resultSent lets only the first report through; only a watch result
 * shows a rewarded ad.
 */
package com.sk.businesscardmaker.inapp;

import com.sk.businesscardmaker.R;

import listener.ResultCallback;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import ads.AdHelper;


import ui.CollageFrameRetry;

/**
 * Bottom-sheet consent sheet shown before a rewarded ad.
 */
public class RewardConsentBottomSheet extends BottomSheetDialogFragment {

    /**
     * Result codes passed to reportResult; only RESULT_WATCH leads to any action there, while
     * RESULT_CANCEL just marks the result as sent.
     */
    static final int RESULT_WATCH  = 1;
    static final int RESULT_CANCEL = 2;

    /**
     * Set by the caller after newInstance; when a watch result is reported, its activity and
     * frameRetry are cast to FragmentActivity and CollageFrameRetry. Left null, reports are
     * consumed without effect.
     */
    public ResultCallback callbackHolder;
    /**
     * Lets only the first report after a reset take effect; each button press resets it to false,
     * while cancel and dismiss never do.
     */
    public boolean        resultSent;

    /**
     * The view whose paddings basePadding holds as left, top, right, bottom, so onStart can tell
     * when the fragment's view has been recreated.
     */
    private View  paddedContent;
    private int[] basePadding;

    /**
     * The texts go into the arguments bundle rather than into fields, so they survive the
     * framework recreating the fragment.
     */
    public static RewardConsentBottomSheet newInstance(@NonNull String headline,
                                                       @NonNull String subtitle) {
        RewardConsentBottomSheet f = new RewardConsentBottomSheet();
        Bundle args = new Bundle();
        args.putString("headline", headline);
        args.putString("subtitle", subtitle);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reward_consent_sheet, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedState) {
        super.onViewCreated(view, savedState);

        // An absent bundle or key falls back to an empty string, so the text views are cleared
        // rather than keeping their layout text.
        String headline = getArguments() != null
                ? getArguments().getString("headline", "") : "";
        String subtitle = getArguments() != null
                ? getArguments().getString("subtitle", "") : "";

        TextView tvHeadline  = view.findViewById(R.id.reward_headline);
        TextView tvSubtitle  = view.findViewById(R.id.reward_subtitle);
        View     btnWatch    = view.findViewById(R.id.reward_btn_watch);
        View     btnCancel   = view.findViewById(R.id.reward_btn_cancel);

        tvHeadline.setText(headline);
        tvSubtitle.setText(subtitle);

        btnWatch.setOnClickListener(v -> {
            resultSent = false;
            // Reported before dismissing: the dismiss reports a cancel at once
            reportResult(RESULT_WATCH);
            dismissAllowingStateLoss();
        });
        // Here dismissal comes first: onDismiss already reports the cancel, so the reportResult
        // call after it returns at once on resultSent.
        btnCancel.setOnClickListener(v -> {
            resultSent = false;
            dismissAllowingStateLoss();
            reportResult(RESULT_CANCEL);
        });
    }

    @Override
    public final void onStart() {
        super.onStart();
        Dialog d = getDialog();
        // With no dialog there is no window or sheet container to restyle, so nothing below runs.
        if (d == null) {
            return;
        }

        // Transparent window so the sheet's own background drawable shows
        if (d.getWindow() != null) {
            d.getWindow()
                    .setBackgroundDrawableResource(android.R.color.transparent);
        }

        // The Material library's container view for the sheet; it gets the custom background, and
        // its parent is made transparent.
        View sheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null) {
            sheet.setBackgroundResource(R.drawable.bg_reward_sheet);

            // Ensure sheet hugs content rather than filling the screen
            android.view.ViewGroup.LayoutParams lp = sheet.getLayoutParams();
            // Writing the params back only when the height differs avoids a needless layout
            // request on each onStart.
            if (lp != null && lp.height != android.view.ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
                sheet.setLayoutParams(lp);
            }

            View parent = (View) sheet.getParent();
            if (parent != null) {
                parent.setBackgroundColor(Color.TRANSPARENT);
            }
            sheet.setPadding(0, 0, 0, 0);

            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheet);

            // Opening expanded and skipping the collapsed state means a drag down goes straight to
            // hidden instead of stopping half-way.
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            behavior.setSkipCollapsed(true);
            // Any failure of setMaxWidth is swallowed, so the rest of the styling and the inset
            // handling still run.
            try {
                behavior.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            } catch (Throwable ignored) {
            }
            View content = getView();
            if (content != null) {
                // Save original paddings once per view so we can re-apply them
                if (content != paddedContent) {
                    paddedContent = content;
                    basePadding = new int[]{content.getPaddingLeft(), content.getPaddingTop(),
                            content.getPaddingRight(), content.getPaddingBottom()};
                }
                // Insets are added to these saved values, not to the current padding: with a saved
                // bottom of 16 and a 48 px navigation bar the bottom becomes 64, and a later pass
                // or onStart yields 64 again rather than 112.
                final int sL = basePadding[0];
                final int sT = basePadding[1];
                final int sR = basePadding[2];
                final int sB = basePadding[3];

                // Asking for system bars and IME together gives, per side, the larger of the two,
                // so an open keyboard outweighs the navigation bar. The insets are returned
                // unconsumed so child views still receive them.
                ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
                    Insets bars = insets.getInsets(
                            WindowInsetsCompat.Type.systemBars()
                                    | WindowInsetsCompat.Type.ime()
                    );
                    // Shift content above the navigation bar / keyboard
                    v.setPadding(sL, sT, sR, sB + bars.bottom);
                    return insets;
                });
                // Forces an inset dispatch now, so the listener runs even if the window delivered
                // its insets before the listener was set.
                ViewCompat.requestApplyInsets(content);
            }
        }
    }

    /**
     * Back press or outside tap: reports a cancel, and the onDismiss report that follows is then
     * ignored.
     */
    @Override
    public final void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        reportResult(RESULT_CANCEL);
    }

    @Override
    public final void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        reportResult(RESULT_CANCEL);
    }

    /**
     * After the first call, later calls do nothing until a button handler clears resultSent. With
     * RESULT_WATCH and a holder set, it shows a rewarded ad through AdHelper and calls
     * onPreviewClick on the holder's frame retry item when the ad's callback runs; any other code
     * only marks the result as sent.
     */
    public final void reportResult(int result) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        if (callbackHolder != null) {
            FragmentActivity activity = (FragmentActivity) callbackHolder.activity;
            CollageFrameRetry item = (CollageFrameRetry) callbackHolder.frameRetry;
            if (result == RESULT_WATCH) {
                AdHelper.showRewardedAd(activity, () -> {
                    item.onPreviewClick();
                });
            }
        }
    }
}
