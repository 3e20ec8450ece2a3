/*
 * Shows a horizontal strip of fonts and applies a tapped font to the editor's selected text
 * element, either over the range marked in the TextSelectorView or over the whole text. Font lists
 * are built on a background thread, with brand kit fonts first, then user fonts, then bundled
 * ones, and are handed to the strip on the UI thread. Each change edits the element's span list
 * and its "intentional ranges" JSON, a list of [start, end] pairs. The first change begins a
 * transaction from the base class, and onDoneAction commits it. Font files picked by the user are
 * copied into app storage, which triggers a reload, and typefaces are resolved from files or
 * assets and cached by path.
 */
package com.sk.businesscardmaker.editor.fm;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.data.model.BrandKit;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.fontselection.FontDialogFragment;
import com.sk.businesscardmaker.fontselection.FontListFragment;
import com.sk.businesscardmaker.fontselection.TextSelectorView;

import textstyle.ColorStopList;
import textstyle.FontSpan;
import utils.ToastUtils;
import download.DownloadManager;
import element.TextElement;
import fontlist.FontClickListener;
import fontlist.FontDataAdapter;
import fontlist.FontDirectoryDialog;
import fontlist.FontEntry;
import fontlist.FontItem;
import fontlist.FontStripAdapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Editor tab that lists fonts horizontally and applies them to the selected text,
 * either to the whole text or to the range chosen in the TextSelectorView.
 */
public class FontMenuFragment extends BaseOptionFragment implements FontClickListener {

    private static final String TAG = "FontMenuFragment";

    /**
     * Set only by applyLoadedFonts on the UI thread and cleared in onDestroyView.
     */
    private FontDataAdapter fontDataAdapter;
    private FontDataAdapter userFontDataAdapter;
    /**
     * Its items list is replaced on every load. It is null after onDestroyView, which
     * applyLoadedFonts checks before touching it.
     */
    private FontStripAdapter horizontalAdapter;

    private TextSelectorView textSelectorView;
    private RecyclerView rvFontsHorizontal;
    private MaterialButton btnAddFont;
    private MaterialButton btnAddDirectory;
    /**
     * Matched in onActivityResult to pick out the result of the font file picker.
     */
    private static final int REQUEST_CODE_FONT_PICKER = 445;

    /**
     * Path of the font last applied or reported. It is used to highlight the strip after a load
     * and as a fallback font when the text has no spans.
     */
    private String currentFontPath;
    /**
     * Once true it stays true for this fragment instance, so later simple or advanced changes
     * reuse the transaction already begun, and onDoneAction commits only when one was begun.
     */
    private boolean fontTransactionStarted = false;

    public static FontMenuFragment newInstance() {
        return new FontMenuFragment();
    }

    @Override
    public boolean isInlineFontActionsVisible() {
        return true;
    }

