/*
 * Hosts the editor's bottom tab bar and a pager of four child panels (TextTab, StickerTab,
 * FrameTab, BgTab), keeping the highlighted tab, the visible page and each panel's contents in
 * step with what is selected in the host EditorActivity's editor view. Tab clicks move the pager,
 * and the page-change listener then highlights the button and calls the matching on*TabSelected
 * handler. Those handlers read the live selection when the editor view is reachable and otherwise
 * fall back to pending flags left by the inform*SelectionChanged calls. The frame, import, brand
 * kit and tools entries can open activity dialogs or panels instead of changing page. All view and
 * child-fragment references are dropped in onDestroyView and looked up again from the child
 * fragment manager when needed.
 */
package com.sk.businesscardmaker.editor.tabs;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.sk.businesscardmaker.editor.EditorActivity;

import element.EditorElement;
import element.FrameElement;
import element.StickerElement;

import java.util.ArrayList;
import java.util.List;


import billing.BillingRepository;

public class ControlsHolder extends Fragment implements View.OnClickListener {

    private noScrollPager pager;
    /**
     * Stays -1 until onCreateView stores the starting page. The click handlers compare against it
     * to skip redundant page changes, and the page listener updates it.
     */
    private int currentTab = -1;
    /**
     * Kept as one field so the instance posted in onCreateView is the same one removeCallbacks
     * finds in onDestroyView; a new method reference each time would not match.
     */
    private final Runnable offscreenVisibilityPass = this::updateOffscreenVisibility;
    private ImageButton textButton, stickerButton, frameButton, importButton;
    private ImageButton brandKitTabButton, toolsTabButton;
    private ImageButton bgButton;
    private View textTabLayout, stickerTabLayout, bgTabLayout, frameTabLayout, shapeTabLayout;
    private View brandKitTabLayout, toolsTabLayout;
    private ImageView brandKitProBadge, toolsProBadge;
    private TextView textLabel, stickerLabel, bgLabel, frameLabel, importLabel;
    private TabsAdapter pageAdapter;
    private ArrayList<ImageButton> tabButtons;
    private List<Fragment> tabFragments;
    private EditorActivity callback;
    private TextTab textTab;
    private StickerTab stickerTab;
    private BgTab bgTab;
    /**
     * Resolved from color resources in onCreateView and used by underLineTab to colour the labels.
     */
    private int selectedColor, unselectedColor;
    private Fragment wrapTextTab(TextTab tab) { return tab; }
    private Fragment wrapStickerTab(StickerTab tab) { return tab; }
    /**
     * Tri-state pending flags: null means nothing is recorded, TRUE/FALSE is the last reported
     * selection. A tab's selection handler consumes them only when the editor view can't be
     * reached, and then resets them.
     */
    private Boolean pendingFrameSelected = null;
    private Boolean pendingStickerSelected = null;
    /**
     * Shape type that goes with pendingStickerSelected; reset to SHAPE_TYPE_STICKER whenever the
     * sticker handler consumes the pending state.
     */
    private int pendingStickerType = StickerTab.SHAPE_TYPE_STICKER;
    private Boolean pendingTextSelected = null;
    private FrameTab frameTab;

