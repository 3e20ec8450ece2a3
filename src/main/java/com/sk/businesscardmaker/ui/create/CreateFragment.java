/*
 * A screen of canvas-size presets and category tabs that opens the editor on a blank canvas of a
 * chosen size. onViewCreated binds the views, wires the tab and custom-size click listeners, and
 * builds a grid adapter over the shared presets list. It then highlights the business card tab and
 * fills the list from printPresets. A chosen width and height go through isSizeAllowed before
 * startEditor sends them to EditorActivity. getSpanCount sets the grid column count at creation
 * and again in onConfigurationChanged.
 */
package com.sk.businesscardmaker.ui.create;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sk.businesscardmaker.data.model.DatabaseHelper;
import com.sk.businesscardmaker.editor.EditorActivity;

import java.util.ArrayList;

import presets.ClickListener;
import presets.PresetAdapter;
import presets.PresetSelectListener;

import utils.ToastUtils;


public class CreateFragment extends Fragment {

    public RecyclerView recyclerPresets;
    public CardView customSizeCard;

    public LinearLayout businessCardTab;
    public LinearLayout socialMediaTab;
    public LinearLayout printTab;
    public LinearLayout videoTab;
    public LinearLayout customTab;

    public PresetAdapter presetAdapter;
    /**
     * Final and shared: the adapter gets this same list instance, and loadPresets refills it in
     * place rather than replacing it.
     */
    public final ArrayList<DatabaseHelper> presets = new ArrayList<>();

    // Default custom canvas size
    public int defaultWidth = 1080;
    public int defaultHeight = 1080;
    public static final int PRESET_DPI = 300;

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                                   @Nullable ViewGroup container,
                                   @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_create, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Bind
        recyclerPresets = view.findViewById(R.id.recycler_presets);
        customSizeCard = view.findViewById(R.id.card_custom_size);

        businessCardTab = view.findViewById(R.id.tab_business_card);
        socialMediaTab = view.findViewById(R.id.tab_social_media);
        printTab = view.findViewById(R.id.tab_print);
        videoTab = view.findViewById(R.id.tab_video);
        customTab = view.findViewById(R.id.tab_custom);

        // Tab listeners
        businessCardTab.setOnClickListener(new ClickListener(this, 0));
        socialMediaTab.setOnClickListener(new ClickListener(this, 1));
        printTab.setOnClickListener(new ClickListener(this, 2));
        videoTab.setOnClickListener(new ClickListener(this, 3));
        customTab.setOnClickListener(new ClickListener(this, 4));

        // RecyclerView setup
        GridLayoutManager layoutManager =
                new GridLayoutManager(getContext(), getSpanCount());

        recyclerPresets.setLayoutManager(layoutManager);

        // The adapter receives the presets list while it is still empty; loadPresets fills it
        // after this.
        presetAdapter = new PresetAdapter(
                getContext(),
                presets,
                new PresetSelectListener(this)
        );

        recyclerPresets.setAdapter(presetAdapter);

        // Custom size card click
        customSizeCard.setOnClickListener(new ClickListener(this, 5));