    @Override
    public void populateControls(LayoutInflater inflater, LinearLayout container) {
        // Inflated with attachToRoot false and then added by hand, so the returned view is the
        // fragment layout itself and not the container.
        View view = inflater.inflate(R.layout.fragment_font_menu, container, false);
        container.addView(view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The setup calls read the fields set here, so initViews must run first.
        initViews(view);
        setupTextSelector();
        setupHorizontalFontList();
        setupUserFontButtons();

        // loadFonts is asynchronous, so the strip is empty until applyLoadedFonts runs later on
        // the UI thread.
        loadFonts();
        updateTextSelectorContent();
    }

    private void initViews(View view) {
        rvFontsHorizontal = view.findViewById(R.id.font_listView_horizontal);
        btnAddFont = view.findViewById(R.id.btnAddFont);
        btnAddDirectory = view.findViewById(R.id.btnAddDirectory);
        textSelectorView = view.findViewById(R.id.textFont);
    }

    /**
     * Configure TextSelectorView with parent ScrollView as fallback
     * touch interceptor and show its background.
     */
    private void setupTextSelector() {
        // The selector view may be absent from the layout, in which case no setup is done.
        if (textSelectorView == null) return;

        // Check if we are inside a ScrollView
        ScrollView scrollParent = getParentScroller();
        if (scrollParent != null) {
            // Only the direct parent of the fragment's root view is checked, so a ScrollView
            // further up the hierarchy is not found.
            textSelectorView.setParentTouchInterceptor(scrollParent);
        }

        textSelectorView.setShowBackground(true);
    }

    @Nullable
    private ScrollView getParentScroller() {
        View v = getView();
        if (v != null && v.getParent() instanceof ScrollView) {
            return (ScrollView) v.getParent();
        }
        return null;
    }

    private void setupHorizontalFontList() {
        rvFontsHorizontal.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        // The strip reports the tapped entry's value, and handleFontSelection treats that value as
        // a font path.
        horizontalAdapter = new FontStripAdapter(requireContext(), fontName -> {
            handleFontSelection(fontName);
        });
        rvFontsHorizontal.setAdapter(horizontalAdapter);

        // Seeds currentFontPath from the selected text so that applyLoadedFonts can highlight that
        // font once loading finishes.
        if (callback != null) {
            LogoEditorView editorView = callback.getEditorView();
            if (editorView != null) {
                TextElement selected = editorView.getSelectedText();
                if (selected != null) {
                    currentFontPath = selected.getFontPath();
                }
            }
        }
    }

    private void setupUserFontButtons() {
        if (btnAddFont != null) {
            btnAddFont.setOnClickListener(v -> openFontFilePicker());
        }
        if (btnAddDirectory != null) {
            btnAddDirectory.setOnClickListener(v -> openDirectoryChooser());
        }
    }

    private void loadFonts() {
        // The application context is captured because the loader thread can outlive the fragment
        // and must not call requireContext later.
        Context referenceContext = requireContext().getApplicationContext();

        Thread fontLoader = new Thread(() -> {
            try {
                FontDataAdapter staticAdapter = new FontDataAdapter(referenceContext, null, null);
                FontDataAdapter userAdapter = new FontDataAdapter(referenceContext, null, null);

                // The adapter loaded with 0 supplies entries that are marked static below, and the
                // one loaded with 1 supplies entries that are marked non-static.
                staticAdapter.load(0);
                userAdapter.load(1);

                // Entries are added in the order brand kit, user, bundled. Duplicates are removed
                // only among the three brand kit paths, not across groups.
                ArrayList<FontEntry> fontEntries = new ArrayList<>();

                // ── Brand Kit fonts (shown first) ────────────────────────────
                try {
                    // Any failure here, such as a missing kit, is swallowed, and the list then
                    // simply starts with the user fonts.
                    SessionManager sm = SessionManager.getInstance();
                    if (sm != null) {
                        BrandKit kit = sm.getBrandKit();
                        String[] brandFonts = {
                            kit.getHeadingFont(),
                            kit.getBodyFont(),
                            kit.getAccentFont()
                        };
                        // If the heading and body fonts share a path, only one entry is made for
                        // it.
                        java.util.List<String> added = new java.util.ArrayList<>();
                        for (String fontPath : brandFonts) {
                            if (fontPath != null && !fontPath.isEmpty() && !added.contains(fontPath)) {
                                added.add(fontPath);
                                // Example: "fonts/serif/Lora-Bold.ttf" becomes "Lora-Bold.ttf" and
                                // then "Lora-Bold", marked static. "My.Font.otf" becomes "My.Font"
                                // because the last dot is used, and a name starting with a dot
                                // keeps it because the index must be above 0.
                                String fontName = fontPath;
                                int lastSlash = fontPath.lastIndexOf('/');
                                if (lastSlash >= 0) fontName = fontPath.substring(lastSlash + 1);
                                int firstDot = fontName.lastIndexOf('.');
                                if (firstDot > 0) fontName = fontName.substring(0, firstDot);
                                // Only paths under "fonts/" are marked as static
                                boolean isStatic = fontPath.startsWith("fonts/");
                                fontEntries.add(new FontEntry(fontName, fontPath, isStatic));
                            }
                        }
                    }
                } catch (Exception ignored) {}

                // Only items of type 0 with a non-empty path become entries. Items of any other
                // type are skipped.
                for (int i = 0; i < userAdapter.getCount(); i++) {
                    FontItem item = (FontItem) userAdapter.getItem(i);
                    if (item != null && item.type == 0) {
                        String fpath = item.path;
                        if (fpath != null && !fpath.isEmpty()) {
                            fontEntries.add(new FontEntry(item.name, item.path, false));
                        }
                    }
                }

                for (int i = 0; i < staticAdapter.getCount(); i++) {
                    FontItem item = (FontItem) staticAdapter.getItem(i);
                    if (item != null && item.type == 0) {
                        String fpath = item.path;
                        if (fpath != null && !fpath.isEmpty()) {
                            fontEntries.add(new FontEntry(item.name, item.path, true));
                        }
                    }
                }

                FontDataAdapter finalStatic = staticAdapter;
                FontDataAdapter finalUser = userAdapter;
                // The fragment may have been detached while loading ran, in which case the results
                // are dropped.
                if (getActivity() != null && !isDetached()) {
                    getActivity().runOnUiThread(() -> applyLoadedFonts(finalStatic, finalUser, fontEntries));
                }

            } catch (Exception e) {
                Log.e(TAG, "Font loading failed", e);
            }
        });
        fontLoader.start();
    }

    private void applyLoadedFonts(FontDataAdapter fontsStatic, FontDataAdapter fontsUser, ArrayList<FontEntry> fontEntries) {
        // The view was destroyed before loading finished.
        if (horizontalAdapter == null) return;
        this.fontDataAdapter = fontsStatic;
        this.userFontDataAdapter = fontsUser;

        // The whole list is replaced and fully refreshed, so a reload after an import or a
        // directory choice never appends duplicates.
        horizontalAdapter.items.clear();
        horizontalAdapter.items.addAll(fontEntries);
        horizontalAdapter.notifyDataSetChanged();

        // Restores the highlight, because the new list lost the earlier selected state.
        if (currentFontPath != null) {
            horizontalAdapter.setSelectedPath(currentFontPath);
        }
    }

    private void handleFontSelection(String fontPath) {
        // The transaction is begun before the null checks, so a tap with no selected text still
        // opens it.
        if (!fontTransactionStarted) {
            beginTransaction("Change Font");
            fontTransactionStarted = true;
        }

        if (callback == null) return;
        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null) return;
        TextElement selected = editorView.getSelectedText();
        if (selected == null) return;

        try {
            // If no typeface can be resolved, nothing changes and no message is shown.
            Typeface typeface = loadTypefaceFromPath(fontPath);
            if (typeface != null) {
                // Start from a copy of the current spans
                ColorStopList base = selected.getColorStops().copy();
                
                // Get selection from the TextSelectorView
                if (textSelectorView != null && textSelectorView.hasSelection()) {
                    int selStart = textSelectorView.getSelectionStart();
                    int selEnd = textSelectorView.getSelectionEnd();

                    // clipRange is applied to the copy over the selected offsets before the new
                    // span for exactly that range is added.
                    base.clipRange(selStart, selEnd);
                    base.add(new FontSpan(selStart, selEnd,
                            new DownloadManager(fontPath, typeface, false)));

                    // Example: stored "[[2,5]]" with a selection from 4 to 9 becomes "[[2,9]]".
                    selected.setIntentionalRanges(
                            mergeIntentionalRange(selected.getIntentionalRanges(), selStart, selEnd));
                } else {
                    // No selection: apply font to whole text
                    base = new ColorStopList();
                    base.add(new FontSpan(0, selected.getText().length(),
                            new DownloadManager(fontPath, typeface, false)));
                    selected.setIntentionalRanges(null);
                }

                selected.setColorStops(base);

                // The full layout is rebuilt only when one of the four effects or a radial
                // gradient fill is active. invalidateLayout runs in every case.
                if (selected.hasPrimaryEffect() || selected.hasSecondaryEffect()
                        || selected.hasTertiaryEffect() || selected.hasQuaternaryEffect()
                        || (selected.isGradientFill() && selected.isRadialGradient())) {
                    selected.rebuildLayout();
                }

                selected.invalidateLayout();

                currentFontPath = fontPath;
                horizontalAdapter.setSelectedPath(fontPath);

                // The bounds are refitted after the font change, because glyph widths differ
                // between fonts.
                editorView.fitTextBoundsWithAlignment(selected);
                editorView.invalidate();
                updateTextSelectorContent();
            }
        } catch (Exception e) {
            Log.e(TAG, "Applying font failed", e);
            ToastUtils.show(requireContext(), 0, "Could not apply font");
        }
    }