    /**
     * Shows only the page at visibleIndex and sets every other page to GONE. For example,
     * visibleIndex 2 hides pages 0, 1 and 3. Fragments whose view does not exist yet are skipped,
     * which is why the pass is posted again after the views are created.
     */
    private void applyOffscreenTabVisibility(int visibleIndex) {
        if (tabFragments == null) {
            return;
        }
        for (int i = 0; i < tabFragments.size(); i++) {
            Fragment fragment = tabFragments.get(i);
            View view = fragment != null ? fragment.getView() : null;
            if (view != null) {
                view.setVisibility(i == visibleIndex ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * List order fixes the pager indices (0 text, 1 sticker, 2 frame, 3 background) and must match
     * tabButtons and the position checks throughout. The instances are also kept in fields so
     * panels can be toggled directly.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<>(4);
        textTab = new TextTab();
        stickerTab = new StickerTab();
        frameTab = new FrameTab();
        bgTab = new BgTab();
        fList.add(wrapTextTab(textTab));
        fList.add(wrapStickerTab(stickerTab));
        fList.add(frameTab);
        fList.add(bgTab);
        return fList;
    }

    private int getStickerType(StickerElement se){
        String asset = se.sourceUri;
        if (asset == null || asset.isEmpty()) {
            return StickerTab.SHAPE_TYPE_STICKER;
        }
        if (asset.startsWith("asset://")) {
            return StickerTab.SHAPE_TYPE_STICKER;
        }
        if (asset.startsWith("placeholder://")) {
            return StickerTab.SHAPE_TYPE_SHAPE;
        }
        return StickerTab.SHAPE_TYPE_GALLERY;
    }

    /**
     * Both the tab layouts and the buttons of the text, sticker and background tabs get listeners,
     * so a tap on either switches page. The frame, import, brand kit and tools layouts may be
     * absent from the inflated view, so they are wired only when found.
     */
    private void initTabsLogic() {
        textTabLayout.setOnClickListener(this::onTextTabClick);
        stickerTabLayout.setOnClickListener(this::onStickerTabClick);
        bgTabLayout.setOnClickListener(this::onBgTabClick);
        textButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        bgButton.setOnClickListener(this);
        if (frameTabLayout != null) frameTabLayout.setOnClickListener(this::onFrameTabClick);
        if (shapeTabLayout != null) shapeTabLayout.setOnClickListener(this::onImportTabClick);
        if (brandKitTabLayout != null) brandKitTabLayout.setOnClickListener(this::onBrandKitTabClick);
        if (toolsTabLayout != null) toolsTabLayout.setOnClickListener(this::onToolsTabClick);
        // A second page listener is added next to the visibility listener from onCreateView, so
        // both run on each page change.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The guard stops the handlers from running again when the pager reports the page
                // that is already current.
                if(currentTab != position){
                    currentTab = position;
                    // Works because tabButtons uses the same index order as the pager's fragments.
                    underLineTab(tabButtons.get(position));
                    if (position == 0) {
                        onTextTabSelected();
                    } else if (position == 1) {
                        onStickerTabSelected();
                    } else if (position == 2) {
                        onFrameTabSelected();
                    } else if (position == 3) {
                        onBackgroundTabSelected();
                    }
                }
            }
        });
    }

    /**
     * Every lookup can come back null if the layout lacks that id. frameButton is treated as
     * optional by the null checks in underLineTab and onFrameTabClick.
     */
    private void initializeViews(@NonNull View view){
        textButton = (ImageButton) view.findViewById(R.id.textTabButton);
        stickerButton = (ImageButton) view.findViewById(R.id.stickerTabButton);
        bgButton = (ImageButton) view.findViewById(R.id.bgTabButton);
        frameButton = (ImageButton) view.findViewById(R.id.frameTabButton);
        importButton = (ImageButton) view.findViewById(R.id.importTabButton);

        textLabel = (TextView) view.findViewById(R.id.textLabel);
        stickerLabel = (TextView) view.findViewById(R.id.stickerLabel);
        bgLabel = (TextView) view.findViewById(R.id.bgLabel);
        frameLabel = (TextView) view.findViewById(R.id.frameLabel);
        importLabel = (TextView) view.findViewById(R.id.importLabel);

        textTabLayout = view.findViewById(R.id.textTabLayout);
        stickerTabLayout = view.findViewById(R.id.stickerTabLayout);
        bgTabLayout = view.findViewById(R.id.bgTabLayout);
        frameTabLayout = view.findViewById(R.id.frameTabLayout);
        shapeTabLayout = view.findViewById(R.id.shapeTabLayout);
        brandKitTabLayout = view.findViewById(R.id.brandKitTabLayout);
        toolsTabLayout = view.findViewById(R.id.toolsTabLayout);
        brandKitTabButton = (ImageButton) view.findViewById(R.id.brandKitTabButton);
        toolsTabButton = (ImageButton) view.findViewById(R.id.toolsTabButton);
        brandKitProBadge = (ImageView) view.findViewById(R.id.brandKitProBadge);
        toolsProBadge = (ImageView) view.findViewById(R.id.toolsProBadge);

        // Button order must match getFragments so that indexOf in onClick and get in the page
        // listener map to the same page index.
        tabButtons = new ArrayList<>(4);
        tabButtons.add(textButton);
        tabButtons.add(stickerButton);
        tabButtons.add(frameButton);
        tabButtons.add(bgButton);
    }

