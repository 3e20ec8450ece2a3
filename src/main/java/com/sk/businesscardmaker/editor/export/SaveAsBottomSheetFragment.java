/*
 * Shows a bottom-sheet dialog where the user picks an export format and a quality tier for a
 * design of a given base size, then reports the choice to an ExportCallback and closes. The
 * factory packs the size and flags into the arguments, onCreate reads them back, and onViewCreated
 * sizes each tier with fitDimensionsForQuality, hides tiers no larger than the one below, and
 * wires the clicks. The fields selectedFormat, selectedQuality and checkboxChecked are written by
 * the click handlers and redrawn by the two update methods. Without purchase or session unlock,
 * higher tiers hand off to a separate unlock prompt.
 */
package com.sk.businesscardmaker.editor.export;

import com.sk.businesscardmaker.R;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.d;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import callback.ExportCallback;

import picker.ColorPickerHolder;

import utils.ToastUtils;

import ads.AdHelper;


/**
 * Must be built through newInstance so that onCreate finds its arguments; the callback is not in
 * the bundle and has to be assigned separately.
 */
public class SaveAsBottomSheetFragment extends BottomSheetDialogFragment {

    // Quality constants
    public static final int QUALITY_ORIGINAL  = 0;
    /**
     * Tiers rise in output size: fitDimensionsForQuality scales HD by 1.5, fits Ultra HD to a
     * 3840-pixel long side, scales Print by about 4.17, and uses 1 for any other value.
     */
    public static final int QUALITY_HD        = 1;
    public static final int QUALITY_ULTRA_HD  = 2;
    public static final int QUALITY_PRINT     = 3;

    // Format constants
    public static final int FORMAT_JPG = 0;
    /**
     * Passed unchanged as the first argument of onSaveToLocal.
     */
    public static final int FORMAT_PNG = 1;
    public static final int FORMAT_PDF = 2;

    // Export callback
    public ExportCallback stateHolder;

    // Args
    public int     baseWidth;
    public int     baseHeight;
    /**
     * Read from the arguments in onCreate; when either this or sessionHdUnlocked is true, the lock
     * icons are hidden and requestQuality selects tiers directly.
     */
    public boolean isPurchased;
    public boolean sessionHdUnlocked;

    // State
    public int     selectedFormat  = FORMAT_PNG;
    /**
     * Starts at Original and is pulled down in onViewCreated when the chosen tier ends up hidden.
     */
    public int     selectedQuality = QUALITY_ORIGINAL;
    /**
     * Starts checked; the checkbox view only toggles it, and its value is passed as the third
     * argument of onSaveToLocal.
     */
    public boolean checkboxChecked = true;

    // Views
    public TextView jpgView, pngView, pdfView;
    public MaterialCardView originalQualityCard, hdQualityCard, ultraHdQualityCard, printQualityCard;
    public TextView originalDimView, hdDimView, ultraHdDimView, printDimView;
    public ImageView hdLockIcon, ultraHdLockIcon, printLockIcon;
    public View checkboxView, closeButton;
    public MaterialButton saveButton, updateToServerButton;

    // ============================================================
    // FACTORY
    // ============================================================
    public static SaveAsBottomSheetFragment newInstance(int w, int h,
                                                        boolean purchased) {
        // Shorter overloads default the missing flags to false.
        return newInstance(w, h, purchased, false, false);
    }

    public static SaveAsBottomSheetFragment newInstance(int w, int h,
                                                        boolean purchased,
                                                        boolean showUploadToServer) {
        return newInstance(w, h, purchased, showUploadToServer, false);
    }

    public static SaveAsBottomSheetFragment newInstance(int w, int h,
                                                        boolean purchased,
                                                        boolean showUploadToServer,
                                                        boolean sessionHdUnlocked) {
        // The values go into the arguments bundle rather than fields so that the framework
        // restores them when it recreates the fragment.
        SaveAsBottomSheetFragment f = new SaveAsBottomSheetFragment();
        Bundle b = new Bundle();
        b.putInt("base_w", w);
        b.putInt("base_h", h);
        b.putBoolean("is_purchased", purchased);
        b.putBoolean("show_update_to_server", showUploadToServer);
        b.putBoolean("session_hd_unlocked", sessionHdUnlocked);
        f.setArguments(b);
        return f;
    }

