/*
 * Builds a swatch picker that shows either a colour panel or a gradient panel, switched by a
 * segmented toggle, and reports the picked fill through a listener. Palette rows for the brand
 * kit, recent picks and defaults are filled lazily by showPanel the first time a panel is shown.
 * Each fill replaces that container's children, then rebuildButtons re-scans every container, so
 * colorButtons matches the swatches on screen after every fill. A swatch click updates fillType,
 * currColor or currGradient, restyles all swatches through updateSelectionState, and then calls
 * the listener. Default palettes are parsed once into static caches shared by all instances, and
 * landscape layouts spread each palette over two rows.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;

import palette.DefaultPalettes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import gradient.Gradient;
import gradient.IndexedClickListener;
import gradient.OnColorChangeListener;
import gradient.OnResetClickListener;
import gradient.OnToggleCheckedListener;
import gradient.PaletteRunnable;


/**
 * Color/gradient selector with brand, recent and default palettes
 * and a MaterialButtonToggleGroup to switch between fill types.
 */
public class UnifiedColorSelector extends LinearLayout implements View.OnClickListener {

    /**
     * Values set by setCustomGradient; customGradientSet is one of the two conditions that make
     * the reset button visible.
     */
    public boolean customGradientSet = false;
    public int customFillType = 1;
    public int customColor = Color.WHITE;
    public Gradient customGradient = null;

    public LinearLayout colorsPanel, gradientsPanel;
    public LinearLayout defaultColorList, lastColorList, brandColorList;
    public LinearLayout defaultGradientList, lastGradientList;
    public LinearLayout defaultColorRow1, defaultColorRow2, lastColorRow1, lastColorRow2, brandColorRow1, brandColorRow2;
    public LinearLayout defaultGradientRow1, defaultGradientRow2, lastGradientRow1, lastGradientRow2;
    public LinearLayout.LayoutParams buttonParams;

    /**
     * Current pick. fillType 1 means a solid colour and 2 means a gradient. Switching to a
     * gradient does not clear currColor, and switching to a colour does not clear currGradient.
     */
    public int fillType, currColor;
    public Gradient currGradient;

    /**
     * Flat list of every swatch found by rebuildButtons. updateSelectionState iterates this list,
     * so it must be rebuilt after any container's children change.
     */
    public final ArrayList<ColorButton> colorButtons = new ArrayList<>();

    /**
     * Each flag prevents its palette from being refilled. The loadLast methods can bypass their
     * flag with force = true.
     */
    public boolean lastColorsLoaded = false, lastGradientsLoaded = false, defaultColorsLoaded = false, defaultGradientsLoaded = false, brandColorsLoaded = false;
    public boolean automatic = false;
    public boolean resetEnabled = false;
    /**
     * Raised only for the duration of programmatic toggle checks, so they can be told apart from
     * user taps.
     */
    public boolean updatingCheck = false;

    public WeakReference holderRef;
    public WeakReference viewRef;

    public gradient.OnColorChangeListener colorChangeListener;
    public OnResetClickListener resetClickListener;

    public boolean landscape = false;

    /**
     * Static, so the parsed default palettes are shared by every selector in the process. Readers
     * receive copies, never the cached lists themselves.
     */
    public static ArrayList defaultColors;
    public static ArrayList defaultGradients;
    /**
     * Ensures the deferred PaletteRunnable for each panel is posted at most once per instance.
     */
    public boolean defaultColorsPosted;
    public boolean defaultGradientsPosted;

    public UnifiedColorSelector(int fillType, int color, Context context, Gradient gradient, boolean requiresFullscreen) {
        super(context);
        this.defaultColorsPosted = false;
        this.defaultGradientsPosted = false;
        this.fillType = fillType;
        this.currColor = color;
        // Copied so later edits to the caller's gradient object do not change the selection.
        this.currGradient = gradient != null ? gradient.copy() : null;
        // In landscape each palette is split across two rows instead of one list.
        this.landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Inflation must happen before setupViews, because every findViewById there depends on
        // this layout.
        inflate(getContext(), R.layout.fragmen_tcolor_selector_menu, this);
        setupViews(requiresFullscreen);
    }