    /**
     * Left empty. Taps reach this fragment through the strip's lambda instead.
     */
    @Override
    public void onFontClicked(String fontAssetPath) {}

    /**
     * A null path leaves the highlight and currentFontPath as they are, but the selector is still
     * refreshed.
     */
    public void updateSelectedFont(String fontPath) {
        if (horizontalAdapter != null && fontPath != null) {
            horizontalAdapter.setSelectedPath(fontPath);
            currentFontPath = fontPath;
        }
        updateTextSelectorContent();
    }

    private void updateTextSelectorContent() {
        if (callback == null || textSelectorView == null) return;
        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null) return;
        TextElement selected = editorView.getSelectedText();
        if (selected == null) return;

        String text = selected.getText();
        ColorStopList fonts = selected.getColorStops();

        // With no spans, a single span over the whole text is built from currentFontPath, or else
        // from the element's font path. If neither loads, the selector gets an empty list.
        if (fonts.spans.isEmpty()) {
            fonts = new ColorStopList();
            String fp = currentFontPath;
            if (fp == null || fp.isEmpty()) fp = selected.getFontPath();
            if (fp != null && !fp.isEmpty()) {
                try {
                    Typeface tf = loadTypefaceFromPath(fp);
                    if (tf != null) {
                        fonts.add(new FontSpan(0, text.length(),
                                new DownloadManager(fp, tf, false)));
                    }
                } catch (Exception ignored) {}
            }
        }

