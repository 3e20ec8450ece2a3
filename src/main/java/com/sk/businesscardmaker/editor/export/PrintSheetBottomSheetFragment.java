/*
 * Runs the print-sheet export dialog: it reads image paths and an optional die-cut spec from its
 * arguments, builds paper-size cards, a bleed switch and corner-style chips, and exports the
 * chosen layout as a PDF. The fields paperSize, bleedEnabled, dieSpec and thumbnail hold the
 * shared state, and every control changes one of them and then calls selectPaper, which is the
 * single place that pushes that state into the card highlights, the preview view and the caption.
 * A background thread decodes a thumbnail of the first image and calls selectPaper again when it
 * arrives. Create PDF stages the share sheet, exports on a worker thread and posts the file back
 * to the share sheet through mainHandler, whose callback shares it with shareOrOpenPdf.
 */
package com.sk.businesscardmaker.editor.export;

import com.sk.businesscardmaker.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import gd.DieCutSpec;
import gd.ExportQuality;
import gd.SheetLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import n4.PdfFiles;

import utils.ToastUtils;


public class PrintSheetBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Filled once in onCreate from the "paths" argument, with null entries dropped; index 0 feeds
     * the thumbnail, and a size of two or more switches the caption to front-and-back wording.
     */
    public final ArrayList<String> imagePaths = new ArrayList<>();

    public LinearLayout    cardsRow;
    public PrintSheetPreviewView previewView;
    public TextView        captionView;
    public SwitchCompat    bleedSwitch;
    public FrameLayout     actionSlot;
    /**
     * One card per ExportQuality value, rebuilt in onViewCreated; selectPaper walks this map to
     * restyle each card.
     */
    public final HashMap<ExportQuality, LinearLayout> paperOptionViews = new HashMap<>();

    public ExportQuality paperSize    = ExportQuality.A4;
    public float   cardAspect   = 1.75f;
    public boolean bleedEnabled = false;
    /**
     * Replaced in onCreate whenever arguments exist, and again by each corner chip; a chip sets
     * the path string to null.
     */
    public DieCutSpec  dieSpec      = new DieCutSpec("none", 0f, null);
    // Corner-style options of the "Cutting guide" section: {chip, shape, radius mm}.
    public final ArrayList<Object[]> cornerOptions = new ArrayList<>();

    public Bitmap   thumbnail;

    /**
     * Background work posts its results here so that views and fields are only touched on the UI
     * thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static PrintSheetBottomSheetFragment newInstance(List<String> imagePaths) {
        return newInstance(imagePaths, null);
    }

    /**
     * A null dieSpec writes no die keys, so onCreate falls back to the "none" shape with a 0 mm
     * radius and no path.
     */
    public static PrintSheetBottomSheetFragment newInstance(List<String> imagePaths,
                                                             DieCutSpec dieSpec) {
        PrintSheetBottomSheetFragment f = new PrintSheetBottomSheetFragment();
        Bundle b = new Bundle();
        b.putStringArray("paths", imagePaths.toArray(new String[0]));
        if (dieSpec != null) {
            b.putString("die_type",     dieSpec.shape);
            b.putFloat ("die_radius_mm", dieSpec.cornerRadiusMm);
            b.putString("die_path",     dieSpec.pathString);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.AppBottomSheetDialogTheme);
        // Kept across a configuration change, so a PDF export still running is delivered to the
        // share sheet (retained too) and shared from here.
        setRetainInstance(true);
        // A null Bundle leaves imagePaths empty and dieSpec at the field default; when arguments
        // exist, missing die keys rebuild the same "none" spec through the getter defaults.
        if (getArguments() != null) {
            String[] paths = getArguments().getStringArray("paths");
            if (paths != null) for (String p : paths) if (p != null) imagePaths.add(p);
            dieSpec = new DieCutSpec(
                    getArguments().getString("die_type", "none"),
                    getArguments().getFloat("die_radius_mm", 0f),
                    getArguments().getString("die_path", null)
            );
        }
    }

    @Nullable @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_print_sheet, container, false);
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (getDialog() == null) return;
        // Finds the sheet container that the Material bottom-sheet dialog creates.
        View sheet = getDialog().findViewById(R.id.design_bottom_sheet);
        if (sheet == null) return;
        BottomSheetBehavior<View> b = BottomSheetBehavior.from(sheet);
        // Opening fully expanded and skipping the collapsed state means a downward drag hides the
        // sheet instead of stopping at a peek height.
        b.setState(BottomSheetBehavior.STATE_EXPANDED);
        b.setSkipCollapsed(true);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cardsRow    = view.findViewById(R.id.paper_cards_row);
        previewView = view.findViewById(R.id.sheet_preview);
        captionView = view.findViewById(R.id.sheet_caption);
        actionSlot  = view.findViewById(R.id.action_slot);

        ImageButton closeBtn = view.findViewById(R.id.btn_close);
        if (closeBtn != null) closeBtn.setOnClickListener(x -> dismiss());

        // Clearing first stops a recreated view (the instance is retained) from appending a second
        // set of cards or keeping stale map entries.
        cardsRow.removeAllViews();
        paperOptionViews.clear();
        for (ExportQuality sz : ExportQuality.values()) {
            LinearLayout card = new LinearLayout(requireContext());
            card.setOrientation(LinearLayout.VERTICAL);
            card.setGravity(Gravity.CENTER);
            card.setPadding(dp(12), dp(12), dp(12), dp(12));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    dp(104), ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = dp(10);
            card.setLayoutParams(lp);
            card.setClickable(true);
            card.setFocusable(true);
            card.setOnClickListener(x -> selectPaper(sz));

            TextView title = new TextView(requireContext());
            // Only ORIGINAL and LETTER get display names; every other value shows its enum name,
            // such as "A4".
            title.setText(sz == ExportQuality.ORIGINAL ? "Original"
                    : sz == ExportQuality.LETTER ? "Letter" : sz.name());
            title.setTextColor(Color.WHITE);
            title.setTextSize(15f);
            title.setTypeface(null, Typeface.BOLD);
            title.setGravity(Gravity.CENTER);
            card.addView(title);

            TextView size = new TextView(requireContext());
            String exact;
            switch (sz) { case A4: exact = "210×297 mm"; break;
                case A3: exact = "297×420 mm"; break;
                case A5: exact = "148×210 mm"; break;
                case LETTER: exact = "8.5×11 in"; break;
                case ORIGINAL: exact = "exact card"; break;
                // Any other enum value gets an empty size line.
                default: exact = ""; }
            size.setText(exact);
            size.setTextColor(0xFF9AA3B8);
            size.setTextSize(11f);
            size.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            slp.topMargin = dp(2);
            size.setLayoutParams(slp);
            card.addView(size);

            TextView count = new TextView(requireContext());
            count.setTag("count");
            // The count is computed once here from the cardAspect at build time; selectPaper does
            // not refresh it.
            count.setText(countLabel(sz));
            count.setTextColor(0xFFB9C0D4);
            count.setTextSize(11f);
            count.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            clp.topMargin = dp(6);
            count.setLayoutParams(clp);
            card.addView(count);

            paperOptionViews.put(sz, card);
            cardsRow.addView(card);
        }

        // Both extra sections are inserted at the caption's index plus one, so the one added later
        // sits directly under the caption: the order becomes caption, Cutting guide, then this
        // bleed row.
        if (captionView != null && captionView.getParent() != null) {
            ViewGroup parent = (ViewGroup) captionView.getParent();
            LinearLayout row = new LinearLayout(requireContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(4), dp(6), dp(4), 0);

            LinearLayout texts = new LinearLayout(requireContext());
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView head = new TextView(requireContext());
            head.setText("Print shop ready");
            head.setTextSize(14f);
            head.setTextColor(Color.WHITE);
            TextView sub = new TextView(requireContext());
            sub.setText("Adds 3 mm bleed + cut marks for professional printing");
            sub.setTextSize(11f);
            sub.setTextColor(ContextCompat.getColor(requireContext(), R.color.fm_text_secondary));
            texts.addView(head);
            texts.addView(sub);
            row.addView(texts, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            bleedSwitch = new SwitchCompat(requireContext());
            bleedSwitch.setChecked(bleedEnabled);
            // Toggling only flips the flag and re-runs selectPaper with the current paper, so the
            // preview redraws with or without bleed.
            bleedSwitch.setOnCheckedChangeListener((b, on) -> { bleedEnabled = on; selectPaper(paperSize); });
            row.addView(bleedSwitch);

            parent.addView(row, parent.indexOfChild(captionView) + 1);
        }

        // "Cutting guide": corner style as its own section. It changes the guide line
        // only; rounded corners need a corner punch (or a print shop), so the caption
        // says so up front.
        if (captionView != null && captionView.getParent() != null) {
            ViewGroup parent = (ViewGroup) captionView.getParent();

            LinearLayout section = new LinearLayout(requireContext());
            section.setOrientation(LinearLayout.VERTICAL);
            section.setPadding(dp(4), dp(10), dp(4), 0);

            TextView head = new TextView(requireContext());
            head.setText("Cutting guide");
            head.setTextSize(14f);
            head.setTextColor(Color.WHITE);
            section.addView(head);

            TextView sub = new TextView(requireContext());
            sub.setText("Changes the guide line only. Rounded corners need a corner "
                    + "punch or a print shop.");
            sub.setTextSize(11f);
            sub.setTextColor(ContextCompat.getColor(requireContext(),
                    R.color.fm_text_secondary));
            section.addView(sub);

            LinearLayout opts = new LinearLayout(requireContext());
            opts.setOrientation(LinearLayout.HORIZONTAL);
            opts.setPadding(0, dp(6), 0, 0);

            // Each row is {label, die shape, radius in mm}. For example, "Extra round" produces
            // DieCutSpec("rounded", 5f, null).
            String[][] styles = {
                    {"Square", "none", "0"},
                    {"Rounded", "rounded", "3"},
                    {"Extra round", "rounded", "5"},
            };
            // Cleared so that rebuilding the view never leaves chips from a destroyed view in the
            // list.
            cornerOptions.clear();
            for (String[] st : styles) {
                TextView chip = new TextView(requireContext());
                chip.setText(st[0]);
                chip.setTextSize(12f);
                chip.setPadding(dp(12), dp(8), dp(12), dp(8));
                // The lambda captures this row's array, so each chip applies its own shape and
                // radius, refreshes every chip's highlight and then redraws the preview.
                chip.setOnClickListener(v -> {
                    dieSpec = new DieCutSpec(st[1], Float.parseFloat(st[2]), null);
                    refreshCornerOptions();
                    selectPaper(paperSize);
                });
                LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                clp.rightMargin = dp(8);
                chip.setLayoutParams(clp);
                cornerOptions.add(new Object[]{chip, st[1], st[2]});
                opts.addView(chip);
            }
            section.addView(opts);
            // Highlights the chip that matches the spec taken from the arguments, before the
            // section is attached.
            refreshCornerOptions();
            parent.addView(section, parent.indexOfChild(captionView) + 1);
        }

        // Paints the initial selection (A4 unless changed) and the caption before any thumbnail
        // exists; the preview shows placeholder cards until then.
        selectPaper(paperSize);
        buildCreateButton();

        // Thumbnail from the first image
        if (imagePaths.isEmpty()) return;
        // Only the first image is decoded, and that single bitmap is drawn in every card slot of
        // the preview.
        String firstPath = imagePaths.get(0);
        new Thread(() -> {
            Bitmap thumb = ExportEngine.toPreviewBitmap(firstPath, 800);
            mainHandler.post(() -> {
                // A null decode leaves the placeholders, and the isAdded check drops a result that
                // arrives after the fragment has been detached.
                if (thumb == null || !isAdded()) return;
                thumbnail = thumb;
                selectPaper(paperSize);
            });
        }, "print-thumb").start();
    }

    public final void selectPaper(ExportQuality sz) {
        paperSize = sz;
        // The backgrounds are rebuilt for every card, so the previous selection loses its
        // highlight. Selected cards get a translucent tint and a 2 dp accent stroke; the others
        // get a faint fill and a 1 dp stroke.
        for (Map.Entry<ExportQuality, LinearLayout> e : paperOptionViews.entrySet()) {
            LinearLayout c = e.getValue();
            boolean sel = e.getKey() == sz;
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(14));
            bg.setColor(sel ? 0x335A67D8 : 0x14FFFFFF);
            bg.setStroke(dp(sel ? 2 : 1), sel ? 0xFF5A67D8 : 0x26FFFFFF);
            c.setBackground(bg);
        }
        if (previewView != null) {
            previewView.paperSize = sz;
            // A zero or negative aspect would break the preview layout, so it falls back to 1.75
            // (width ÷ height).
            previewView.cardAspect = cardAspect > 0 ? cardAspect : 1.75f;
            previewView.previewBitmap = thumbnail;
            // 3 mm bleed expressed in points
            previewView.bleedMm = bleedEnabled ? 8.503937f : 0f;
            previewView.dieSpec = dieSpec;
            previewView.invalidate();
        }
        if (captionView != null) {
            // The caption count is asked for with zero bleed, so it does not change when the bleed
            // switch is toggled.
            SheetLayout l = PdfFiles.computeLayout(sz, cardAspect, 0f);
            int n = l.count;
            // For example, A4 with two images and a layout count of 10 reads "≈ 10 cards per sheet
            // · front & back on 2 pages · cut marks · 300 DPI".
            String pages = imagePaths.size() >= 2 ? "front & back on 2 pages" : "1 page";
            captionView.setText(sz == ExportQuality.ORIGINAL
                    ? "Exact card size · 1 per page · " + pages + " · 300 DPI"
                    : "≈ " + n + " cards per sheet · " + pages + " · cut marks · 300 DPI");
        }
    }

    /** Refreshes the "Cutting guide" corner chips against the current
     *  {@link #dieSpec}. Other shapes match no chip, so nothing highlights. */
    public final void refreshCornerOptions() {
        for (Object[] o : cornerOptions) {
            TextView chip = (TextView) o[0];
            String shape = (String) o[1];
            float  radius = Float.parseFloat((String) o[2]);
            // "none" matches on shape alone, while "rounded" also needs an exact radius match. A
            // spec of rounded at 3 mm lights only "Rounded", and rounded at 2.5 mm lights no chip.
            boolean active = dieSpec != null && dieSpec.shape.equals(shape)
                    && (!"rounded".equals(shape) || dieSpec.cornerRadiusMm == radius);
            GradientDrawable b = new GradientDrawable();
            b.setCornerRadius(dp(10));
            b.setColor(active ? 0xFF8B3DFF : 0xFFF0F0F4);
            chip.setBackground(b);
            chip.setTextColor(active ? Color.WHITE : 0xFF45464F);
        }
    }

    /** Builds the "Create PDF" button inside the action slot. */
    public final void buildCreateButton() {
        // Emptied first so that repeated calls never stack a second button in the slot.
        actionSlot.removeAllViews();
        TextView cta = new TextView(requireContext());
        cta.setText("Create PDF");
        cta.setTextColor(Color.WHITE);
        cta.setTextSize(16f);
        cta.setTypeface(null, Typeface.BOLD);
        cta.setGravity(Gravity.CENTER);
        cta.setPadding(0, dp(15), 0, dp(15));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF5A67D8);
        bg.setCornerRadius(dp(14));
        cta.setBackground(bg);
        cta.setClickable(true);
        cta.setOnClickListener(x -> generate());
        actionSlot.addView(cta, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /** Rounded, filled action button that runs {@code action} when tapped. */
    public final TextView actionButton(int color, String label, Runnable action) {
        TextView btn = new TextView(requireContext());
        btn.setText(label);
        btn.setTextColor(Color.WHITE);
        btn.setTextSize(14f);
        btn.setTypeface(null, Typeface.BOLD);
        btn.setGravity(Gravity.CENTER);
        btn.setPadding(0, dp(13), 0, dp(13));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(12));
        btn.setBackground(bg);
        btn.setClickable(true);
        // The click listener just runs the given Runnable.
        btn.setOnClickListener(x -> action.run());
        return btn;
    }

    public final String countLabel(ExportQuality sz) {
        int n = PdfFiles.computeLayout(sz, cardAspect, 0f).count;
        return sz == ExportQuality.ORIGINAL ? "1 / page" : n + " / sheet";
    }

    /**
     * Converts dp to whole pixels, rounded to the nearest pixel. For example, 12 dp at density 2.0
     * gives 24 px.
     */
    public final int dp(float v) { return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics())); }

    /** Creates the PDF in the background and hands the result to the share sheet. */
    private void generate() {
        // The share sheet is staged before the export starts. Its callback shares the file only
        // when it receives a non-null path and the fragment is still added.
        BrandShareSheet.stage(getChildFragmentManager(), path -> {
            if (path != null && isAdded()) shareOrOpenPdf(new File(path), true);
        });
        new Thread(() -> {
            File pdf = null;
            try {
                // requireContext() throws on this worker thread if the fragment has been detached;
                // the Throwable catch turns that into a null result.
                pdf = ExportEngine.exportPdf(requireContext(), imagePaths,
                        paperSize, cardAspect, dieSpec, bleedEnabled);
            } catch (OutOfMemoryError oom) {
                System.gc();
                try {
                    pdf = ExportEngine.exportPdf(requireContext(), imagePaths,
                            paperSize, cardAspect, dieSpec, bleedEnabled);
                } catch (Throwable retry) { pdf = null; }
            } catch (Throwable t) {
                pdf = null;
            }
            final File out = pdf;
            // A null file is delivered as well, so the staged share sheet always receives an
            // outcome while the fragment is still added.
            mainHandler.post(() -> { if (isAdded()) BrandShareSheet.deliver(getChildFragmentManager(), out); });
        }, "pdf-export").start();
    }

    public final void shareOrOpenPdf(File file, boolean share) {
        try {
            // The authority is the package name plus ".fileprovider", and it must match the
            // provider declared for the app. getUriForFile throws for a file outside the
            // provider's configured paths, and that case falls into the catch below.
            Uri uri = FileProvider.getUriForFile(requireContext(),
                    requireContext().getPackageName() + ".fileprovider", file);
            Intent i = new Intent(share ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
            if (share) {
                i.setType("application/pdf");
                i.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                i.setDataAndType(uri, "application/pdf");
            }
            // Without the read grant, the receiving app could not open the content URI.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(i, share ? "Share PDF" : "Open PDF"));
        } catch (Exception e) {
            // Any failure, including a missing chooser target, ends in this toast instead of a
            // crash.
            ToastUtils.show(getContext(), 0, "Saved to Downloads/Business Design");
        }
    }
}