    /**
     * setCurrentItem with smooth scrolling off makes the switch instant. currentTab itself is
     * updated only by the page listener.
     */
    private void onTextTabClick(View v) {
        if (currentTab != 0) {
            pager.setCurrentItem(0, false);
        }
    }

    private void onStickerTabClick(View v) {
        if (currentTab != 1) {
            pager.setCurrentItem(1, false);
        }
    }

    private void onBgTabClick(View v) {
        if (currentTab != 3) {
            pager.setCurrentItem(3, false);
        }
    }

    /**
     * Opens the frame page only when the editor already has a selected frame. Otherwise it plays
     * the press animation and asks the activity to show its add-frame dialog, leaving the current
     * page unchanged. A null callback or editor view counts as no frame selected.
     */
    private void onFrameTabClick(View v) {
        boolean hasFrameSelected = callback != null && callback.getEditorView() != null
                && callback.getEditorView().getSelectedFrame() != null;

        if (hasFrameSelected) {
            if (currentTab != 2) {
                pager.setCurrentItem(2, false);
            }
            return;
        }

        if (frameButton != null) {
            pressEffect(frameButton);
        }
        if (callback != null) {
            callback.showAddFrameDialog();
        }
    }

    /**
     * Import never becomes a pager page. It animates its button and asks the activity to open
     * shapes, and its label stays unselected in underLineTab.
     */
    private void onImportTabClick(View v) {
        if (importButton != null) {
            pressEffect(importButton);
        }
        if (callback != null) {
            callback.openShape();
        }
    }

    /**
     * Like import, this only animates the button and delegates to the activity. Its pro badge is
     * handled in refreshProBadges.
     */
    private void onBrandKitTabClick(View v) {
        if (brandKitTabButton != null) {
            pressEffect(brandKitTabButton);
        }
        if (callback != null) {
            callback.openBrandKitPanel();
        }
    }

    private void onToolsTabClick(View v) {
        if (toolsTabButton != null) {
            pressEffect(toolsTabButton);
        }
        if (callback != null) {
            callback.openEditorTools();
        }
    }

    /**
     * Posted once immediately and once after 600 ms from onCreateView, so it runs after the child
     * fragments have created their views.
     */
    private void updateOffscreenVisibility() {
        if (pager != null) {
            applyOffscreenTabVisibility(pager.getCurrentItem());
        }
    }

    /**
     * Re-applies panel state for pages 0 to 2 after the fragment is shown again. The background
     * page (3) and the unset value -1 do nothing.
     */
    private void restoreTabPanels() {
        if (currentTab == 0) {
            onTextTabSelected();
        } else if (currentTab == 1) {
            onStickerTabSelected();
        } else if (currentTab == 2) {
            onFrameTabSelected();
        }
    }

    /**
     * Same dispatch as restoreTabPanels, run from onResume.
     */
    private void resumeTabPanels() {
        if (currentTab == 0) {
            onTextTabSelected();
        } else if (currentTab == 1) {
            onStickerTabSelected();
        } else if (currentTab == 2) {
            onFrameTabSelected();
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /**
     * Records the text selection for the text handler to use later. Selecting text marks sticker
     * and frame as not selected and resets the sticker type. Deselecting leaves the other flags
     * alone. If the TextTab field was cleared, it is found again among the child fragments, and
     * its panels are toggled at once when present.
     */
    public void informTextSelectionChanged(boolean textSelected) {
        pendingTextSelected = textSelected;
        if (textSelected) {
            pendingStickerSelected = Boolean.FALSE;
            pendingFrameSelected = Boolean.FALSE;
            pendingStickerType = StickerTab.SHAPE_TYPE_STICKER;
        }
        if (textTab == null && isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof TextTab) {
                    textTab = (TextTab) fragment;
                    break;
                }
            }
        }
        if (textTab != null) {
            textTab.togglePanels(textSelected);
        }
    }

