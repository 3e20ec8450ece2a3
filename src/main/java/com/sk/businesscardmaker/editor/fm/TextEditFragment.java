/*
 * Edits the text of a canvas text element, or composes a new one, in a full-screen dialog, and
 * paints per-range custom fonts onto the editor as TypefaceSpan objects. Font ranges live in a
 * ColorStopList that is either the element's own list (edit mode: changed live, then restored from
 * a snapshot on dismiss unless confirmed) or a staged list held here (new-text mode);
 * getWorkingSpans and setWorkingSpans choose between the two. Each change to that list is followed
 * by paintSpansFromCanvas, which rebuilds the editor's spans. The applyingSpans flag stops the
 * text watcher and selection tracker from reacting to these programmatic edits. Fonts for the
 * strip are collected on a background thread and posted back through a main-thread handler, and
 * confirm reports trimmed text, font, shifted spans and alignment to the listener.
 */
package com.sk.businesscardmaker.editor.fm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.fontselection.FontDialogFragment;
import download.DownloadManager;
import element.TextElement;
import fontlist.FontDataAdapter;
import fontlist.FontEntry;
import fontlist.FontItem;
import fontlist.FontStripAdapter;
import textstyle.ColorStopList;
import textstyle.FontSpan;
import textselector.OnSelectionChangedListener;
import textselector.TypefaceSpan;
import utils.ToastUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * TextEditFragment — Dark dialog for all text operations.
 * <p>
 * ✅ Spannable-safe: font names are painted directly onto EditText spans
 * ✅ On confirm: only paints spans if user didn't do it manually
 * ✅ Font NAME only — never changes text size
 * ✅ Keyboard auto-opens on launch
 * ✅ Back button: hides keyboard only
 */
public class TextEditFragment extends DialogFragment {

    private static final String TAG      = "TextEditFragment";
    /**
     * Argument keys; only the initial text and the new/edit flag go through the bundle, so only
     * they survive recreation by themselves.
     */
    private static final String ARG_INITIAL_TEXT = "initial_text";
    private static final String ARG_IS_NEW       = "is_new";

    // ── Views ─────────────────────────────────────────────────────────────────
    private SelectionAwareEditText editText;
    private TextView tvCharCount;
    private TextView tvTitle;
    private FrameLayout btnDelete;
    private RecyclerView rvFonts;

    private FrameLayout btnAlignLeft, btnAlignCenter, btnAlignRight;

    // ── Font selector ─────────────────────────────────────────────────────────
    private FontStripAdapter horizontalAdapter;
    /**
     * Font used when no explicit range is targeted; it seeds whole-text fallback spans in confirm,
     * hardSetText and the advanced dialog, and is written to saved state.
     */
    private String currentFontPath;

    // ── Data ──────────────────────────────────────────────────────────────────
    private String initialText;
    private boolean isNew;
    /**
     * When non-null, span and alignment changes are written straight to this element and shown
     * live; when null the staged newTextSpans and newTextAlignment are used instead. Only the
     * factory methods set it.
     */
    @Nullable private TextElement canvasText;
    /**
     * Receives onConfirmed or onDelete; like canvasText it is held in a field, not in the argument
     * bundle.
     */
    private TextInputListener listener;

    // Snapshot for revert
    private ColorStopList snapshotFontSpans;
    /**
     * Snapshot fields are read only by onDismiss, and only when canvasText is non-null and the
     * dialog was not confirmed.
     */
    private String        snapshotFontFamily;
    /**
     * -1 means no alignment was captured; onDismiss restores alignment only for values >= 0, so
     * new-text mode never restores it.
     */
    private int           snapshotAlignment = -1;

    /**
     * Re-entrancy guard raised around every programmatic setText, setSelection and span rewrite,
     * so that onTextChanged and trackSelection ignore those changes instead of repainting or
     * clearing the saved selection.
     */
    private boolean applyingSpans = false;
    /**
     * Set by confirm and deleteText before dismissal, so onDismiss keeps the canvas changes
     * instead of rolling them back.
     */
    private boolean confirmed     = false;

    /**
     * Last non-empty selection, normalised so start < end; -1 in both fields means none.
     * applyFontToSelection reads it to choose between styling that range and styling the default
     * ranges.
     */
    private int  savedSelStart = -1;
    private int  savedSelEnd   = -1;

    // ── Intentional range tracking ────────────────────────────────────────────
    private final java.util.List<int[]> intentionalRanges = new java.util.ArrayList<>();

    // ── Staged buffers — populated when no canvasText (new text mode) ─────────
    // On confirmation, use these as the final spans/alignment to pass back.
    private ColorStopList  newTextSpans     = new ColorStopList();
    /**
     * 0 is the default; onViewCreated reapplies a restored alignment only when it is non-zero.
     */
    private int           newTextAlignment  = 0; // 0=left

    // ── State keys ────────────────────────────────────────────────────────────
    private static final String STATE_INTENTIONAL_STARTS = "intentional_starts";
    private static final String STATE_INTENTIONAL_ENDS   = "intentional_ends";
    /**
     * The staged new-text spans are saved as three parallel arrays: starts, ends and font paths.
     */
    private static final String STATE_NEW_SPANS_START    = "new_spans_start";
    private static final String STATE_NEW_SPANS_END      = "new_spans_end";
    private static final String STATE_NEW_SPANS_FONT     = "new_spans_font";
    private static final String STATE_NEW_TEXT_ALIGNMENT = "new_text_alignment";
    private static final String STATE_SAVED_SEL_START    = "saved_sel_start";
    private static final String STATE_SAVED_SEL_END      = "saved_sel_end";
    private static final String STATE_CURRENT_FONT_PATH  = "current_font_path";

    // ── Main-thread handler ───────────────────────────────────────────────────
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in onDestroyView; applyLoadedFonts and setSelectionRange check it so that callbacks
     * arriving after the view is gone do nothing.
     */
    private volatile boolean destroyed = false;
    /**
     * Root of the inflated layout, released in onDestroyView.
     */
    private View dialogLayout;

    // ── Factory ───────────────────────────────────────────────────────────────