        // Only reload the text if it actually changed
        boolean textChanged = !text.equals(textSelectorView.getCurrentText());
        boolean wasDragging = textSelectorView.dragging;

        if (textChanged) {
            textSelectorView.setSampleText(text);
            textSelectorView.setFonts(fonts);
        } else if (wasDragging) {
            // Still dragging — only update spans and redraw
            textSelectorView.setFonts(fonts);
            // The redraw is posted, so it runs after the current touch handling and not in the
            // middle of it.
            textSelectorView.post(this::invalidateTextSelector);
        } else {
            // Text unchanged, not dragging — update spans and select the whole text
            textSelectorView.setFonts(fonts);
            TextSelectorView selector = textSelectorView;
            String current = selector.currentText;
            // Selects the whole text. For "Hello" the offsets become 0 and 5, and the handles move
            // to match.
            if (current != null && current.length() > 0) {
                selector.startOffset = 0;
                selector.endOffset = selector.currentText.length();
                selector.dragging = false;
                selector.applyHighlight();
                selector.updateHandlePositions();
                selector.post(selector::invalidate);
            }
        }

        fonts.spans.size();
    }

    /**
     * Builds a FontDialogFragment from a copy of the element's spans, or from a single span over
     * the whole text when there are none, and sends its result to handleAdvancedFontSelection.
     */
    private void openAdvancedFontDialog() {
        if (callback == null) return;
        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null) return;
        TextElement selected = editorView.getSelectedText();
        if (selected == null) return;

        FontDialogFragment dialog = new FontDialogFragment();
        String text = selected.getText();

        ColorStopList spans = selected.getColorStops();
        ColorStopList fonts;

        if (spans.spans.isEmpty()) {
            fonts = new ColorStopList();
            String fp = selected.getFontPath();
            // Here the element's own font path takes priority over currentFontPath, which is the
            // reverse of the order in updateTextSelectorContent.
            if (fp == null || fp.isEmpty()) fp = currentFontPath;
            if (fp != null && !fp.isEmpty()) {
                try {
                    Typeface tf = loadTypefaceFromPath(fp);
                    if (tf != null) {
                        fonts.add(new FontSpan(0, text.length(),
                                new DownloadManager(fp, tf, false)));
                    }
                } catch (Exception ignored) {}
            }
        } else {
            fonts = spans.copy();
            fonts.spans.size();
        }

        // The dialog receives the element's text in selectedFontName together with the span list
        // it will edit.
        dialog.selectedFontName = text;
        dialog.fonts = fonts;

        dialog.callback = result -> {
            handleAdvancedFontSelection(result);
        };

        dialog.show(getParentFragmentManager(), "font_dialog");
        fonts.spans.size();
    }

    private void handleAdvancedFontSelection(ColorStopList visualSpans) {
        if (callback == null) return;

        // Unlike the simple path, the transaction begins only after the callback check.
        if (!fontTransactionStarted) {
            beginTransaction("Change Font (Advanced)");
            fontTransactionStarted = true;
        }

        LogoEditorView editorView = callback.getEditorView();
        if (editorView == null) return;
        TextElement selected = editorView.getSelectedText();
        if (selected == null || visualSpans == null) return;

        try {
            // An empty result returns after the transaction has already begun and leaves the
            // element unchanged.
            if (visualSpans.spans.isEmpty()) return;

            // Receive what the user set in dialog directly
            ColorStopList stripped = visualSpans;

            stripped.spans.size();
            for (int i = 0; i < stripped.spans.size(); i++) {
                FontSpan s = stripped.spans.get(i);
                String.format("  Span[%d]: [%d-%d] %s", i, s.range.start, s.range.end,
                        s.font != null ? s.font.path : "null");
            }

            selected.setColorStops(stripped);
            // The intentional ranges are rebuilt from the returned spans rather than merged with
            // the stored ones.
            selected.setIntentionalRanges(buildIntentionalRangesJson(stripped));

            if (selected.hasPrimaryEffect() || selected.hasSecondaryEffect()
                    || selected.hasTertiaryEffect() || selected.hasQuaternaryEffect()
                    || (selected.isGradientFill() && selected.isRadialGradient())) {
                selected.rebuildLayout();
            }

            selected.invalidateLayout();

            // The list is known to be non-empty here. The first span's font becomes the
            // highlighted strip entry.
            FontSpan firstSpan = stripped.spans.get(0);
            if (firstSpan != null && firstSpan.font != null) {
                String newPrimaryPath = firstSpan.font.path;
                currentFontPath = newPrimaryPath;
                horizontalAdapter.setSelectedPath(newPrimaryPath);
            }

            // Update text selector with the same fonts directly
            if (textSelectorView != null) {
                // Calls setFonts directly rather than updateTextSelectorContent, so the selector's
                // offsets and handles are left as they are.
                textSelectorView.setFonts(stripped);
            }

            editorView.fitTextBoundsWithAlignment(selected);
            editorView.invalidate();

            stripped.spans.size();
        } catch (Exception e) {
            Log.e(TAG, "Applying advanced font selection failed", e);
        }
    }

    /**
     * Serializes the ranges of all spans whose font differs from the font
     * covering the most characters, or returns null if there are none.
     */
    private static String buildIntentionalRangesJson(ColorStopList spans) {
        // Example: spans A 0 to 5, B 5 to 8 and A 8 to 11 give A a count of 8 and B a count of 3,
        // so the result is "[[5,8]]". Spans without a font path are ignored. On a tie the strict >
        // keeps whichever path the HashMap yields first.
        if (spans == null || spans.spans.isEmpty()) return null;

        Map<String, Integer> pathCounts = new HashMap<>();
        for (Object o : spans.spans) {
            FontSpan s = (FontSpan) o;
            String path = s.font != null ? s.font.path : null;
            if (path == null) continue;
            int len = s.range.end - s.range.start;
            pathCounts.put(path, pathCounts.getOrDefault(path, 0) + len);
        }

        if (pathCounts.isEmpty()) return null;

        String largestFont = null;
        int largestLen = -1;
        for (Map.Entry<String, Integer> e : pathCounts.entrySet()) {
            if (e.getValue() > largestLen) {
                largestLen = e.getValue();
                largestFont = e.getKey();
            }
        }

        List<int[]> irList = new ArrayList<>();
        for (Object o : spans.spans) {
            FontSpan s = (FontSpan) o;
            String path = s.font != null ? s.font.path : null;
            if (path != null && !path.equals(largestFont)) {
                irList.add(new int[]{s.range.start, s.range.end});
            }
        }

        if (irList.isEmpty()) return null;
        return serializeIR(irList);
    }

    // ==================== FILE PICKER METHODS ====================

    private void openFontFilePicker() {
        // Any MIME type is allowed, and several files can be picked at once. The .ttf or .otf
        // check happens later in copyFontToStorage.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

        try {
            // Fails when no activity can handle the intent, which is reported with a toast.
            startActivityForResult(intent, REQUEST_CODE_FONT_PICKER);
        } catch (Exception e) {
            ToastUtils.show(requireContext(), 0, "Cannot open file picker");
        }
    }

    private void openDirectoryChooser() {
        // The dialog offers only ttf and otf files. Its callback ignores the chosen directory and
        // just reloads every list.
        FontDirectoryDialog dialog = new FontDirectoryDialog(
                requireActivity(),
                getString(R.string.add_directory),
                new String[]{"ttf", "otf"},
                R.drawable.ic_add_document,
                R.drawable.ic_folder,
                directory -> loadFonts()
        );
        dialog.show();
    }

    // ==================== ACTIVITY RESULT ====================

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker usually returns null data, which ends here.
        if (data == null) return;

        if (requestCode == REQUEST_CODE_FONT_PICKER && resultCode == Activity.RESULT_OK) {
            int imported = 0;
            Uri uri = data.getData();
            ClipData clipData = data.getClipData();

            // The clip data is read only when there is no single URI. Otherwise the single URI is
            // copied.
            if (clipData != null && data.getData() == null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri u = clipData.getItemAt(i).getUri();
                    // The File built from the display name (or the URI path) supplies only the
                    // destination name. The content is read through the ContentResolver.
                    if (copyFontToStorage(FontListFragment.sourceFileFor(requireContext(), u), u)) {
                        imported++;
                    }
                }
            } else if (data.getData() != null) {
                uri = data.getData();
                if (copyFontToStorage(FontListFragment.sourceFileFor(requireContext(), uri), uri)) imported++;
            }

            // The lists are reloaded only when at least one file was copied, so rejected or
            // duplicate files cause no reload.
            if (imported > 0) {
                ToastUtils.show(requireContext(), 0, imported + " font(s) imported");
                loadFonts();
            }
        }
    }

    /**
     * Copies the picked content to files/fonts under the source file's name. It returns false when
     * the name already exists, because existing files are never overwritten, when the extension is
     * not .ttf or .otf (checked in lowercase, so "Lora.TTF" passes), or when any step fails.
     */
    private boolean copyFontToStorage(File src, Uri uri) {
        try {
            String destPath = requireContext().getFilesDir() + "/fonts";
            File dest = new File(destPath, src.getName());
            File parent = dest.getParentFile();

            if (parent != null && !parent.exists()) {
                if (!parent.mkdirs()) return false;
            }

            if (dest.exists()) return false;

            String fontKey = src.getName().toLowerCase();
            if (!fontKey.endsWith(".ttf") && !fontKey.endsWith(".otf")) {
                return false;
            }

            InputStream is = requireContext().getContentResolver().openInputStream(uri);
            if (is == null) return false;

            try (InputStream in = is; FileOutputStream fos = new FileOutputStream(dest)) {
                // read returns -1 at the end of the stream, which stops the loop.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            } catch (Exception e) {
                // A partly written file is removed, so a later import of the same name is not
                // refused as existing.
                dest.delete();
                return false;
            }
            dest.getPath();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ==================== HELPER METHODS ====================

    private void invalidateTextSelector() {
        // Run through post from updateTextSelectorContent while a drag is in progress.
        textSelectorView.invalidate();
    }

    /**
     * Lookup order: the cache, a file at the path, an asset when the path starts with "fonts/",
     * and finally a search of the asset directories. Hits are cached under the original path, so
     * the next lookup skips the file and asset steps.
     */
    private Typeface loadTypefaceFromPath(String path) {
        if (path == null || path.isEmpty()) return null;

        Typeface cached = TypefaceCache.typefaces.get(path);
        if (cached != null) return cached;

        Typeface tf = null;

        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                tf = Typeface.createFromFile(file);
            }
        } catch (Exception ignored) {}

        try {
            if (tf == null && path.startsWith("fonts/")) {
                tf = Typeface.createFromAsset(requireContext().getAssets(), path);
            }
        } catch (Exception ignored) {}

        if (tf == null) {
            // The search compares the whole path with bare file names, so it can only match when
            // the path is a plain name such as "Lora.ttf".
            String found = searchFontInAssets(path);
            if (found != null) {
                try {
                    tf = Typeface.createFromAsset(requireContext().getAssets(), found);
                } catch (Exception ignored) {}
            }
        }

        if (tf != null) {
            TypefaceCache.typefaces.put(path, tf);
        }
        return tf;
    }

    private String searchFontInAssets(String fileName) {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(requireContext().getAssets().open("fonts/list")));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] dirs = line.split(";");
                for (String dir : dirs) {
                    String assetPath = "fonts/" + dir;
                    try {
                        String[] files = requireContext().getAssets().list(assetPath);
                        if (files != null) {
                            for (String f : files) {
                                if (f.equals(fileName) || f.equalsIgnoreCase(fileName)) {
                                    reader.close();
                                    return assetPath + "/" + f;
                                }
                            }
                        }
                    } catch (Exception ignored) {}
                }
            }
            reader.close();
        } catch (Exception ignored) {}
        return null;
    }

    /**
     * Example: "[[2,5],[8,10]]" gives two pairs. Malformed JSON stops parsing and keeps the pairs
     * read so far, and null or empty input gives an empty list.
     */
    private static List<int[]> deserializeIR(String irJson) {
        List<int[]> result = new ArrayList<>();
        if (irJson == null || irJson.isEmpty()) return result;
        try {
            JSONArray arr = new JSONArray(irJson);
            for (int i = 0; i < arr.length(); i++) {
                JSONArray pair = arr.getJSONArray(i);
                result.add(new int[]{pair.getInt(0), pair.getInt(1)});
            }
        } catch (Exception ignored) {}
        return result;
    }

    /**
     * Returns null for an empty list, so callers store null rather than "[]".
     */
    private static String serializeIR(List<int[]> ir) {
        if (ir == null || ir.isEmpty()) return null;
        try {
            JSONArray arr = new JSONArray();
            for (int[] pair : ir) {
                JSONArray p = new JSONArray();
                p.put(pair[0]);
                p.put(pair[1]);
                arr.put(p);
            }
            return arr.toString();
        } catch (Exception ignored) {
            return null;
        }
    }

    /** Adds [start, end] to the stored ranges and merges overlapping ones. */
    private static String mergeIntentionalRange(String existing, int start, int end) {
        List<int[]> ranges = deserializeIR(existing);
        ranges.add(new int[]{start, end});
        // The ranges are sorted by start so that one pass can merge them. Because the test is >=,
        // touching ranges 2 to 5 and 5 to 7 merge into 2 to 7, while 2 to 5 and 7 to 9 stay
        // separate.
        ranges.sort((a, b) -> Integer.compare(a[0], b[0]));

        List<int[]> merged = new ArrayList<>();
        for (int[] range : ranges) {
            if (!merged.isEmpty() && merged.get(merged.size() - 1)[1] >= range[0]) {
                merged.get(merged.size() - 1)[1] = Math.max(
                        merged.get(merged.size() - 1)[1], range[1]);
            } else {
                merged.add(new int[]{range[0], range[1]});
            }
        }
        return serializeIR(merged);
    }

    @Override
    public void onCancelAction() {
        super.onCancelAction();
    }

    @Override
    public void onDoneAction() {
        // Commits only when a font change began a transaction, so opening and closing the tab
        // without changes commits nothing.
        if (fontTransactionStarted) {
            commitTransaction();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view and adapter references makes applyLoadedFonts return early if the
        // loader finishes after the view is gone.
        horizontalAdapter = null;
        fontDataAdapter = null;
        userFontDataAdapter = null;
        rvFontsHorizontal = null;
        btnAddFont = null;
        btnAddDirectory = null;
        textSelectorView = null;
    }

}