    public boolean isTextTabActive() {
        return currentTab == 0;
    }

    /**
     * The shape type is stored even on deselection. Only a positive selection forces the text and
     * frame flags to FALSE.
     */
    public void informStickerSelectionChanged(boolean stickerSelected, int shapeType) {
        pendingStickerSelected = stickerSelected;
        pendingStickerType = shapeType;
        if (stickerSelected) {
            pendingTextSelected = Boolean.FALSE;
            pendingFrameSelected = Boolean.FALSE;
        }
        if (stickerTab == null && isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof StickerTab) {
                    stickerTab = (StickerTab) fragment;
                    break;
                }
            }
        }
        if (stickerTab != null) {
            stickerTab.togglePanels(stickerSelected, shapeType);
        }
    }

    /**
     * Unlike the text and sticker variants, selecting a frame also closes the text and sticker
     * panels directly, through the cached instances, when they exist.
     */
    public void informFrameSelectionChanged(boolean frameSelected) {
        pendingFrameSelected = frameSelected;
        if (frameSelected) {
            pendingTextSelected = Boolean.FALSE;
            pendingStickerSelected = Boolean.FALSE;
            pendingStickerType = StickerTab.SHAPE_TYPE_STICKER;
            if (textTab != null) {
                textTab.togglePanels(false);
            }
            if (stickerTab != null) {
                stickerTab.togglePanels(false, StickerTab.SHAPE_TYPE_STICKER);
            }
        }
        if (frameTab == null && isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof FrameTab) {
                    frameTab = (FrameTab) fragment;
                    break;
                }
            }
        }
        if (frameTab != null) {
            frameTab.togglePanels(frameSelected);
        }
    }

    public boolean isFrameTabActive() {
        return currentTab == 2;
    }

    public boolean isStickerTabActive() {
        return currentTab == 1;
    }

    /**
     * Priority order: live editor state, then the pending flag, then false. pendingFrameSelected
     * is cleared in every branch once the FrameTab is found, even when the live state was used.
     */
    private void onFrameTabSelected() {
        if (frameTab == null && isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof FrameTab) {
                    frameTab = (FrameTab) fragment;
                    break;
                }
            }
        }
        if (frameTab != null) {
            boolean frameSelected = false;
            if (callback != null && callback.getEditorView() != null) {
                FrameElement selectedFrame = callback.getEditorView().getSelectedFrame();
                frameSelected = selectedFrame != null;
                frameTab.togglePanels(frameSelected);
            } else if (pendingFrameSelected != null) {
                frameTab.togglePanels(pendingFrameSelected);
            } else {
                frameTab.togglePanels(false);
            }
            pendingFrameSelected = null;
        }
    }

    /**
     * Returns early without clearing the pending state when no StickerTab can be found, so a later
     * call can still use it.
     */
    private void onStickerTabSelected() {
        if (stickerTab == null && isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof StickerTab) {
                    stickerTab = (StickerTab) fragment;
                    break;
                }
            }
        }
        if (stickerTab == null) {
            return;
        }

        if (callback != null && callback.getEditorView() != null) {
            EditorElement selected = callback.getEditorView().getSelectedElement();
            // Five element types count as sticker-like. Any other type, for example "text", gives
            // stickerSelected false.
            boolean stickerSelected = selected != null && (selected.type.equals("sticker") ||
                    selected.type.equals("drawing") ||
                    selected.type.equals("bezier") ||
                    selected.type.equals("shape") ||
                    selected.type.equals("arrow"));
            // "sticker" and any type without a case keep SHAPE_TYPE_STICKER. For example, a
            // selected "arrow" gives stickerSelected true and SHAPE_TYPE_ARROW.
            int shapeType = StickerTab.SHAPE_TYPE_STICKER;
            if (selected != null) {
                switch (selected.type) {
                    case "bezier":
                        shapeType = StickerTab.SHAPE_TYPE_BEZIER;
                        break;
                    case "arrow":
                        shapeType = StickerTab.SHAPE_TYPE_ARROW;
                        break;
                    case "shape":
                        shapeType = StickerTab.SHAPE_TYPE_SHAPE;
                        break;
                    case "drawing":
                        shapeType = StickerTab.SHAPE_TYPE_DRAWING;
                        break;
                }
            }
            stickerTab.togglePanels(stickerSelected, shapeType);
        } else if (pendingStickerSelected != null) {
            stickerTab.togglePanels(pendingStickerSelected, pendingStickerType);
        } else {
            stickerTab.togglePanels(false, StickerTab.SHAPE_TYPE_STICKER);
        }
        // Both pending values are reset whichever branch ran, so a stale selection isn't replayed
        // on the next visit.
        pendingStickerSelected = null;
        pendingStickerType = StickerTab.SHAPE_TYPE_STICKER;
    }

    private void onImportTabSelected() {
    }

    private void onEffectsTabSelected() {
    }

    private void onBackgroundTabSelected() {
    }

    /**
     * Same lookup and fallback order as the frame handler. Only an element whose type is exactly
     * "text" opens the text panels.
     */
    private void onTextTabSelected() {
        if (textTab == null && isAdded()) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof TextTab) {
                    textTab = (TextTab) fragment;
                    break;
                }
            }
        }
        if (textTab != null) {
            boolean selected = false;
            if (callback != null && callback.getEditorView() != null) {
                EditorElement selectedElement = callback.getEditorView().getSelectedElement();
                selected = selectedElement != null && "text".equals(selectedElement.type);
                textTab.togglePanels(selected);
            } else if (pendingTextSelected != null) {
                textTab.togglePanels(pendingTextSelected);
            } else {
                textTab.togglePanels(false);
            }
            pendingTextSelected = null;
        }
    }

    /**
     * Shrinks the view to 88% over 80 ms, then resetPressEffect restores full size over 120 ms.
     */
    private void pressEffect(View view) {
        view.animate().scaleX(0.88f).scaleY(0.88f).setDuration(80)
                .withEndAction(() -> resetPressEffect(view))
                .start();
    }

    private static void resetPressEffect(View view) {
        view.animate().scaleX(1f).scaleY(1f).setDuration(120).start();
    }

    /**
     * Any exception from the billing lookup, including requireContext failing when not attached,
     * leaves isPro false, so the badges are shown. Pro users get both badges hidden.
     */
    private void refreshProBadges() {
        boolean isPro = false;
        try {
            isPro = BillingRepository.getInstance(requireContext()).isPro();
        } catch (Exception ignored) {
        }
        if (brandKitProBadge != null) {
            brandKitProBadge.setVisibility(isPro ? View.GONE : View.VISIBLE);
        }
        if (toolsProBadge != null) {
            toolsProBadge.setVisibility(isPro ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * callback is set only when the host is an EditorActivity. Otherwise it stays null and every
     * handler skips its activity calls.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof EditorActivity) {
            callback = (EditorActivity) context;
        }
    }

    /**
     * Badges are refreshed on each resume because pro status can change while the fragment is
     * away. The panel refresh is posted to the view's queue so it runs after onResume returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshProBadges();
        if (isAdded() && getView() != null) {
            getView().post(this::resumeTabPanels);
        }
    }

    /**
     * Runs only when the fragment becomes visible again, and only while it still has a view.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isAdded() && getView() != null) {
            getView().post(this::restoreTabPanels);
        }
    }

    /**
     * Cleared so the handlers stop calling into an activity the fragment is no longer attached to.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    /**
     * Accepts only indices 0 to 3 that differ from the current page. The pager null check comes
     * first, so calls after onDestroyView do nothing instead of touching the cleared tabButtons.
     */
    public void switchToTab(int tabIndex) {
        if (pager != null && tabIndex >= 0 && tabIndex < tabButtons.size() && tabIndex != currentTab) {
            pager.setCurrentItem(tabIndex, false);
        }
    }

    /**
     * Only the text, sticker and background buttons use this listener. indexOf returns -1 for any
     * view not in tabButtons, and that click is ignored.
     */
    @Override
    public void onClick(View v) {
        int tabIndex = tabButtons.indexOf(v);
        if (tabIndex == -1 || tabIndex == currentTab) {
            return;
        }
        pager.setCurrentItem(tabIndex, false);
    }

    /**
     * Compares by reference, so exactly one of the four buttons is marked selected and its label
     * gets selectedColor. A button not in the set leaves all four unselected.
     */
    public void underLineTab(ImageButton activeBtn) {
        boolean textActive = activeBtn == textButton;
        boolean stickerActive = activeBtn == stickerButton;
        boolean frameActive = activeBtn == frameButton;
        boolean bgActive = activeBtn == bgButton;

        textButton.setSelected(textActive);
        stickerButton.setSelected(stickerActive);
        if (frameButton != null) {
            frameButton.setSelected(frameActive);
        }
        bgButton.setSelected(bgActive);

        textLabel.setTextColor(textActive ? selectedColor : unselectedColor);
        stickerLabel.setTextColor(stickerActive ? selectedColor : unselectedColor);
        if (frameLabel != null) {
            frameLabel.setTextColor(frameActive ? selectedColor : unselectedColor);
        }
        bgLabel.setTextColor(bgActive ? selectedColor : unselectedColor);
        if (importLabel != null) {
            importLabel.setTextColor(unselectedColor);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The "currTab" argument picks the starting page and must be 0 to 3, since it indexes
        // tabButtons below.
        int defaultTab = 0;
        if (getArguments() != null) {
            defaultTab = getArguments().getInt("currTab", 0);
        }
        View rootView = inflater.inflate(R.layout.fragment_controls_holder, container, false);
        selectedColor = ContextCompat.getColor(requireContext(), R.color.crop_selected_color);
        unselectedColor = ContextCompat.getColor(requireContext(), R.color.titlecolorbtn);
        pager = (noScrollPager) rootView.findViewById(R.id.viewpager);
        tabFragments = getFragments();
        pageAdapter = new TabsAdapter(getChildFragmentManager(), tabFragments);
        pager.setAdapter(pageAdapter);
        // Keeps one page on each side of the current page alive in the pager.
        pager.setOffscreenPageLimit(1);
        // This runs before the page listeners are attached, so no onPageSelected fires for the
        // first page. That is why underLineTab and currentTab are set by hand at the end.
        pager.setCurrentItem(defaultTab, false);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                applyOffscreenTabVisibility(position);
            }
        });
        // The immediate pass may find child views not yet created, so the delayed pass at 600 ms
        // catches them.
        pager.post(offscreenVisibilityPass);
        pager.postDelayed(offscreenVisibilityPass, 600);
        // Views must be found before initTabsLogic attaches listeners and before underLineTab
        // reads the buttons and labels.
        initializeViews(rootView);
        initTabsLogic();
        underLineTab(tabButtons.get(defaultTab));
        currentTab = defaultTab;
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pager != null) {
            pager.removeCallbacks(offscreenVisibilityPass);
            pager.clearOnPageChangeListeners();
        }
        textTab = null;
        stickerTab = null;
        frameTab = null;
        bgTab = null;
        pager = null;
        pageAdapter = null;
        tabButtons = null;
        textButton = null;
        stickerButton = null;
        bgButton = null;
        frameButton = null;
        importButton = null;
        textLabel = null;
        stickerLabel = null;
        bgLabel = null;
        frameLabel = null;
        importLabel = null;
        textTabLayout = null;
        stickerTabLayout = null;
        bgTabLayout = null;
        frameTabLayout = null;
        shapeTabLayout = null;
    }

}