    public static TextEditFragment showForNew(FragmentManager fm,
                                              @Nullable TextElement canvasText,
                                              TextInputListener listener) {
        // Opens in new-text mode with empty initial text; the title reads "add" and the delete
        // button is hidden.
        TextEditFragment f = new TextEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INITIAL_TEXT, "");
        args.putBoolean(ARG_IS_NEW, true);
        f.setArguments(args);
        f.listener = listener;
        f.canvasText = canvasText;
        f.show(fm, "text_edit");
        return f;
    }

    /**
     * Opens in edit mode; a null text becomes the empty string so setupEditText always has a
     * value.
     */
    public static TextEditFragment showForEdit(FragmentManager fm,
                                               String text,
                                               @Nullable TextElement canvasText,
                                               TextInputListener listener) {
        TextEditFragment f = new TextEditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_INITIAL_TEXT, text != null ? text : "");
        args.putBoolean(ARG_IS_NEW, false);
        f.setArguments(args);
        f.listener = listener;
        f.canvasText = canvasText;
        // Preselects the element's current font family, so the strip highlights it once fonts
        // load.
        if (canvasText != null) f.currentFontPath = canvasText.getFontFamily();
        f.show(fm, "text_edit");
        return f;
    }

    /** @deprecated use showForNew(fm, canvasText, listener) */
    @Deprecated
    public static TextEditFragment showForNew(FragmentManager fm, TextInputListener listener) {
        return showForNew(fm, null, listener);
    }

    /** @deprecated use showForEdit(fm, text, canvasText, listener) */
    @Deprecated
    public static TextEditFragment showForEdit(FragmentManager fm, String text,
                                               TextInputListener listener) {
        return showForEdit(fm, text, null, listener);
    }

    private Runnable onPlusClickedListener;
    public void setOnPlusClickedListener(Runnable listener) {
        this.onPlusClickedListener = listener;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onCreate(@Nullable Bundle b) {
        // Reads the mode, restores saved state and snapshots the canvas element before any view
        // exists, so later steps can rely on these fields.
        super.onCreate(b);
        setStyle(STYLE_NO_FRAME, R.style.FullScreenDialogDark);

        if (getArguments() != null) {
            initialText = getArguments().getString(ARG_INITIAL_TEXT, "");
            // Without arguments isNew stays false and initialText null; setupEditText maps null to
            // "".
            isNew       = getArguments().getBoolean(ARG_IS_NEW, true);
        }

        // A non-null bundle means recreation; the values saved in onSaveInstanceState replace the
        // defaults.
        if (b != null) {
            String savedFont = b.getString(STATE_CURRENT_FONT_PATH);
            if (savedFont != null) currentFontPath = savedFont;

            newTextAlignment = b.getInt(STATE_NEW_TEXT_ALIGNMENT, 0);
            savedSelStart = b.getInt(STATE_SAVED_SEL_START, -1);
            savedSelEnd   = b.getInt(STATE_SAVED_SEL_END, -1);

            int[] starts = b.getIntArray(STATE_INTENTIONAL_STARTS);
            int[] ends   = b.getIntArray(STATE_INTENTIONAL_ENDS);
            // Starts and ends were written as parallel arrays of equal length, so index i pairs
            // them back into one range.
            if (starts != null && ends != null) {
                intentionalRanges.clear();
                for (int i = 0; i < starts.length; i++) {
                    intentionalRanges.add(new int[]{starts[i], ends[i]});
                }
            }

            int[]    ns = b.getIntArray(STATE_NEW_SPANS_START);
            int[]    ne = b.getIntArray(STATE_NEW_SPANS_END);
            String[] nf = b.getStringArray(STATE_NEW_SPANS_FONT);
            // Restored spans carry only a font path with a null typeface; paintSpansFromCanvas
            // loads the typeface from the path later and stores it on the span.
            if (ns != null && ne != null && nf != null) {
                newTextSpans = new ColorStopList();
                for (int i = 0; i < ns.length; i++) {
                    // Entries saved with an empty path (a span whose font was null) are not
                    // restored.
                    if (nf[i] != null && !nf[i].isEmpty()) {
                        Typeface tf = null;
                        newTextSpans.add(new FontSpan(ns[i], ne[i], new DownloadManager(nf[i], tf, false)));
                    }
                }
            }
        }

        // Captures spans (as a copy), font family and alignment so onDismiss can put the element
        // back exactly as it was if the user closes without confirming.
        if (canvasText != null) {
            snapshotFontSpans  = canvasText.getFontSpans().copy();
            snapshotFontFamily = canvasText.getFontFamily();
            snapshotAlignment  = canvasText.getAlignment();

            // Intentional ranges come from the element only on first creation; after recreation
            // the bundle's ranges, already loaded above, take precedence.
            if (b == null) {
                intentionalRanges.clear();
                intentionalRanges.addAll(deserializeIntentionalRanges(canvasText.getIntentionalRanges()));
            }

        } else {
            // New-text mode has nothing to restore; snapshotAlignment keeps its -1 sentinel.
            snapshotFontSpans  = new ColorStopList();
            snapshotFontFamily = null;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle b) {
        Dialog dialog = super.onCreateDialog(b);
        if (dialog.getWindow() != null) {
            // The title feature is removed here because Window.requestFeature must be called
            // before the dialog's content is set.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Window setup runs after the dialog exists; any failure is only printed so that styling
        // problems cannot stop the dialog from opening.
        try {
            if (getDialog() != null && getDialog().getWindow() != null) {
                Window window = getDialog().getWindow();
                // Full-screen size, since the no-frame style alone does not stretch the dialog
                // window.
                window.setLayout(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Status bar modern
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // Tumhare dialog ka dark color
                int darkBg = 0xFF0D0D0D;

                // Status and navigation bars take the same colour as the dialog background.
                window.setStatusBarColor(darkBg);

                // Navigation bar bhi same dark color mein
                window.setNavigationBarColor(darkBg);

                // Nothing behind the dialog is dimmed.
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                // Draws behind the system bars; applyEdgeToEdgeInsets then adds the padding that
                // keeps content clear of them.
                androidx.core.view.WindowCompat.setDecorFitsSystemWindows(window, false);
                // Opens the keyboard with the dialog and resizes the window around it.
                window.setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        } catch (Throwable e) {

            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inf,
                             @Nullable ViewGroup container,
                             @Nullable Bundle b) {
        // Keeps a reference to the root layout; it is cleared in onDestroyView.
        dialogLayout = inf.inflate(R.layout.fragment_text_edit, container, false);
        return dialogLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle b) {
        super.onViewCreated(view, b);

        // Order matters: views must be bound before any setup step uses them, and alignment
        // buttons are wired before a restored alignment is reapplied.
        bindViews(view);
        setupTopBar();
        setupQuickTools(view);
        setupAlignment();

        // Only new-text mode needs this; in edit mode the alignment already lives on canvasText
        // and setupAlignment reads it from there.
        if (canvasText == null && newTextAlignment != 0) {
            applyAlignment(newTextAlignment);
        }

        setupEditText();
        setupFontStrip();

        // Starts the background font collection; results reach the strip through applyLoadedFonts
        // on the main thread.
        loadFonts(); // ✅ All custom fonts load in background

        // Focus plus SOFT_INPUT_STATE_VISIBLE makes the keyboard open on launch.
        editText.requestFocus();

        // Runs last so that the first insets pass pads an already populated layout.
        applyEdgeToEdgeInsets(view);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle out) {
        super.onSaveInstanceState(out);
        // The font path is saved only when set, so onCreate keeps its earlier value when the key
        // is absent.
        if (currentFontPath != null) out.putString(STATE_CURRENT_FONT_PATH, currentFontPath);
        out.putInt(STATE_NEW_TEXT_ALIGNMENT, newTextAlignment);
        out.putInt(STATE_SAVED_SEL_START, savedSelStart);
        out.putInt(STATE_SAVED_SEL_END, savedSelEnd);

        // Intentional ranges are flattened into parallel start and end arrays, the form onCreate
        // reads back.
        int size = intentionalRanges.size();
        int[] starts = new int[size];
        int[] ends   = new int[size];
        for (int i = 0; i < size; i++) {
            starts[i] = intentionalRanges.get(i)[0];
            ends[i]   = intentionalRanges.get(i)[1];
        }
        out.putIntArray(STATE_INTENTIONAL_STARTS, starts);
        out.putIntArray(STATE_INTENTIONAL_ENDS, ends);

        // The staged list is saved even in edit mode, where it is normally empty because edits go
        // to canvasText.
        java.util.List<FontSpan> spans = newTextSpans.spans;
        int spanCount = spans.size();
        int[]    ns = new int[spanCount];
        int[]    ne = new int[spanCount];
        String[] nf = new String[spanCount];
        for (int i = 0; i < spanCount; i++) {
            ns[i] = spans.get(i).range.start;
            ne[i] = spans.get(i).range.end;
            // A span without a font is stored as "", which onCreate then skips.
            nf[i] = spans.get(i).font != null ? spans.get(i).font.path : "";
        }
        out.putIntArray(STATE_NEW_SPANS_START, ns);
        out.putIntArray(STATE_NEW_SPANS_END, ne);
        out.putStringArray(STATE_NEW_SPANS_FONT, nf);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Any close other than confirm or delete rolls the element back to its snapshot, undoing
        // live font and alignment previews.
        if (!confirmed && canvasText != null) {
            canvasText.setFontSpans(snapshotFontSpans);
            if (snapshotFontFamily != null) canvasText.setFontFamily(snapshotFontFamily);
            if (snapshotAlignment >= 0)     canvasText.setAlignment(snapshotAlignment);
            // Relayout before refresh, because restored fonts and alignment can change the
            // element's measured size.
            canvasText.relayout();
            canvasText.refresh();
        }
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        // Drops pending posted work such as delayed selection restores and font-list delivery, so
        // none of it runs against released views.
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        // View references are released; methods that use them afterwards check for null first.
        dialogLayout    = null;
        horizontalAdapter = null;
        editText        = null;
        rvFonts         = null;
        btnAlignLeft    = null;
        btnAlignCenter  = null;
        btnAlignRight   = null;
        super.onDestroyView();
    }

    // ── Edge to edge insets ───────────────────────────────────────────────────

    private void applyEdgeToEdgeInsets(View view) {
        // Pads the root view instead of consuming insets: the top gets the status-bar height and
        // the bottom gets the larger of the keyboard and navigation-bar heights.
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            // Status bar + keyboard insets handle karo
            Insets statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets ime       = insets.getInsets(WindowInsetsCompat.Type.ime());
            Insets nav       = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

            // The keyboard inset already covers the navigation bar while it is open; for example a
            // keyboard of 800 px and a nav bar of 48 px give 800, and with the keyboard closed 48.
            int bottomPadding = Math.max(ime.bottom, nav.bottom); // keyboard ke saath handle

            // Root view par padding apply karo
            v.setPadding(
                    v.getPaddingLeft(),
                    statusBar.top,              // status bar height
                    v.getPaddingRight(),
                    bottomPadding
            );

            // Returning the insets unchanged lets child views still receive them.
            return insets; // consume mat karo, propagate karo
        });

        // Initial trigger ke liye
        ViewCompat.requestApplyInsets(view);
    }

    // ── Bind views ────────────────────────────────────────────────────────────

    private void bindViews(View view) {
        // The alignment buttons may be missing from the layout; every use of them checks for null.
        editText     = view.findViewById(R.id.editText);
        tvCharCount  = view.findViewById(R.id.tvCharCount);
        tvTitle      = view.findViewById(R.id.tvTitle);
        btnDelete    = view.findViewById(R.id.btnDelete);
        rvFonts      = view.findViewById(R.id.rvFonts);
        btnAlignLeft    = view.findViewById(R.id.btnAlignLeft);
        btnAlignCenter  = view.findViewById(R.id.btnAlignCenter);
        btnAlignRight   = view.findViewById(R.id.btnAlignRight);
        // Close dismisses without confirming, so onDismiss reverts live canvas changes.
        view.findViewById(R.id.btnClose).    setOnClickListener(v -> closeDialog(v));
        view.findViewById(R.id.btnConfirm). setOnClickListener(v -> confirmText(v));
        view.findViewById(R.id.btnMoreFonts).setOnClickListener(v -> onMoreFontsClick(v));
    }

    // ── Top bar ───────────────────────────────────────────────────────────────

    private void setupTopBar() {
        // The title and delete button depend only on the isNew argument.
        tvTitle.setText(getString(isNew ? R.string.add_text : R.string.edit_text));

        if (!isNew) {
            // Delete is offered only when editing existing text.
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(v -> deleteText(v));
        } else {
            btnDelete.setVisibility(View.GONE);
        }
    }

    // ── Quick tools ───────────────────────────────────────────────────────────

    private void setupQuickTools(View view) {
        // Case buttons rewrite the text through setTextPreservingSpans; Clear goes through
        // hardSetText, which also resets spans and ranges.
        view.findViewById(R.id.btnCaseCapitalize).setOnClickListener(v -> capitalizeText(v));
        view.findViewById(R.id.btnCaseUpper)     .setOnClickListener(v -> upperCaseText(v));
        view.findViewById(R.id.btnCaseLower)     .setOnClickListener(v -> lowerCaseText(v));
        view.findViewById(R.id.btnSelectAll)     .setOnClickListener(v -> selectAllText(v));
        view.findViewById(R.id.btnClearText)     .setOnClickListener(v -> clearText(v));
    }

    // ── Alignment ─────────────────────────────────────────────────────────────

    private void setupAlignment() {
        // Initial highlight comes from the element in edit mode and from the staged (possibly
        // restored) value in new-text mode.
        int currentAlignment;
        if (canvasText != null) {
            currentAlignment = canvasText.getAlignment();
        } else {
            currentAlignment = newTextAlignment;
        }

        if (btnAlignLeft   != null) btnAlignLeft.  setOnClickListener(v -> alignLeft(v));
        if (btnAlignCenter != null) btnAlignCenter.setOnClickListener(v -> alignCenter(v));
        if (btnAlignRight  != null) btnAlignRight. setOnClickListener(v -> alignRight(v));
        updateAlignmentButtons(currentAlignment);
    }

    private void updateAlignmentButtons(int alignment) {
        // The active alignment button is fully opaque and the other two are drawn at 40% alpha.
        if (btnAlignLeft   != null) btnAlignLeft.  setAlpha(alignment == TextElement.ALIGN_LEFT ? 1f : 0.4f);
        if (btnAlignCenter != null) btnAlignCenter.setAlpha(alignment == TextElement.ALIGN_CENTER ? 1f : 0.4f);
        if (btnAlignRight  != null) btnAlignRight. setAlpha(alignment == TextElement.ALIGN_RIGHT ? 1f : 0.4f);
    }

    private void alignLeft(View v)   { applyAlignment(TextElement.ALIGN_LEFT); }
    private void alignCenter(View v) { applyAlignment(TextElement.ALIGN_CENTER); }
    private void alignRight(View v)  { applyAlignment(TextElement.ALIGN_RIGHT); }

    /**
     * Gravity maps center to center, right to end, and any other value to start. With canvasText the change
     * is applied live and reverted on dismiss if not confirmed.
     */
    private void applyAlignment(int alignment) {
        if (canvasText != null) {
            canvasText.setAlignment(alignment);
            canvasText.refresh();
        } else {
            newTextAlignment = alignment;
        }
        // The editor's gravity mirrors the chosen alignment so the text being typed looks like the
        // result.
        if (editText != null) {
            editText.setGravity(alignment == TextElement.ALIGN_CENTER
                    ? Gravity.CENTER_HORIZONTAL | Gravity.TOP
                    : alignment == TextElement.ALIGN_RIGHT
                    ? Gravity.END | Gravity.TOP
                    : Gravity.START | Gravity.TOP);
        }
        updateAlignmentButtons(alignment);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // EditText — Spannable-safe setup
    // ══════════════════════════════════════════════════════════════════════════

    private void setupEditText() {
        // Loads the initial text, schedules span painting, installs the back, selection and text
        // listeners, and restores a saved selection.
        String text = (initialText != null) ? initialText : "";

        // Guarded so loading the initial text neither repaints spans nor clears savedSelStart
        // through the listeners.
        applyingSpans = true;
        try {
            editText.setText(text);
            // Places the cursor at the end so typing appends.
            if (!text.isEmpty()) editText.setSelection(text.length());
        } finally {
            applyingSpans = false;
        }

        updateCharCount(text.length());

        // Posted so painting runs after this setup pass; it reads whatever the working spans are
        // when it runs.
        editText.post(this::paintSpansFromCanvas);

        // Back while the keyboard is visible only hides it; see hideKeyboardIfVisible.
        editText.setOnBackPressedListener(() ->
                hideKeyboardIfVisible()
        );

        editText.setOnSelectionChangedListener((selStart, selEnd) -> trackSelection(selStart, selEnd));

        // Restores a selection saved before recreation, clamped to the current text; for example
        // 3..10 over a 6-character text becomes 3..6, and 5..5 would be dropped.
        if (savedSelStart >= 0 && savedSelEnd > savedSelStart && !text.isEmpty()) {
            int s = Math.min(savedSelStart, text.length());
            int e = Math.min(savedSelEnd,   text.length());
            // Posted so it runs after the initial text and spans are in place; setSelectionAndSave
            // also writes the range back to the saved fields.
            if (e > s) editText.post(() -> setSelectionAndSave(s, e));
        }

        // ── Text watcher ──────────────────────────────────────────────────────
        editText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Programmatic changes are skipped; only user typing reaches the steps below.
                if (applyingSpans) return;

                updateCharCount(s.length());

                // A manual edit drops the saved selection
                savedSelStart = -1;
                savedSelEnd   = -1;

                // Stored spans keep fixed offsets while the text changes, so the editor is
                // repainted with offsets clamped to the new length; for example a 0..10 span over
                // text shortened to 6 paints 0..6.
                paintSpansFromCanvas();
            }

            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * Stores the selection as an ordered range, so a backward drag reported as (8, 3) is saved as
     * 3..8; a bare caret clears the saved selection.
     */
    private void trackSelection(int selStart, int selEnd) {
        if (applyingSpans) return;
        int s = Math.min(selStart, selEnd);
        int e = Math.max(selStart, selEnd);
        if (e > s) { savedSelStart = s; savedSelEnd = e; }
        else       { savedSelStart = -1; savedSelEnd = -1; }
    }

    /**
     * Used by the delayed restore after a strip tap; it skips the call once the view is destroyed
     * and leaves the saved fields alone, since the caller has already set them.
     */
    private void setSelectionRange(int start, int end) {
        if (editText == null || destroyed) return;
        applyingSpans = true;
        try { editText.setSelection(start, end); }
        finally { applyingSpans = false; }
    }

    /**
     * The guard makes trackSelection ignore this change, so the saved fields are written here
     * directly afterwards.
     */
    private void setSelectionAndSave(int start, int end) {
        if (editText == null) return;
        applyingSpans = true;
        try { editText.setSelection(start, end); }
        finally { applyingSpans = false; }
        savedSelStart = start;
        savedSelEnd   = end;
    }

    /**
     * Hides the keyboard without touching focus or dismissing the dialog.
     */
    private void hideKeyboardOnly() {
        if (editText == null) return;
        InputMethodManager imm = (InputMethodManager)
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Keyboard visibility is read from the IME window inset of the editor's root; no insets reads
     * as hidden.
     */
    private boolean isKeyboardVisible() {
        if (editText == null) return false;
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(editText);
        return insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
    }

    private void updateCharCount(int count) {
        if (tvCharCount != null) tvCharCount.setText(String.valueOf(count));
    }

    /**
     * Clearing goes through hardSetText, so intentional ranges, the saved selection and spans are
     * reset as well.
     */
    private void clearText(View v) {
        hardSetText("");
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Horizontal font strip
    // ══════════════════════════════════════════════════════════════════════════

    private void setupFontStrip() {
        // Horizontal, fixed-size list; fixed size lets item changes skip relayout of the
        // RecyclerView itself.
        rvFonts.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        rvFonts.setHasFixedSize(true);
        // The strip and its items cannot take focus, so tapping a font leaves focus, the keyboard
        // and the text selection in the editor.
        rvFonts.setFocusable(false);
        rvFonts.setFocusableInTouchMode(false);
        rvFonts.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // A tap on a font calls applyFontToSelection with that font's path.
        horizontalAdapter = new FontStripAdapter(
                requireContext(),
                this::applyFontToSelection
        );
        rvFonts.setAdapter(horizontalAdapter);
    }

    /** Background se fonts aane pe yahan land karte hain */
    private void applyLoadedFonts(ArrayList<FontEntry> entries, String activePath) {
        // Font collection may finish after the view is destroyed; the result is then dropped.
        if (destroyed || horizontalAdapter == null) return;

        // The adapter's list is replaced wholesale and fully rebound.
        horizontalAdapter.items.clear();
        horizontalAdapter.items.addAll(entries);
        horizontalAdapter.notifyDataSetChanged();

        // The path captured when loading started is highlighted; in new-text mode with no font the
        // first entry becomes current, which only sets currentFontPath and paints no span.
        if (activePath != null && !activePath.isEmpty()) {
            horizontalAdapter.setSelectedPath(activePath);
        } else if (isNew && !entries.isEmpty()) {
            currentFontPath = entries.get(0).path;
            horizontalAdapter.setSelectedPath(currentFontPath);
        }
    }

    /** Collects the font list on a background thread and hands it back via the main handler */
    private void loadFonts() {
        // Does nothing once the fragment is detached.
        if (getContext() == null) return;
        // The application context is handed to the worker thread so it does not hold the
        // fragment's context.
        final Context appCtx = requireContext().getApplicationContext();
        // Read on the main thread before the thread starts, so the worker never reads the field
        // itself.
        final String  active = currentFontPath;

        new Thread(() ->
                collectFonts(appCtx, active)
        ).start();
    }

    /**
     * Runs on the worker thread; it reads two adapter lists, builds FontEntry items and posts them
     * to the main thread.
     */
    private void collectFonts(Context ctx, String active) {
        // The adapters are used only as data sources here, so their callbacks are no-ops.
        FontDataAdapter all      = new FontDataAdapter(ctx, s -> {}, () -> {});
        FontDataAdapter favs     = new FontDataAdapter(ctx, s -> {}, () -> {});
        all.load(0);
        favs.load(1);

        ArrayList<FontEntry> entries = new ArrayList<>();

        // Pehle favs
        for (int i = 0; i < favs.getCount(); i++) {
            FontItem item = (FontItem) favs.getItem(i);
            if (item == null) continue;
            String path = item.path;
            // Only items with type 0 and a non-empty path become strip entries.
            if (item.type == 0 && path != null && !path.isEmpty())
                entries.add(new FontEntry(item.name, path));
        }

        // Phir all
        for (int i = 0; i < all.getCount(); i++) {
            FontItem item = (FontItem) all.getItem(i);
            if (item == null) continue;
            String path = item.path;
            if (item.type == 0 && path != null && !path.isEmpty())
                entries.add(new FontEntry(item.name, path));
        }
        final String finalActive = active;
        // UI work happens on the main thread; onDestroyView removes this callback if it is still
        // pending.
        mainHandler.post(() -> applyLoadedFonts(entries, finalActive));
    }

    @SuppressWarnings("unchecked")
    private ArrayList<FontItem> snapshotAdapter(FontDataAdapter a) {
        ArrayList<FontItem> result = new ArrayList<>(a.getCount());
        for (int i = 0; i < a.getCount(); i++) {
            FontItem item = (FontItem) a.getItem(i);
            if (item != null) result.add(item);
        }
        return result;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Font selection
    //
    // Custom font assigned directly to spans in ColorStopList.
    // setTypeface() is never called on the EditText.
    // ══════════════════════════════════════════════════════════════════════════

    /** Called by the horizontal font strip */
    private void applyFontToSelection(String fontPath) {
        // Strip-tap handler: with a saved selection the font replaces spans in that range and
        // marks it intentional; otherwise it covers the default ranges, and when there are none
        // only the last span is changed.
        if (fontPath == null || fontPath.isEmpty()) return;

        // The tapped font becomes current and highlighted even when the steps below return early,
        // so it still seeds later fallbacks.
        currentFontPath = fontPath;
        if (horizontalAdapter != null) horizontalAdapter.setSelectedPath(fontPath);

        Typeface tf = loadTypefaceFromPath(fontPath);
        // A font that cannot be loaded changes no spans.
        if (tf == null) return;

        String text = plainText();
        int    len  = text.length();
        if (len == 0) return;

        boolean hasSelection = savedSelStart >= 0 && savedSelEnd > savedSelStart;
        // Changes are made on a copy and swapped in through setWorkingSpans, so the list held in
        // the working store is not edited in place.
        ColorStopList snapshot = getWorkingSpans().copy();

        if (hasSelection) {
            // The saved selection may be stale after edits, so it is clamped to the text; a range
            // that collapses to nothing is ignored.
            int s = Math.max(0, Math.min(savedSelStart, len));
            int e = Math.max(0, Math.min(savedSelEnd,   len));
            if (s >= e) return;

            // Existing spans in the range are removed first so the new font is the only one there.
            snapshot.removeRange(s, e);
            snapshot.add(new FontSpan(s, e, new DownloadManager(fontPath, tf, false)));
            // Marking the range intentional keeps later no-selection taps from repainting it.
            addIntentionalRange(s, e);

            setWorkingSpans(snapshot);
            paintSpansFromCanvas();

            // The selection is re-saved and then restored after a short delay, because repainting
            // spans can disturb the visible selection.
            int finalS = s, finalE = e;
            savedSelStart = finalS;
            savedSelEnd   = finalE;

            // Restore the selection after ~16ms (one frame at 60fps)
            mainHandler.postDelayed(() -> setSelectionRange(finalS, finalE), 16);

        } else {
            // Default ranges are the gaps between intentional ranges; for a 20-character text with
            // intentional 5..10 they are 0..5 and 10..20.
            List<int[]> defaultRanges = getDefaultRanges(len);

            // No gaps means the intentional ranges cover the whole text; then only the span ending
            // at the text end (or reaching furthest) takes the new font.
            if (defaultRanges.isEmpty()) {
                FontSpan last = lastSpan(snapshot, len);
                if (last != null) {
                    int s = last.range.start;
                    int e = last.range.end;
                    snapshot.removeRange(s, e);
                    snapshot.add(new FontSpan(s, e, new DownloadManager(fontPath, tf, false)));
                }
            } else {
                // Each gap is cleared and refilled with the tapped font, leaving intentionally
                // styled ranges untouched.
                for (int[] r : defaultRanges) {
                    snapshot.removeRange(r[0], r[1]);
                    snapshot.add(new FontSpan(r[0], r[1], new DownloadManager(fontPath, tf, false)));
                }
            }

            setWorkingSpans(snapshot);
            paintSpansFromCanvas();
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Advanced font dialog
    // ══════════════════════════════════════════════════════════════════════════

    private void onMoreFontsClick(View v) {
        openAdvancedFontDialog();
    }

    private void openAdvancedFontDialog() {
        String text = plainText();

        // The advanced dialog needs text to preview, so an empty editor only shows a toast.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(requireContext(), 0, "Type some text first");
            return;
        }

        // The dialog receives a copy, so it cannot change the working spans until its callback
        // runs.
        ColorStopList fonts = getWorkingSpans().copy();

        // With no spans yet but a current font, the dialog opens with one span covering the whole
        // text in that font.
        if (fonts.spans.isEmpty() && currentFontPath != null && !currentFontPath.isEmpty()) {
            String path = currentFontPath;
            Typeface tf = loadTypefaceFromPath(path);
            int len = text.length();
            if (tf != null) {
                fonts.add(new FontSpan(0, len, new DownloadManager(path, tf, false)));
            }
        }

        FontDialogFragment dialog = new FontDialogFragment();
        // The dialog is given the editor's text in selectedFontName and the span list in fonts.
        dialog.selectedFontName = text;
        dialog.fonts = fonts;

        // Spans chosen in the dialog come back through this callback and replace the working
        // spans.
        dialog.callback = spans -> applyAdvancedSpansNow(spans);

        dialog.show(getChildFragmentManager(), "font_dialog");
    }

    // ── Paint the spans returned by the font dialog onto the EditText ────────
    private void applyAdvancedSpansNow(ColorStopList spans) {
        // A null or empty result leaves the current spans as they are.
        if (spans == null || spans.spans.isEmpty()) return;
        setWorkingSpans(spans);
        paintSpansFromCanvas();

        FontSpan first = spans.spans.get(0);
        if (first == null || first.font == null) return;
        // The first span's font becomes current and is highlighted in the strip.
        currentFontPath = first.font.path;
        if (horizontalAdapter != null) horizontalAdapter.setSelectedPath(currentFontPath);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // PaintSpansFromCanvas
    // ══════════════════════════════════════════════════════════════════════════

    private void paintSpansFromCanvas() {
        // Rebuilds the editor's TypefaceSpan objects from the working spans; every change to spans
        // or text ends by calling it.
        if (editText == null) return;
        Editable editable = editText.getText();
        if (editable == null) return;

        ColorStopList toApply = getWorkingSpans();

        // Guarded so span edits do not reach the text watcher, which would call this method again.
        applyingSpans = true;
        try {
            // All existing TypefaceSpan objects are removed first, so repeated painting never
            // stacks spans.
            TypefaceSpan[] existingFontSpans = editable.getSpans(0, editable.length(), TypefaceSpan.class);
            for (TypefaceSpan span : existingFontSpans) editable.removeSpan(span);

            // Returning inside the try still runs the finally block, so the guard is always
            // lowered.
            if (toApply == null || toApply.spans.isEmpty()) return;

            int len = editable.length();

            for (FontSpan span : toApply.spans) {
                // Stored offsets may exceed the current text after edits, so they are clamped;
                // spans that become empty are skipped.
                int start = Math.max(0, Math.min(span.range.start, len));
                int end   = Math.max(0, Math.min(span.range.end,   len));
                if (start >= end) continue;

                Typeface tf = span.font != null ? span.font.typeface : null;

                // Spans restored from saved state have only a path; the typeface is loaded once
                // and kept on the span for later paints.
                if (tf == null && span.font != null) {
                    tf = loadTypefaceFromPath(span.font.path);
                    if (tf != null) span.font.typeface = tf;
                }

                if (tf == null) continue;
                // SPAN_EXCLUSIVE_INCLUSIVE makes characters typed at a span's end take its font,
                // while text inserted at its start does not.
                editable.setSpan(
                        new TypefaceSpan(tf),
                        start, end,
                        Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                );

            }
        } finally {
            applyingSpans = false;
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Typeface loading
    // ══════════════════════════════════════════════════════════════════════════

    private Typeface loadTypefaceFromPath(String path) {
        // Tries in order: the shared cache, a file on disk, an asset under "fonts/", then a search
        // of the asset font categories; each failure falls through to the next.
        if (path == null || path.isEmpty()) return null;
        Typeface tf = TypefaceCache.typefaces.get(path);
        if (tf != null) return tf;
        tf = null;

        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                tf = Typeface.createFromFile(file);
            }
        } catch (Exception ignored) {}

        // Paths beginning with "fonts/" are treated as asset paths.
        if (tf == null && path.startsWith("fonts/")) {
            try { tf = Typeface.createFromAsset(requireContext().getAssets(), path); }
            catch (Exception ignored) {}
        }

        if (tf == null) {
            // The path may be a bare file name; searchFontInAssets maps it to its full asset path.
            String assetPath = searchFontInAssets(path);
            if (assetPath != null) {
                try { tf = Typeface.createFromAsset(requireContext().getAssets(), assetPath); }
                catch (Exception ignored) {}
            }
        }

        // Only successful loads are cached, so a failed path is retried on the next call.
        if (tf != null) TypefaceCache.typefaces.put(path, tf);
        return tf;
    }

    @Nullable
    private String searchFontInAssets(String fontPath) {
        // Reads the "fonts/list" asset, splits each line on ';' into category names and lists
        // "fonts/<category>" for a file whose name equals fontPath ignoring case; for example
        // "Title.ttf" found in category "serif" returns "fonts/serif/Title.ttf".
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(requireContext().getAssets().open("fonts/list")));
            String line;
            while ((line = reader.readLine()) != null) {
                for (String cat : line.split(";")) {
                    String catPath = "fonts/" + cat;
                    try {
                        // A category that cannot be listed is skipped and the search continues.
                        String[] files = requireContext().getAssets().list(catPath);
                        if (files != null) {
                            for (String file : files) {
                                if (file.equalsIgnoreCase(fontPath)) {
                                    reader.close();
                                    return catPath + "/" + file;
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
            reader.close();
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Confirm / Delete / Keyboard
    // ══════════════════════════════════════════════════════════════════════════

    private void confirmText(View v) { confirm(); }

    /**
     * The text passed back is trimmed, and span offsets are shifted to match it. For
     * example "  Hi " gives "Hi" and a span 0..2. confirmed is set before dismissal so onDismiss
     * does not revert canvasText.
     */
    private void confirm() {
        // Works on the raw text first, because span offsets refer to it; only the result passed
        // back is trimmed.
        final String raw  = plainText();
        final String text = raw.trim();

        // Text that is blank after trimming sets an error on the editor and keeps the dialog open.
        if (TextUtils.isEmpty(text)) {
            if (editText != null) editText.setError("Please enter some text");
            return;
        }

        // With no spans but a current font, the whole raw text gets that font, so the result
        // always carries the font the user saw selected.
        if (getWorkingSpans().spans.isEmpty()
                && currentFontPath != null && !currentFontPath.isEmpty()) {
            Typeface tf = loadTypefaceFromPath(currentFontPath);
            if (tf != null) {
                ColorStopList fallback = new ColorStopList();
                fallback.add(new FontSpan(0, raw.length(), new DownloadManager(currentFontPath, tf, false)));
                setWorkingSpans(fallback);
            }
        }

        // Set before the listener runs and before dismissal, so onDismiss will not revert the
        // canvas element.
        confirmed = true;
        // If no font is current, the first span's font is reported instead.
        String activeFont = currentFontPath;
        if (activeFont == null || activeFont.isEmpty()) {
            ColorStopList spans = getWorkingSpans();
            if (!spans.spans.isEmpty() && spans.spans.get(0) != null && spans.spans.get(0).font != null) {
                activeFont = spans.spans.get(0).font.path;
            }
        }

        ColorStopList finalSpans = getWorkingSpans();
        // lead is the count of leading whitespace; for "  Hi " it is 2, so a span 3..5 maps to
        // 1..2 after clamping to the trimmed length of 2.
        int lead = raw.indexOf(text);
        if (text.length() < raw.length()) {
            ColorStopList shifted = new ColorStopList();
            for (FontSpan span : finalSpans.spans) {
                int s = Math.max(0, Math.min(span.range.start - lead, text.length()));
                int e = Math.max(0, Math.min(span.range.end - lead, text.length()));
                // Spans lying entirely in the trimmed whitespace are dropped.
                if (s < e) shifted.add(span.copy(s, e));
            }
            finalSpans = shifted;
        }
        // In edit mode the element already holds the alignment chosen live.
        int finalAlignment = (canvasText != null) ? canvasText.getAlignment() : newTextAlignment;

        if (listener != null) {
            // An empty span list is reported as null.
            listener.onConfirmed(
                    text,
                    activeFont,
                    finalSpans.spans.isEmpty() ? null : finalSpans,
                    finalAlignment
            );
        }
        dismissWithKeyboard();
    }

    private void deleteText(View v) {
        // Marked confirmed so onDismiss does not restore the element the listener is deleting.
        confirmed = true;
        if (listener != null) listener.onDelete();
        dismissWithKeyboard();
    }

    /**
     * Returning true consumes the back key, so back first hides the keyboard and only a second
     * press reaches the dialog. The IME window inset stands in for keyboard visibility.
     */
    private boolean hideKeyboardIfVisible() {
        if (isKeyboardVisible()) { hideKeyboardOnly(); return true; }
        return false;
    }

    private void closeDialog(View v) { dismissWithKeyboard(); }

    /**
     * Hides the keyboard using the focused view's window token, or the editor's if nothing has
     * focus, then dismisses only when the dialog is showing; errors are printed, not thrown.
     */
    private void dismissWithKeyboard() {
        try {
            if (getActivity() != null) {
                InputMethodManager imm = (InputMethodManager)
                        getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View focused = getActivity().getCurrentFocus();
                if (imm != null && focused != null) {
                    imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                } else if (imm != null && editText != null) {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
            if (getDialog() != null && getDialog().isShowing()) dismiss();
        } catch (Throwable t) {

            t.printStackTrace();
        }
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Quick tools
    // ══════════════════════════════════════════════════════════════════════════

    private void selectAllText(View v) { if (editText != null) editText.selectAll(); }

    /**
     * Uppercases the first character and lowercases the rest, for example "hELLO wORLD" becomes
     * "Hello world", and turns the element's all-caps flag off.
     */
    private void capitalizeText(View v) {
        String text = plainText();
        if (!text.isEmpty())
            setTextPreservingSpans(
                    text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase());
        if (canvasText != null) canvasText.setAllCaps(false);
    }

    private void upperCaseText(View v) {
        String text = plainText();
        // Also sets the element's all-caps flag, besides rewriting the text.
        if (!text.isEmpty()) setTextPreservingSpans(text.toUpperCase());
        if (canvasText != null) canvasText.setAllCaps(true);
    }

    private void lowerCaseText(View v) {
        String text = plainText();
        if (!text.isEmpty()) setTextPreservingSpans(text.toLowerCase());
        if (canvasText != null) canvasText.setAllCaps(false);
    }

    // ══════════════════════════════════════════════════════════════════════════
    // Span helpers
    // ══════════════════════════════════════════════════════════════════════════

    private ColorStopList getWorkingSpans() {
        // Returns the live list itself; callers that modify it work on copy() first.
        return (canvasText != null) ? canvasText.getFontSpans() : newTextSpans;
    }

    /**
     * In edit mode the element is refreshed at once so the canvas previews the change; in new-text
     * mode the list is only staged.
     */
    private void setWorkingSpans(ColorStopList spans) {
        if (canvasText != null) {
            canvasText.setFontSpans(spans);
            canvasText.refresh();
        } else {
            newTextSpans = spans;
        }
    }

    /**
     * Adds a range, sorts by start and merges overlapping or touching ranges; for example 2..5,
     * 4..8 and 10..12 become 2..8 and 10..12, and 2..5 with 5..7 becomes 2..7.
     */
    private void addIntentionalRange(int start, int end) {
        intentionalRanges.add(new int[]{start, end});

        intentionalRanges.sort(TextEditFragment::compareRangeStarts);

        // Merge overlapping ranges
        List<int[]> merged = new ArrayList<>();
        for (int[] r : intentionalRanges) {
            if (!merged.isEmpty() && merged.get(merged.size() - 1)[1] >= r[0]) {
                merged.get(merged.size() - 1)[1] = Math.max(merged.get(merged.size() - 1)[1], r[1]);
            } else {
                merged.add(new int[]{r[0], r[1]});
            }
        }
        intentionalRanges.clear();
        intentionalRanges.addAll(merged);
        // Writes the merged list to the element after each change.
        persistIntentionalRanges();
    }

    private void persistIntentionalRanges() {
        // In new-text mode the ranges live only in this fragment and its saved state.
        if (canvasText == null) return;
        canvasText.setIntentionalRanges(serializeIntentionalRanges(intentionalRanges));
    }

    @Nullable
    private static List<int[]> deserializeIntentionalRanges(@Nullable String serialized) {
        List<int[]> ranges = new ArrayList<>();
        if (serialized == null || serialized.isEmpty()) return ranges;
        try {
            org.json.JSONArray root = new org.json.JSONArray(serialized);
            for (int i = 0; i < root.length(); i++) {
                org.json.JSONArray pair = root.getJSONArray(i);
                ranges.add(new int[]{pair.getInt(0), pair.getInt(1)});
            }
        } catch (Exception ignored) {}
        return ranges;
    }

    @Nullable
    private static String serializeIntentionalRanges(List<int[]> ranges) {
        if (ranges == null || ranges.isEmpty()) return null;
        try {
            org.json.JSONArray arr = new org.json.JSONArray();
            for (int[] r : ranges) {
                org.json.JSONArray pair = new org.json.JSONArray();
                pair.put(r[0]);
                pair.put(r[1]);
                arr.put(pair);
            }
            return arr.toString();
        } catch (Exception e) { return null; }
    }

    /**
     * Comparator used to sort ranges by start before merging.
     */
    private static int compareRangeStarts(int[] a, int[] b) {
        return Integer.compare(a[0], b[0]);
    }

    /**
     * Returns the stretches of text not covered by intentional ranges, clamped to length; for
     * length 12 with 3..6 and 8..15 it returns 0..3 and 6..8, because 15 clamps to 12 and leaves
     * no tail. With no intentional ranges the whole text is one range.
     */
    private List<int[]> getDefaultRanges(int length) {
        List<int[]> ranges = new ArrayList<>();
        if (intentionalRanges.isEmpty()) {
            ranges.add(new int[]{0, length});
            return ranges;
        }

        int cursor = 0;
        for (int[] intentional : intentionalRanges) {
            int start = Math.max(0, Math.min(intentional[0], length));
            int end   = Math.max(0, Math.min(intentional[1], length));
            if (cursor < start) ranges.add(new int[]{cursor, start});
            // ✅ cursor sirf aage badhao, kabhi peeche nahi
            cursor = Math.max(cursor, end);
        }

        if (cursor < length) ranges.add(new int[]{cursor, length});
        return ranges;
    }

    /**
     * Returns the first span that ends exactly at length; otherwise the span reaching furthest,
     * for example 6..9 over spans 0..4 and 6..9 when length is 12.
     */
    private FontSpan lastSpan(ColorStopList fonts, int length) {
        if (fonts == null || fonts.spans.isEmpty()) return null;
        FontSpan last = null;
        for (FontSpan span : fonts.spans) {
            if (span.range.end == length) return span;
            if (last == null || span.range.end > last.range.end) last = span;
        }
        return last;
    }

    /**
     * Returns "" when the editor is gone or has no text, so callers never handle null.
     */
    private String plainText() {
        return (editText != null && editText.getText() != null)
                ? editText.getText().toString() : "";
    }

    /**
     * Replaces the text when offsets can no longer be trusted: it clears intentional ranges and
     * the saved selection, gives the whole new text the current font (or no spans), then writes
     * the text under the guard and repaints.
     */
    private void hardSetText(String newText) {
        if (editText == null) return;
        intentionalRanges.clear();
        persistIntentionalRanges();
        savedSelStart = -1; savedSelEnd = -1;

        // Empty text, or no current font, leaves an empty span list.
        if (!newText.isEmpty() && currentFontPath != null && !currentFontPath.isEmpty()) {
            Typeface tf = loadTypefaceFromPath(currentFontPath);
            if (tf != null) {
                ColorStopList fallback = new ColorStopList();
                fallback.add(new FontSpan(0, newText.length(), new DownloadManager(currentFontPath, tf, false)));
                setWorkingSpans(fallback);
            }
        } else {
            setWorkingSpans(new ColorStopList());
        }

        applyingSpans = true;
        try {
            editText.setText(newText);
            editText.setSelection(newText.length());
        } finally { applyingSpans = false; }
        updateCharCount(newText.length());
        paintSpansFromCanvas();
    }

    /**
     * A case change of equal length keeps every offset valid, so spans are kept; a change in
     * length, such as "ß" uppercasing to "SS", goes through hardSetText instead.
     */
    private void setTextPreservingSpans(String newText) {
        if (editText == null) return;

        String oldText = plainText();
        if (newText.length() != oldText.length()) {
            hardSetText(newText);
            return;
        }

        applyingSpans = true;
        try {
            editText.setText(newText);
            editText.setSelection(newText.length());
        } finally { applyingSpans = false; }
        updateCharCount(newText.length());
        paintSpansFromCanvas();
    }

    /**
     * EditText that reports selection changes and lets a listener intercept the back key before
     * the IME handles it.
     */
    public static class SelectionAwareEditText extends AppCompatEditText {

        public OnSelectionChangedListener selectionListener;
        public BackPressedListener backPressedListener;

        public SelectionAwareEditText(Context context) {
            super(context);
        }

        public SelectionAwareEditText(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SelectionAwareEditText(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public void setOnSelectionChangedListener(OnSelectionChangedListener l) {
            selectionListener = l;
        }

        public void setOnBackPressedListener(BackPressedListener l) {
            backPressedListener = l;
        }

        /**
         * Forwards every selection change, including programmatic ones, which is why the
         * fragment's handler checks applyingSpans.
         */
        @Override
        public final void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(selStart, selEnd);
            }
        }

        /**
         * onKeyPreIme sees back while the keyboard is open; only the key-up is offered, and when
         * the listener returns true the event is consumed and neither the IME nor the dialog
         * receives it.
         */
        @Override
        public final boolean onKeyPreIme(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK
                    && event.getAction() == KeyEvent.ACTION_UP) {
                if (backPressedListener != null && backPressedListener.onBackPressed())
                    return true;
            }
            return super.onKeyPreIme(keyCode, event);
        }
    }
}