        // This must run after the adapter is created, because loadPresets dereferences
        // presetAdapter. The business card tab, whose presets these are, starts highlighted.
        selectTab("card");
        loadPresets();
    }

    /** Clears before adding, so calling this again never duplicates entries. */
    public final void loadPresets() {
        presets.clear();
        presets.addAll(printPresets(requireContext()));

        presetAdapter.items = presets;
        presetAdapter.notifyDataSetChanged();
    }

    /**
     * The print sizes, which the editor's resize dialog offers too. Sizes are PRESET_DPI (300) px
     * per printed inch, for example 3.5x2in gives 1050x600 and 85mm gives 85 / 25.4 * 300 ≈ 1004.
     */
    public static ArrayList<DatabaseHelper> printPresets(Context context) {
        ArrayList<DatabaseHelper> presets = new ArrayList<>();
        presets.add(new DatabaseHelper(1050, 600, R.drawable.ic_business_card,
                context.getString(R.string.preset_bc_us), "3.5x2in (89x51mm)"));
        presets.add(new DatabaseHelper(600, 1050, R.drawable.ic_business_card,
                context.getString(R.string.preset_bc_us_vertical), "2x3.5in"));
        presets.add(new DatabaseHelper(1004, 650, R.drawable.ic_business_card,
                context.getString(R.string.preset_bc_europe), "85x55mm"));
        presets.add(new DatabaseHelper(650, 1004, R.drawable.ic_business_card,
                context.getString(R.string.preset_bc_europe_vertical), "55x85mm"));
        presets.add(new DatabaseHelper(1075, 650, R.drawable.ic_business_card,
                context.getString(R.string.preset_bc_japan), "91x55mm"));
        presets.add(new DatabaseHelper(1063, 638, R.drawable.ic_business_card,
                context.getString(R.string.preset_bc_china), "90x54mm"));
        presets.add(new DatabaseHelper(1063, 650, R.drawable.ic_business_card,
                context.getString(R.string.preset_bc_aus), "90x55mm"));
        // Square 2.5in at 300 px per inch gives 750 per side; slim 1in gives 300, still above the
        // 100 px minimum that isSizeAllowed enforces.
        presets.add(new DatabaseHelper(750, 750, R.drawable.ic_business_card,
                context.getString(R.string.preset_bc_square), "2.5x2.5in"));
        presets.add(new DatabaseHelper(1050, 300, R.drawable.ic_business_card,
                context.getString(R.string.preset_bc_slim), "3.5x1in"));
        presets.add(new DatabaseHelper(1050, 1200, R.drawable.ic_business_card,
                context.getString(R.string.preset_bc_folded), "3.5x4in"));
        return presets;
    }

    public final void startEditor(int width, int height) {
        // If the size is rejected, isSizeAllowed has already shown the toast, so this only
        // returns.
        if (!isSizeAllowed(getContext(), width, height)) return;

        Intent intent = new Intent(getActivity(), EditorActivity.class);
        // The canvas size and the blank-canvas flag go to the editor as intent extras under these
        // keys.
        intent.putExtra("canvas_width", width);
        intent.putExtra("canvas_height", height);
        intent.putExtra("is_blank_canvas", true);
        startActivity(intent);
    }

    /**
     * Each side must be within 100..4096 inclusive, or a toast is shown and nothing opens (here
     * and in the editor's resize dialog). The minimum is checked first, so 50x5000 reports the
     * min-size error.
     */
    public static boolean isSizeAllowed(Context context, int width, int height) {
        if (width < 100 || height < 100) {
            ToastUtils.show(context, 0, context.getString(R.string.create_error_min_size));
            return false;
        }
        if (width > 4096 || height > 4096) {
            ToastUtils.show(context, 0, context.getString(R.string.create_error_max_size));
            return false;
        }
        return true;
    }

    public final int getSpanCount() {
        Configuration configuration = getResources().getConfiguration();
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The mask keeps only the size bits, and the size constants rise from small to xlarge, so
        // both large and xlarge count as a tablet. A phone gets 2 columns in portrait and 3 in
        // landscape; a tablet gets 3 and 4.
        int screenLayoutSize = configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        boolean isTablet = screenLayoutSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (isTablet) {
            return isLandscape ? 4 : 3;
        } else {
            return isLandscape ? 3 : 2;
        }
    }

    @Override
    public final void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recyclerPresets stays null until onViewCreated binds it, so a configuration change that
        // arrives earlier is skipped.
        if (recyclerPresets != null && recyclerPresets.getLayoutManager() instanceof GridLayoutManager) {
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerPresets.getLayoutManager();
            layoutManager.setSpanCount(getSpanCount());
            if (presetAdapter != null) {
                // Rebinding lets the items lay out again for the new column count.
                presetAdapter.notifyDataSetChanged();
            }
        }
    }

    public final void selectTab(@NonNull String type) {
        // Reset all tabs
        setTabSelected(businessCardTab, false);
        setTabSelected(socialMediaTab, false);
        setTabSelected(printTab, false);
        setTabSelected(videoTab, false);
        setTabSelected(customTab, false);

        // Set the selected tab
        switch (type) {
            case "card":
                setTabSelected(businessCardTab, true);
                break;
            case "social":
                setTabSelected(socialMediaTab, true);
                break;
            case "print":
                setTabSelected(printTab, true);
                break;
            case "video":
                setTabSelected(videoTab, true);
                break;
            case "custom":
                setTabSelected(customTab, true);
                break;
        }
    }

    public final void setTabSelected(@NonNull LinearLayout tab, boolean isSelected) {
        // Update background
        tab.setBackgroundResource(
                isSelected ? R.drawable.bg_create_tab_selected : R.drawable.bg_create_tab_unselected
        );

        // Text and icons share one color, so a tab's label and icon always switch together.
        int textColor = isSelected
                ? ContextCompat.getColor(requireContext(), R.color.white)
                : ContextCompat.getColor(requireContext(), R.color.color_app_font_secondary);

        // Apply the color to every TextView and ImageView in the tab
        for (int i = 0; i < tab.getChildCount(); i++) {
            View child = tab.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(textColor);
            } else if (child instanceof ImageView) {
                ((ImageView) child).setImageTintList(
                        android.content.res.ColorStateList.valueOf(textColor)
                );
            }
        }
    }
}