    /**
     * Returns a fresh copy of the cached default colours. On the first call it parses
     * DefaultPalettes.colors, trimming each entry and prefixing "#" when missing. Entries that are
     * null, blank or unparseable are skipped.
     */
    private ArrayList<Integer> getDefaultPaletteColors() {
        if (defaultColors != null && !defaultColors.isEmpty()) {
            return new ArrayList(defaultColors);
        }
        ArrayList colors = new ArrayList();
        if (DefaultPalettes.colors != null) {
            Iterator it = DefaultPalettes.colors.iterator();
            while (it.hasNext()) {
                String hex = (String) it.next();
                if (hex != null) {
                    String trimmed = hex.trim();
                    if (!trimmed.isEmpty()) {
                        if (!trimmed.startsWith("#")) {
                            trimmed = "#" + trimmed;
                        }
                        try {
                            colors.add(Integer.valueOf(Color.parseColor(trimmed)));
                        } catch (Exception unused) {
                        }
                    }
                }
            }
        }
        // If no entry parsed, eight fixed colours are used, so the colour panel never starts
        // empty.
        if (colors.isEmpty()) {
            int[] fallback = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA};
            for (int i = 0; i < 8; i++) {
                colors.add(Integer.valueOf(fallback[i]));
            }
        }
        // Cached as a separate list so callers can modify the returned list without touching the
        // cache.
        defaultColors = new ArrayList(colors);
        return colors;
    }

    /**
     * Like the colour version, but each gradient is copied both on the way into the cache and on
     * the way out. Callers can therefore mutate the returned gradients without affecting later
     * callers.
     */
    private ArrayList<Gradient> getDefaultPaletteGradients() {
        if (defaultGradients != null && !defaultGradients.isEmpty()) {
            ArrayList gradients = new ArrayList();
            Iterator it = defaultGradients.iterator();
            while (it.hasNext()) {
                Gradient g = (Gradient) it.next();
                gradients.add(g != null ? g.copy() : null);
            }
            return gradients;
        }
        ArrayList gradients = new ArrayList();
        if (DefaultPalettes.gradients != null) {
            Iterator it = DefaultPalettes.gradients.iterator();
            while (it.hasNext()) {
                Gradient g = (Gradient) it.next();
                // Null entries from the source palette are dropped here. The cached-copy branch
                // above still tolerates nulls.
                if (g != null) {
                    gradients.add(g.copy());
                }
            }
        }
        defaultGradients = new ArrayList();
        Iterator cacheIt = gradients.iterator();
        while (cacheIt.hasNext()) {
            Gradient cached = (Gradient) cacheIt.next();
            defaultGradients.add(cached != null ? cached.copy() : null);
        }
        return gradients;
    }

    /**
     * Wires the views of the inflated layout. It sizes swatches, looks up palette containers,
     * attaches the toggle and the custom/reset button listeners, then chooses the initial panel.
     */
    private void setupViews(boolean requiresFullscreen) {
        MaterialButtonToggleGroup segmentedToggle = findViewById(R.id.segmented2);

        // Setup button parameters
        if (landscape) {
            // Landscape swatches are 36dp square instead of 38dp. Both use 5dp side margins and
            // 2dp top and bottom margins.
            buttonParams = new LinearLayout.LayoutParams(dpToPx(36), dpToPx(36));
            buttonParams.rightMargin = dpToPx(5);
            buttonParams.leftMargin = dpToPx(5);
            buttonParams.topMargin = dpToPx(2);
            buttonParams.bottomMargin = dpToPx(2);
        } else {
            buttonParams = new LinearLayout.LayoutParams(dpToPx(38), dpToPx(38));
            buttonParams.rightMargin = dpToPx(5);
            buttonParams.leftMargin = dpToPx(5);
            buttonParams.topMargin = dpToPx(2);
            buttonParams.bottomMargin = dpToPx(2);
        }
        buttonParams.gravity = Gravity.CENTER;

        // Initialize views
        defaultColorList = findViewById(R.id.default_color_list);
        lastColorList = findViewById(R.id.last_color_list);
        brandColorList = findViewById(R.id.brand_color_list);
        defaultGradientList = findViewById(R.id.default_gradient_list);
        lastGradientList = findViewById(R.id.last_gradient_list);

        // The row fields are looked up only in landscape. In portrait they stay null, and every
        // two-row branch falls back to the single list.
        if (landscape) {
            defaultColorRow1 = findViewById(R.id.default_color_list_row1);
            defaultColorRow2 = findViewById(R.id.default_color_list_row2);
            lastColorRow1 = findViewById(R.id.last_color_list_row1);
            lastColorRow2 = findViewById(R.id.last_color_list_row2);
            brandColorRow1 = findViewById(R.id.brand_color_list_row1);
            brandColorRow2 = findViewById(R.id.brand_color_list_row2);
            defaultGradientRow1 = findViewById(R.id.default_gradient_list_row1);
            defaultGradientRow2 = findViewById(R.id.default_gradient_list_row2);
            lastGradientRow1 = findViewById(R.id.last_gradient_list_row1);
            lastGradientRow2 = findViewById(R.id.last_gradient_list_row2);
        }

        colorsPanel = findViewById(R.id.colors_panel);
        gradientsPanel = findViewById(R.id.gradients_panel);

        segmentedToggle.addOnButtonCheckedListener(new OnToggleCheckedListener(this));

        // Custom buttons
        MaterialButton customColorButton = findViewById(R.id.custom_color);
        MaterialButton customGradientButton = findViewById(R.id.custom_gradient);
        MaterialButton customGradientResetButton = findViewById(R.id.custom_gradient_reset);

        // IndexedClickListener indices: 0 is custom colour, 1 is custom gradient, 2 is reset. The
        // reset button is optional in the layout, hence the null check.
        customColorButton.setOnClickListener(new IndexedClickListener(this, 0));
        customGradientButton.setOnClickListener(new IndexedClickListener(this, 1));

        // Reset button
        if (customGradientResetButton != null) {
            customGradientResetButton.setOnClickListener(new IndexedClickListener(this, 2));
        }
        updateResetButton();

        // Set initial selection
        updatingCheck = true;
        // Without fullscreen, the colour panel is chosen even when fillType is 2, and the toggle
        // that could switch to gradients is hidden below.
        if (fillType == 1 || !requiresFullscreen) {
            segmentedToggle.check(R.id.colorRadioButton);
            showPanel(1);
        } else {
            segmentedToggle.check(R.id.gradientRadioButton);
            showPanel(2);
        }
        updatingCheck = false;

        // Hide the type switch when gradients are not offered
        if (!requiresFullscreen) {
            findViewById(R.id.segment_holder).setVisibility(View.GONE);
        }
    }

    /**
     * Any type other than 1 shows the gradient panel. On first display a panel is filled with at
     * most 14 default colours or 8 default gradients, plus recent picks, and a PaletteRunnable is
     * posted once. For example, a 30-colour palette first shows 14 swatches. The method ends by
     * re-scanning and restyling swatches so the current pick is highlighted.
     */
    public final void showPanel(int type) {
        if (colorsPanel == null || gradientsPanel == null) return;
        if (type == 1) {
            gradientsPanel.setVisibility(GONE);
            colorsPanel.setVisibility(VISIBLE);
            if (!defaultColorsLoaded) {
                // Brand colours are loaded only alongside the colour panel. addBrandColors returns
                // early after its first run.
                addBrandColors();
                ArrayList<Integer> all = getDefaultPaletteColors();
                int limit = Math.min(all.size(), 14);
                ArrayList<Integer> first = new ArrayList(limit);
                for (int i = 0; i < limit; i++) {
                    first.add(all.get(i));
                }
                addColors(first);
                loadLastColors(false);
                if (!this.defaultColorsPosted) {
                    this.defaultColorsPosted = true;
                    post(new PaletteRunnable(this, 1));
                }
            } else {
                if (!defaultColorsLoaded) {
                    loadDefaultColors();
                }
                addBrandColors();
                loadLastColors(false);
            }
        } else {
            colorsPanel.setVisibility(GONE);
            gradientsPanel.setVisibility(VISIBLE);
            if (!defaultGradientsLoaded) {
                ArrayList allGradients = getDefaultPaletteGradients();
                int limit = Math.min(allGradients.size(), 8);
                ArrayList<Gradient> firstBatch = new ArrayList(limit);
                for (int j = 0; j < limit; j++) {
                    Gradient g = (Gradient) allGradients.get(j);
                    // Copied again so buttons never share a Gradient instance with the cached
                    // list.
                    firstBatch.add(g != null ? g.copy() : null);
                }
                addGradients(firstBatch);
                loadLastGradients(false);
                if (!this.defaultGradientsPosted) {
                    this.defaultGradientsPosted = true;
                    post(new PaletteRunnable(this, 0));
                }
            } else {
                if (!defaultGradientsLoaded) {
                    loadDefaultGradients();
                }
                loadLastGradients(false);
            }
        }
        rebuildButtons();
        updateSelectionState();
    }

    /**
     * Depth-first walk that appends every ColorButton under the given view. It does not descend
     * into a ColorButton, and it ignores null containers such as the portrait row fields.
     */
    public final void collectButtons(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof ColorButton) {
            this.colorButtons.add((ColorButton) view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = 0; i < vg.getChildCount(); i++) {
                collectButtons(vg.getChildAt(i));
            }
        }
    }

    /**
     * Converts dp to pixels for the current display density, truncating the fraction. At density
     * 2.75, 38dp gives 104.5, stored as 104.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Values other than 1 or 2 are treated as 1. Leaving automatic mode happens before the toggle
     * is checked, so the colour or gradient button ends up checked.
     */
    public final void setFillType(int type) {
        if (type != 1 && type != 2) {
            type = 1;
        }
        this.fillType = type;
        setIsAutomatic(false);
        MaterialButtonToggleGroup toggle = findViewById(R.id.segmented2);
        if (toggle != null) {
            this.updatingCheck = true;
            toggle.check(type == 2 ? R.id.gradientRadioButton : R.id.colorRadioButton);
            this.updatingCheck = false;
        }
        showPanel(type);
    }

    /**
     * Reads hex strings from the session's brand kit and parses them with no "#" prefixing.
     * Unparseable entries are skipped. Any exception while fetching the kit leaves the list empty,
     * but the method still marks brand colours as loaded.
     */
    public final void addBrandColors() {
        if (this.brandColorsLoaded) {
            return;
        }
        ArrayList<Integer> parsed = new ArrayList();
        try {
            SessionManager sm = SessionManager.getInstance();
            if (sm != null) {
                Iterator it = sm.getBrandKit().getColors().iterator();
                while (it.hasNext()) {
                    String hex = (String) it.next();
                    if (hex != null) {
                        String trimmed = hex.trim();
                        if (!trimmed.isEmpty()) {
                            try {
                                parsed.add(Integer.valueOf(Color.parseColor(trimmed)));
                            } catch (IllegalArgumentException unused) {
                            }
                        }
                    }
                }
            }
        } catch (Exception unused2) {
        }
        if (landscape && brandColorRow1 != null && brandColorRow2 != null) {
            brandColorRow1.removeAllViews();
            brandColorRow2.removeAllViews();
            for (int i = 0; i < parsed.size(); i++) {
                // In landscape, even indices go to row 1 and odd indices to row 2. For example,
                // five colours become three swatches in row 1 (indices 0, 2, 4) and two in row 2
                // (1, 3).
                ColorButton btn = new ColorButton(1, parsed.get(i), getContext(), null, false);
                btn.setOnClickListener(this);
                this.colorButtons.add(btn);
                if (i % 2 == 0) {
                    brandColorRow1.addView(btn, new LinearLayout.LayoutParams(buttonParams));
                } else {
                    brandColorRow2.addView(btn, new LinearLayout.LayoutParams(buttonParams));
                }
            }
        } else if (brandColorList != null) {
            brandColorList.removeAllViews();
            for (Integer color : parsed) {
                ColorButton btn = new ColorButton(1, color, getContext(), null, false);
                btn.setOnClickListener(this);
                this.colorButtons.add(btn);
                brandColorList.addView(btn, new LinearLayout.LayoutParams(buttonParams));
            }
        }
        this.brandColorsLoaded = true;
        rebuildButtons();
    }

    public final void loadDefaultColors() {
        addColors(getDefaultPaletteColors());
    }

    /**
     * Replaces the default-colour container's swatches with the given list. In portrait,
     * defaultColorList must exist, because it is used without a null check.
     */
    public final void addColors(ArrayList<Integer> colors) {
        int total = colors.size();
        if (landscape && defaultColorRow1 != null && defaultColorRow2 != null) {
            defaultColorRow1.removeAllViews();
            defaultColorRow2.removeAllViews();
            for (int i = 0; i < total; i++) {
                ColorButton btn = new ColorButton(1, colors.get(i), getContext(), null, true);
                btn.setOnClickListener(this);
                this.colorButtons.add(btn);
                if (i % 2 == 0) {
                    defaultColorRow1.addView(btn, new LinearLayout.LayoutParams(buttonParams));
                } else {
                    defaultColorRow2.addView(btn, new LinearLayout.LayoutParams(buttonParams));
                }
            }
        } else {
            defaultColorList.removeAllViews();
            for (Integer color : colors) {
                ColorButton btn = new ColorButton(1, color, getContext(), null, true);
                btn.setOnClickListener(this);
                this.colorButtons.add(btn);
                defaultColorList.addView(btn, new LinearLayout.LayoutParams(buttonParams));
            }
        }
        this.defaultColorsLoaded = true;
        // The swatches appended to colorButtons above are discarded by this rescan, which rebuilds
        // the list from the containers.
        rebuildButtons();
    }

    public int getCurrColor() {
        return this.currColor;
    }

    public Gradient getCurrGradient() {
        return this.currGradient;
    }

    public int getFillType() {
        return this.fillType;
    }

    public final void loadDefaultGradients() {
        addGradients(getDefaultPaletteGradients());
    }

    public final void addGradients(ArrayList<Gradient> gradients) {
        if (landscape && defaultGradientRow1 != null && defaultGradientRow2 != null) {
            defaultGradientRow1.removeAllViews();
            defaultGradientRow2.removeAllViews();
            int i = 0;
            for (Gradient g : gradients) {
                ColorButton btn = new ColorButton(2, 0, getContext(), g != null ? g.copy() : null, true);
                btn.setOnClickListener(this);
                this.colorButtons.add(btn);
                if (i % 2 == 0) {
                    defaultGradientRow1.addView(btn, new LinearLayout.LayoutParams(buttonParams));
                } else {
                    defaultGradientRow2.addView(btn, new LinearLayout.LayoutParams(buttonParams));
                }
                i++;
            }
        } else {
            defaultGradientList.removeAllViews();
            for (Gradient g : gradients) {
                ColorButton btn = new ColorButton(2, 0, getContext(), g != null ? g.copy() : null, true);
                btn.setOnClickListener(this);
                this.colorButtons.add(btn);
                defaultGradientList.addView(btn, new LinearLayout.LayoutParams(buttonParams));
            }
        }
        this.defaultGradientsLoaded = true;
        rebuildButtons();
    }

    /**
     * Shows recent colours from TinyDB. In colour mode, if the current colour is missing from the
     * list, it is inserted first and the list is cut to five. For example, recent [A,B,C,D,E] with
     * current X become [X,A,B,C,D]. A list that already contains the current colour is neither
     * reordered nor trimmed.
     */
    public final void loadLastColors(boolean force) {
        if (this.lastColorsLoaded && !force) {
            return;
        }
        ArrayList<Integer> colors = SessionManager.getInstance().getTinyDB().getLastColors();
        if (this.fillType == 1 && !colors.contains(Integer.valueOf(this.currColor))) {
            colors.add(0, Integer.valueOf(this.currColor));
            while (colors.size() > 5) {
                colors.remove(colors.size() - 1);
            }
        }
        if (landscape && lastColorRow1 != null && lastColorRow2 != null) {
            lastColorRow1.removeAllViews();
            lastColorRow2.removeAllViews();
            for (int i = 0; i < colors.size(); i++) {
                ColorButton btn = new ColorButton(1, colors.get(i), getContext(), null, true);
                btn.setOnClickListener(this);
                this.colorButtons.add(btn);
                if (i % 2 == 0) {
                    lastColorRow1.addView(btn, new LinearLayout.LayoutParams(buttonParams));
                } else {
                    lastColorRow2.addView(btn, new LinearLayout.LayoutParams(buttonParams));
                }
            }
        } else {
            lastColorList.removeAllViews();
            for (Integer color : colors) {
                ColorButton btn = new ColorButton(1, color, getContext(), null, true);
                btn.setOnClickListener(this);
                this.colorButtons.add(btn);
                lastColorList.addView(btn, new LinearLayout.LayoutParams(buttonParams));
            }
        }
        this.lastColorsLoaded = true;
        rebuildButtons();
    }

    /**
     * Recent gradients are stored as serialized strings under "last_gradients", so membership of
     * the current gradient is tested by comparing serializations. The same insert-first and
     * keep-five rule as loadLastColors applies.
     */
    public final void loadLastGradients(boolean force) {
        if (this.lastGradientsLoaded && !force) {
            return;
        }
        ArrayList gradients = SessionManager.getInstance().getTinyDB().getStringList("last_gradients");
        if (this.fillType == 2 && this.currGradient != null) {
            String current = this.currGradient.serialize();
            if (!gradients.contains(current)) {
                gradients.add(0, current);
                while (gradients.size() > 5) {
                    gradients.remove(gradients.size() - 1);
                }
            }
        }
        if (landscape && lastGradientRow1 != null && lastGradientRow2 != null) {
            lastGradientRow1.removeAllViews();
            lastGradientRow2.removeAllViews();
            for (int i = 0; i < gradients.size(); i++) {
                // Each stored string is turned back into a Gradient through its String constructor
                // before becoming a swatch.
                Gradient g = new Gradient((String) gradients.get(i));
                ColorButton btn = new ColorButton(2, 0, getContext(), g, true);
                btn.setOnClickListener(this);
                this.colorButtons.add(btn);
                if (i % 2 == 0) {
                    lastGradientRow1.addView(btn, new LinearLayout.LayoutParams(buttonParams));
                } else {
                    lastGradientRow2.addView(btn, new LinearLayout.LayoutParams(buttonParams));
                }
            }
        } else {
            lastGradientList.removeAllViews();
            for (Object it : gradients) {
                Gradient g = new Gradient((String) it);
                ColorButton btn = new ColorButton(2, 0, getContext(), g, true);
                btn.setOnClickListener(this);
                this.colorButtons.add(btn);
                lastGradientList.addView(btn, new LinearLayout.LayoutParams(buttonParams));
            }
        }
        this.lastGradientsLoaded = true;
        rebuildButtons();
    }

    /**
     * Clears and recollects swatches from every palette container in a fixed order. Unset
     * containers are skipped by collectButtons.
     */
    public final void rebuildButtons() {
        colorButtons.clear();
        collectButtons(lastColorList);
        collectButtons(defaultColorList);
        collectButtons(lastGradientList);
        collectButtons(defaultGradientList);
        collectButtons(lastColorRow1);
        collectButtons(lastColorRow2);
        collectButtons(defaultColorRow1);
        collectButtons(defaultColorRow2);
        collectButtons(lastGradientRow1);
        collectButtons(lastGradientRow2);
        collectButtons(defaultGradientRow1);
        collectButtons(defaultGradientRow2);
        collectButtons(brandColorList);
        collectButtons(brandColorRow1);
        collectButtons(brandColorRow2);
    }

    public final void updateSelectionState() {
        for (ColorButton btn : colorButtons) {
            // Colour swatches match by exact ARGB int, gradient swatches by equal serialization,
            // and swatches of the other type are never selected. A colour present in both the
            // recent and default rows highlights both swatches.
            boolean shouldSelect = (fillType == 1 && btn.getType() == 1) ? btn.getDisplayColor() == currColor : ((this.fillType == 2 && btn.getType() == 2) ? (btn.getDisplayGradient() != null && this.currGradient != null && btn.getDisplayGradient().serialize().equals(this.currGradient.serialize())) : false);
            btn.setSelected(shouldSelect);
            // Selected swatches are enlarged to 108% and fully opaque. The rest are shown at 88%
            // alpha.
            btn.setScaleX(shouldSelect ? 1.08f : 1.0f);
            btn.setScaleY(shouldSelect ? 1.08f : 1.0f);
            btn.setAlpha(shouldSelect ? 1.0f : 0.88f);
        }
    }

    public final void notifyColorChange() {
        if (colorChangeListener != null) {
            colorChangeListener.onColorChanged(fillType, currColor, currGradient);
        }
    }

    public final void setHolders(BackgroundImageHolder holder, LogoEditorView view) {
        // A null holder leaves holderRef null, but viewRef is always created, even when view is
        // null.
        this.holderRef = holder != null ? new WeakReference<>(holder) : null;
        this.viewRef = new WeakReference<>(view);
    }

    @Override
    public final void onClick(View v) {
        // The cast holds because, in this class, this listener is only attached to ColorButton
        // instances.
        ColorButton btn = (ColorButton) v;
        // The button's type decides the mode, so a tap on a gradient swatch switches fillType to 2
        // even while the colour panel is showing.
        this.fillType = btn.getType();
        setIsAutomatic(false);
        if (this.fillType == 1) {
            this.currColor = btn.getDisplayColor();
        } else if (this.fillType == 2) {
            this.currGradient = btn.getDisplayGradient() != null ? btn.getDisplayGradient().copy() : null;
        }
        updateSelectionState();
        notifyColorChange();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the references once detached means nothing here keeps the holder or view
        // reachable.
        this.holderRef = null;
        this.viewRef = null;
    }

    /**
     * Applies a selection from outside without notifying the listener. Gradients are compared by
     * serialization, and any null versus non-null difference counts as a change.
     */
    public final void setSelection(int fillType, int fillColor, Gradient gradient) {
        boolean typeChanged = this.fillType != fillType;
        boolean colorChanged = this.currColor != fillColor;
        String currStr = this.currGradient != null ? this.currGradient.serialize() : null;
        String newStr = gradient != null ? gradient.serialize() : null;
        // Both null gives false. If only the current gradient is null, the first clause is true.
        // If only the new one is null, equals(null) is false, so the second clause is true.
        boolean gradientChanged = (currStr == null && newStr != null) || !(currStr == null || currStr.equals(newStr));
        this.fillType = fillType;
        this.currColor = fillColor;
        this.currGradient = gradient != null ? gradient.copy() : null;
        // A type change goes through showPanel, which also restyles the swatches. Otherwise only
        // the swatch list is rescanned.
        if (typeChanged) {
            showPanel(fillType);
        } else {
            rebuildButtons();
        }
        MaterialButtonToggleGroup toggleGroup = findViewById(R.id.segmented2);
        if (toggleGroup != null) {
            this.updatingCheck = true;
            if (fillType == 1) {
                toggleGroup.check(R.id.colorRadioButton);
            } else {
                toggleGroup.check(R.id.gradientRadioButton);
            }
            this.updatingCheck = false;
        }
        // Skips restyling when nothing differs, for example on a repeated call with the same
        // colour.
        if (typeChanged || colorChanged || gradientChanged) {
            updateSelectionState();
        }
    }

    /**
     * Records a custom fill without changing the current selection. It only affects reset-button
     * visibility.
     */
    public final void setCustomGradient(int fillType, int fillColor, Gradient gradient) {
        this.customGradientSet = true;
        this.customFillType = fillType;
        this.customColor = fillColor;
        this.customGradient = gradient != null ? gradient.copy() : null;
        updateResetButton();
    }

    /**
     * Makes the auto button visible whether show is true or false. Only when show is true does it
     * check that button and hide both palette panels.
     */
    public final void showAutoButton(boolean show) {
        this.automatic = show;
        MaterialButton autoButton = findViewById(R.id.autoRadioButton);
        if (autoButton != null) {
            autoButton.setVisibility(VISIBLE);
            if (show) {
                MaterialButtonToggleGroup toggleGroup = findViewById(R.id.segmented2);
                if (toggleGroup != null) {
                    toggleGroup.check(R.id.autoRadioButton);
                }
                findViewById(R.id.colors_panel).setVisibility(GONE);
                findViewById(R.id.gradients_panel).setVisibility(GONE);
            }
        }
    }

    /**
     * The reset button is visible only when resetEnabled and customGradientSet are both true.
     */
    public final void updateResetButton() {
        MaterialButton resetBtn = findViewById(R.id.custom_gradient_reset);
        if (resetBtn == null) {
            return;
        }
        boolean visible = this.resetEnabled && this.customGradientSet;
        resetBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Passing false does not uncheck the auto button. Callers such as setFillType and onClick
     * check the colour or gradient button themselves.
     */
    public void setIsAutomatic(boolean isAuto) {
        this.automatic = isAuto;
        MaterialButton autoBtn = findViewById(R.id.autoRadioButton);
        MaterialButtonToggleGroup toggleGroup = findViewById(R.id.segmented2);
        if (autoBtn != null && isAuto && toggleGroup != null) {
            toggleGroup.check(R.id.autoRadioButton);
        }
    }

    public void setOnColorChangeListener(gradient.OnColorChangeListener listener) {
        this.colorChangeListener = listener;
    }

    /** The menus' form: a picked colour or gradient, each reported as a finished choice. */
    public void setOnColorChangeListener(OnColorChangeListener listener) {
        // Adapts the menu interface to the internal callback: type 2 becomes gradientChanged, and
        // every other type becomes colorChanged, both with completed set to true. onClosePicker is
        // never called through this adapter.
        this.colorChangeListener = (type, color, gradient) -> {
            if (type == 2) {
                listener.gradientChanged(this, gradient, true);
            } else {
                listener.colorChanged(this, color, true);
            }
        };
    }

    /**
     * Callback form used by menus. The selector passes itself as the picker so one listener can
     * serve several selectors.
     */
    public interface OnColorChangeListener {
        void colorChanged(UnifiedColorSelector picker, int color, boolean completed);

        void gradientChanged(UnifiedColorSelector picker, Gradient gradient, boolean completed);

        void onClosePicker();
    }

    public void setOnResetClickListener(@Nullable OnResetClickListener listener) {
        this.resetClickListener = listener;
    }

    /**
     * Re-evaluates reset-button visibility right away, since it depends on this flag.
     */
    public void setResetEnabled(boolean enabled) {
        this.resetEnabled = enabled;
        updateResetButton();
    }
}