    // ============================================================
    // ARGS
    // ============================================================
    @Override
    public void onCreate(@Nullable Bundle s) {
        super.onCreate(s);
        if (getArguments() != null) {
            // A missing key falls back to 1080; with no arguments at all the fields stay 0, which
            // fitDimensionsForQuality treats as 1.
            baseWidth       = getArguments().getInt("base_w", 1080);
            baseHeight      = getArguments().getInt("base_h", 1080);
            isPurchased     = getArguments().getBoolean("is_purchased", false);
            getArguments().getBoolean("show_update_to_server", false);
            sessionHdUnlocked = getArguments().getBoolean("session_hd_unlocked", false);
        }
    }

    // ============================================================
    // VIEW
    // ============================================================
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater i,
                             @Nullable ViewGroup c,
                             @Nullable Bundle s) {
        return i.inflate(R.layout.fragment_save_as_bottom_sheet, c, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the sheet is expanded again each time it becomes visible.
        Dialog dialog = getDialog();
        if (dialog == null) return;

        if (dialog.getWindow() != null) {
            // Clears the window and sheet-container backgrounds so that only the inflated layout's
            // own background shows.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }

        View bottomSheet = dialog.findViewById(
                com.google.android.material.R.id.design_bottom_sheet);

        if (bottomSheet == null) return;

        bottomSheet.setBackgroundResource(android.R.color.transparent);

        BottomSheetBehavior<View> behavior =
                BottomSheetBehavior.from(bottomSheet);
        // Opens fully expanded, and skipCollapsed makes a downward drag dismiss the sheet instead
        // of stopping at peek height.
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        behavior.setSkipCollapsed(true);
        try {
            // Any Throwable from widening the sheet is swallowed, so styling problems never block
            // the dialog.
            behavior.setMaxWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Throwable ignore) {
        }
    }

    // ============================================================
    @Override
    public void onViewCreated(@NonNull View v,
                              @Nullable Bundle s) {
        super.onViewCreated(v, s);

        jpgView  = v.findViewById(R.id.tv_format_jpg);
        pngView  = v.findViewById(R.id.tv_format_png);
        pdfView  = v.findViewById(R.id.tv_format_pdf);

        originalQualityCard = v.findViewById(R.id.card_quality_original);
        hdQualityCard       = v.findViewById(R.id.card_quality_hd);
        ultraHdQualityCard  = v.findViewById(R.id.card_quality_ultrahd);
        printQualityCard    = v.findViewById(R.id.card_quality_print);

        originalDimView     = v.findViewById(R.id.tv_original_dim);
        hdDimView           = v.findViewById(R.id.tv_hd_dim);
        ultraHdDimView      = v.findViewById(R.id.tv_ultrahd_dim);
        printDimView        = v.findViewById(R.id.tv_print_dim);

        hdLockIcon          = v.findViewById(R.id.iv_hd_lock);
        ultraHdLockIcon     = v.findViewById(R.id.iv_ultrahd_lock);
        printLockIcon       = v.findViewById(R.id.iv_print_lock);

        checkboxView        = v.findViewById(R.id.iv_checkbox);
        closeButton         = v.findViewById(R.id.btn_close);
        saveButton          = v.findViewById(R.id.btn_save);
        updateToServerButton = v.findViewById(R.id.btn_update_to_server);
        if (updateToServerButton != null) {
            // The server button starts hidden here whatever flag was passed; its click handler is
            // still wired below.
            updateToServerButton.setVisibility(View.GONE);
        }

        // dims
        int[] originalDims = fitDimensionsForQuality(baseWidth, baseHeight, QUALITY_ORIGINAL);
        // Original is always shown and is the baseline for the tier comparisons that follow.
        originalDimView.setText(originalDims[0] + " × " + originalDims[1]);

        int[] hd = fitDimensionsForQuality(baseWidth, baseHeight, QUALITY_HD);
        // A tier is offered only when at least one side beats the previous tier by more than one
        // pixel, which absorbs rounding. A 5000 × 5000 base scales HD to 7500 × 7500, so HD is
        // shown.
        boolean allowHd = hd[0] > originalDims[0] + 1 || hd[1] > originalDims[1] + 1;

        if (allowHd) {
            hdDimView.setText(hd[0] + " × " + hd[1]);
            hdQualityCard.setVisibility(View.VISIBLE);
        } else {
            hdQualityCard.setVisibility(View.GONE);
        }

        // Each tier is compared with the last tier actually shown, not with its nominal
        // predecessor. With a 5000 × 5000 base, Ultra HD clamps to scale 1 and gives 5000 × 5000,
        // which is not larger than HD's 7500, so it is hidden.
        int[] prevDims = allowHd ? hd : originalDims;
        int[] ultraHd = fitDimensionsForQuality(baseWidth, baseHeight, QUALITY_ULTRA_HD);
        boolean allowUltraHd = ultraHd[0] > prevDims[0] + 1 || ultraHd[1] > prevDims[1] + 1;

        if (allowUltraHd) {
            if (ultraHdDimView != null) {
                ultraHdDimView.setText(ultraHd[0] + " × " + ultraHd[1]);
            }
            if (ultraHdQualityCard != null) {
                ultraHdQualityCard.setVisibility(View.VISIBLE);
            }
            prevDims = ultraHd;
        } else if (ultraHdQualityCard != null) {
            ultraHdQualityCard.setVisibility(View.GONE);
        }

        int[] print = fitDimensionsForQuality(baseWidth, baseHeight, QUALITY_PRINT);
        // Print is checked against Ultra HD if that was shown, else against HD or Original. With a
        // 2000 × 2000 base, the pixel cap limits Print to 8000 × 8000, which beats Ultra HD's 3840
        // × 3840.
        boolean allowPrint = print[0] > prevDims[0] + 1 || print[1] > prevDims[1] + 1;

        if (allowPrint) {
            if (printDimView != null) {
                printDimView.setText(print[0] + " × " + print[1]);
            }
            if (printQualityCard != null) {
                printQualityCard.setVisibility(View.VISIBLE);
            }
        } else if (printQualityCard != null) {
            printQualityCard.setVisibility(View.GONE);
        }

        // A preselected tier that got hidden falls back to the next lower tier that is still
        // visible, so the highlighted card is always one on screen.
        if (selectedQuality == QUALITY_HD && !allowHd) {
            selectedQuality = QUALITY_ORIGINAL;
            updateQualitySelection();
        } else if (selectedQuality == QUALITY_ULTRA_HD && !allowUltraHd) {
            selectedQuality = allowHd ? QUALITY_HD : QUALITY_ORIGINAL;
            updateQualitySelection();
        } else if (selectedQuality == QUALITY_PRINT && !allowPrint) {
            selectedQuality = allowUltraHd ? QUALITY_ULTRA_HD
                    : (allowHd ? QUALITY_HD : QUALITY_ORIGINAL);
            updateQualitySelection();
        }

        // lock icons
        int lockVisibility = (isPurchased || sessionHdUnlocked) ? View.GONE : View.VISIBLE;
        if (hdLockIcon != null) {
            hdLockIcon.setVisibility(lockVisibility);
        }
        if (ultraHdLockIcon != null) {
            ultraHdLockIcon.setVisibility(lockVisibility);
        }
        if (printLockIcon != null) {
            printLockIcon.setVisibility(lockVisibility);
        }

        // Initial highlight; it must run after the views are bound because both update methods
        // read the view fields.
        updateFormatSelection();
        updateQualitySelection();
        if (checkboxView != null) checkboxView.setSelected(checkboxChecked);

        // clicks
        jpgView.setOnClickListener(view -> {
            selectedFormat = FORMAT_JPG;
            updateFormatSelection();

            // Switching format resets the quality to Original.
            if (!isPurchased) selectedQuality = QUALITY_ORIGINAL;
            else selectedQuality = QUALITY_ORIGINAL;

            updateQualitySelection();
        });

        pngView.setOnClickListener(view -> {
            selectedFormat = FORMAT_PNG;
            updateFormatSelection();

            if (!isPurchased) selectedQuality = QUALITY_ORIGINAL;
            else selectedQuality = QUALITY_ORIGINAL;

            updateQualitySelection();
        });

        pdfView.setOnClickListener(view -> {
            // For non-purchasers a PDF tap does nothing, so neither the selection nor the
            // highlight changes.
            if (!isPurchased) {
                return;
            }

            selectedFormat = FORMAT_PDF;
            selectedQuality = QUALITY_ORIGINAL;
            updateFormatSelection();
            updateQualitySelection();
        });

        originalQualityCard.setOnClickListener(view -> {
            // Without purchase or session unlock, selecting Original is refused with a toast and
            // the current quality is kept.
            if (!isPurchased && !sessionHdUnlocked) {
                ToastUtils.show(requireContext(), 0, "Upgrade to Pro to unlock Original export");
                return;
            }
            selectedQuality = QUALITY_ORIGINAL;
            updateQualitySelection();
        });

        // Higher tiers go through requestQuality, whose label is used in the prompt text and in
        // the derived key.
        hdQualityCard.setOnClickListener(view -> { requestQuality(QUALITY_HD, "HD"); });
        ultraHdQualityCard.setOnClickListener(view -> { requestQuality(QUALITY_ULTRA_HD, "Ultra HD"); });
        printQualityCard.setOnClickListener(view -> { requestQuality(QUALITY_PRINT, "Print"); });

        checkboxView.setOnClickListener(view -> {
            checkboxChecked = !checkboxChecked;
            checkboxView.setSelected(checkboxChecked);
        });

        if (closeButton != null) {
            closeButton.setOnClickListener(view -> dismiss());
        }

        // For non-purchasers the format is forced to PNG at save time, whatever format was
        // highlighted.
        saveButton.setOnClickListener(view -> {
            if (!isPurchased) {
                selectedFormat = FORMAT_PNG;
            }
            // A null callback makes the button just close the sheet; the fourth argument false
            // marks a local save.
            if (stateHolder != null) {
                stateHolder.onSaveToLocal(
                        selectedFormat,
                        selectedQuality,
                        checkboxChecked,
                        false
                );
            }
            dismiss();
        });

        if (updateToServerButton != null) {
            updateToServerButton.setOnClickListener(view -> {
                if (stateHolder != null) {
                    // Same callback as Save but with true as the fourth argument, and the format
                    // is not forced to PNG here.
                    stateHolder.onSaveToLocal(
                            selectedFormat,
                            selectedQuality,
                            checkboxChecked,
                            true
                    );
                }
                dismiss();
            });
        }

        if (!isPurchased) {
            try {
                // For non-purchasers, calls AdHelper.preload; any Throwable is swallowed so that
                // it cannot stop the sheet from being built.
                AdHelper.preload();
            } catch (Throwable ignore) {
            }
        }
    }

    /**
     * With purchase or session unlock, selects the tier at once. Otherwise the sheet closes with
     * state loss allowed, because it may already be saving state, and the activity, a key, a
     * title, a message and a ColorPickerHolder are passed to d.B. For "Ultra HD" the key is
     * "hd_export_ultra_hd".
     */
    public final void requestQuality(int quality, String label) {
        if (isPurchased || sessionHdUnlocked) {
            selectedQuality = quality;
            updateQualitySelection();
            return;
        }

        if (getActivity() == null) {
            // Without an activity there is nothing to hand off to, so only a toast is shown.
            ToastUtils.show(requireContext(), 0, "Upgrade to Pro to unlock " + label + " export");
            return;
        }

        // Captured before dismissing, since the dismissed fragment is no longer needed to reach
        // the activity.
        FragmentActivity activity = getActivity();
        dismissAllowingStateLoss();
        ColorPickerHolder hdExportUtil = new ColorPickerHolder(
                activity,
                label,
                false,
                5
        );
        d.B(
                activity,
                "hd_export_" + label.toLowerCase().replace(' ', '_'),
                "Export this design at " + label + "?",
                "Watch a short video to unlock " + label + " export for this design.",
                hdExportUtil
        );
    }

    // ============================================================
    public final void updateFormatSelection() {
        styleFormatView(jpgView,
                selectedFormat == FORMAT_JPG);
        styleFormatView(pngView,
                selectedFormat == FORMAT_PNG);
        styleFormatView(pdfView,
                selectedFormat == FORMAT_PDF);
    }

    /**
     * Restyles all four cards on every change, so exactly one card is marked selected, even if it
     * is hidden.
     */
    public final void updateQualitySelection() {
        styleQualityCard(originalQualityCard, selectedQuality == QUALITY_ORIGINAL);
        styleQualityCard(hdQualityCard, selectedQuality == QUALITY_HD);
        styleQualityCard(ultraHdQualityCard, selectedQuality == QUALITY_ULTRA_HD);
        styleQualityCard(printQualityCard, selectedQuality == QUALITY_PRINT);
    }

    public final void styleQualityCard(@Nullable MaterialCardView card, boolean selected) {
        // Cards missing from the layout are skipped.
        if (card == null) return;
        if (selected) {
            card.setCardBackgroundColor(
                    getResources().getColor(R.color.save_quality_selected_bg, null));
            card.setStrokeColor(
                    getResources().getColor(R.color.save_quality_stroke_selected, null));
            // The stroke is 2 dp when selected and 1 dp when not, converted by density; at density
            // 2.75 that gives 6 px and 3 px after rounding.
            card.setStrokeWidth(Math.round(2 * getResources().getDisplayMetrics().density));
        } else {
            card.setCardBackgroundColor(
                    getResources().getColor(R.color.save_quality_unselected_bg, null));
            card.setStrokeColor(
                    getResources().getColor(R.color.save_quality_stroke_unselected, null));
            card.setStrokeWidth(Math.round(1 * getResources().getDisplayMetrics().density));
        }
    }

    public final void styleFormatView(TextView tv, boolean selected) {
        if (selected) {
            tv.setBackgroundResource(R.drawable.save_format_selected_bg);
            tv.setTextColor(getResources().getColor(android.R.color.white, null));
        } else {
            tv.setBackgroundResource(R.drawable.save_format_unselected_bg);
            tv.setTextColor(
                    getResources().getColor(R.color.save_format_text_unselected, null));
        }

    }

    // Scales the base size for the given quality, capped by the texture size and the
    // total pixel count, but never below the base size.
    public static int[] fitDimensionsForQuality(int designWidth,
                                                 int designHeight,
                                                 int quality) {
        // Non-positive sizes are treated as 1 so that the divisions below never divide by zero.
        int srcW = designWidth > 0 ? designWidth : 1;
        int srcH = designHeight > 0 ? designHeight : 1;
        float qualityScale = quality == QUALITY_HD
                ? 1.5f
                : quality == QUALITY_ULTRA_HD
                ? 3840f / Math.max(srcW, srcH)
                : (quality == QUALITY_PRINT ? 4.1666665f : 1f);
        // Caps the scale so that neither side exceeds 8192 pixels and the area stays within 64
        // million pixels. For a 1080 × 1080 base the cap is min(7.585, 7.407) = 7.407, so Print's
        // 4.1666665 gives 4500 × 4500.
        float capScale = Math.min(8192f / srcW,
                8192f / srcH);
        capScale = Math.min(capScale,
                (float) Math.sqrt(6.4E7 / ((double) srcW * srcH)));
        float scale = Math.min(qualityScale, capScale);
        // Never scales down: a 5000 × 5000 base under Ultra HD gets 3840/5000 = 0.768, which is
        // raised to 1 and returns 5000 × 5000.
        if (scale < 1f) scale = 1f;
        int w = Math.max(1, Math.round(srcW * scale));
        int h = Math.max(1, Math.round(srcH * scale));
        return new int[]{w, h};
    }
}
