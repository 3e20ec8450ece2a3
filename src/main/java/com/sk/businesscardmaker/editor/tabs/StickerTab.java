/*
 * Fragment for the sticker tab that shows an unselected panel or a selected panel, and inside them
 * one of several sub-layouts chosen by a shape type code from 1 to 6. Option widgets and four
 * quick-action buttons all forward taps to the editor activity as sticker actions. The selected
 * flag and the shape type are kept in fields, saved to and restored from the instance-state
 * bundle, and on a fresh start derived from the type string of the editor view's selected element.
 * togglePanels applies both values to the views and records them even when no view exists.
 */
package com.sk.businesscardmaker.editor.tabs;

import com.sk.businesscardmaker.R;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.editor.EditorActivity;

import handlers.NextClickListener;

import element.EditorElement;


public class StickerTab extends Fragment {

    private static final String TAG = "StickerTab";
    private static final String STATE_IS_SELECTED = "is_sticker_selected";
    private static final String STATE_STICKER_TYPE = "sticker_type";

    /**
     * Shape type codes compared by togglePanels and saved in the bundle; GALLERY is never chosen
     * by onCreateView, but togglePanels treats it like STICKER.
     */
    public static int SHAPE_TYPE_STICKER = 1;
    public static int SHAPE_TYPE_GALLERY = 2;
    public static int SHAPE_TYPE_DRAWING = 3;
    public static int SHAPE_TYPE_BEZIER = 4;
    public static int SHAPE_TYPE_SHAPE = 5;
    public static int SHAPE_TYPE_ARROW = 6;

    private View rootView;
    private boolean isStickerCurrentlySelected = false;
    private int currentStickerType = SHAPE_TYPE_STICKER;

    /**
     * Walks the tree depth first, giving each option_ui a listener that sends its actionDo to the
     * activity with the STICKER component type and no references; nested groups are descended
     * into, other views are skipped, and a null group is ignored.
     */
    public void addClickListenersTo(ViewGroup subNav) {
        if (subNav == null) return;

        for (int i = 0; i < subNav.getChildCount(); i++) {
            View child = subNav.getChildAt(i);
            if (child instanceof option_ui) {
                option_ui optionWidget = (option_ui) child;
                optionWidget.setActionEvent(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditorActivity activity = (EditorActivity) getActivity();
                        if (activity != null) {
                            activity.doActionFor(optionWidget.actionDo, EditorActivity.ComponentType.STICKER, null);
                        }
                    }
                });
            } else if (child instanceof ViewGroup) {
                addClickListenersTo((ViewGroup) child);
            }
        }
    }

    /**
     * Returns null in every case, so callers receive no region from this tab.
     */
    @Nullable
    public Rect getTextStylesButtonRegion() {
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isStickerCurrentlySelected = savedInstanceState.getBoolean(STATE_IS_SELECTED, false);
            currentStickerType = savedInstanceState.getInt(STATE_STICKER_TYPE, SHAPE_TYPE_STICKER);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sticker_tab, container, false);

        ViewGroup unselectedLayout = rootView.findViewById(R.id.shape_unselected);
        ViewGroup selectedLayout = rootView.findViewById(R.id.sticker_selected);

        addClickListenersTo(unselectedLayout);
        addClickListenersTo(selectedLayout);

        // Needs rootView to be set, so it must run after the inflate above.
        setupQuickActionButtons();

        // Restored state takes precedence; otherwise defaults are set first, so a missing
        // activity, editor view or selection leaves the tab unselected with the sticker type.
        if (savedInstanceState != null) {
            isStickerCurrentlySelected = savedInstanceState.getBoolean(STATE_IS_SELECTED, false);
            currentStickerType = savedInstanceState.getInt(STATE_STICKER_TYPE, SHAPE_TYPE_STICKER);
        } else {
            isStickerCurrentlySelected = false;
            currentStickerType = SHAPE_TYPE_STICKER;

            EditorActivity activity = (EditorActivity) getActivity();
            if (activity != null && activity.getEditorView() != null) {
                EditorElement selectedElement = activity.getEditorView().getSelectedElement();

                if (selectedElement != null) {
                    // For example a selected element of type "arrow" gives selected=true and type
                    // 6, and togglePanels then shows only the arrow edit layout; an unknown type
                    // string resets to unselected.
                    switch (selectedElement.type) {
                        case "bezier":
                            isStickerCurrentlySelected = true;
                            currentStickerType = SHAPE_TYPE_BEZIER;
                            break;
                        case "shape":
                            isStickerCurrentlySelected = true;
                            currentStickerType = SHAPE_TYPE_SHAPE;
                            break;
                        case "arrow":
                            isStickerCurrentlySelected = true;
                            currentStickerType = SHAPE_TYPE_ARROW;
                            break;
                        case "sticker":
                            isStickerCurrentlySelected = true;
                            currentStickerType = SHAPE_TYPE_STICKER;
                            break;
                        case "drawing":
                            isStickerCurrentlySelected = true;
                            currentStickerType = SHAPE_TYPE_DRAWING;
                            break;
                        default:
                            isStickerCurrentlySelected = false;
                            currentStickerType = SHAPE_TYPE_STICKER;
                            break;
                    }
                }
            }
        }

        togglePanels(isStickerCurrentlySelected, currentStickerType);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_SELECTED, isStickerCurrentlySelected);
        outState.putInt(STATE_STICKER_TYPE, currentStickerType);
    }

    /**
     * Each sub-layout is shown for exactly one type, except reselect, which shows for GALLERY or
     * STICKER; type 3 (drawing) shows none of the four. The selected flag then picks between the
     * two outer panels regardless of the type.
     */
    public void togglePanels(boolean isSelected, int type) {
        this.isStickerCurrentlySelected = isSelected;
        this.currentStickerType = type;

        // The fields are written before this check so onSaveInstanceState keeps the latest state
        // even when there is no view.
        if (rootView == null) return;

        View unselectedLayout = rootView.findViewById(R.id.shape_unselected);
        View selectedLayout = rootView.findViewById(R.id.sticker_selected);
        View reselectLayout = rootView.findViewById(R.id.ui_shape_reselect);
        View bezierEditLayout = rootView.findViewById(R.id.ui_shape_edit_bezier);
        View shapeEditLayout = rootView.findViewById(R.id.ui_shape_edit_shape);
        View arrowEditLayout = rootView.findViewById(R.id.ui_shape_edit_arrow);

        if (reselectLayout != null) {
            reselectLayout.setVisibility((type == SHAPE_TYPE_GALLERY || type == SHAPE_TYPE_STICKER) ? View.VISIBLE : View.GONE);
        }
        if (bezierEditLayout != null) {
            bezierEditLayout.setVisibility(type == SHAPE_TYPE_BEZIER ? View.VISIBLE : View.GONE);
        }
        if (shapeEditLayout != null) {
            shapeEditLayout.setVisibility(type == SHAPE_TYPE_SHAPE ? View.VISIBLE : View.GONE);
        }
        if (arrowEditLayout != null) {
            arrowEditLayout.setVisibility(type == SHAPE_TYPE_ARROW ? View.VISIBLE : View.GONE);
        }

        if (unselectedLayout != null) {
            unselectedLayout.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        }
        if (selectedLayout != null) {
            selectedLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Binds the delete, copy, front and back buttons to action codes 0, 14, 26 and 44; a button
     * missing from the layout is skipped.
     */
    private void setupQuickActionButtons() {
        if (rootView == null) return;
        bindQuickAction(R.id.btn_quick_delete, 0);
        bindQuickAction(R.id.btn_quick_copy, 14);
        bindQuickAction(R.id.btn_quick_front, 26);
        bindQuickAction(R.id.btn_quick_back, 44);
    }

    /**
     * Uses rootView without a null check, relying on setupQuickActionButtons having checked it.
     */
    private void bindQuickAction(int viewId, int actionId) {
        View btn = rootView.findViewById(viewId);
        if (btn != null) {
            btn.setOnClickListener(new NextClickListener(this, actionId, 1));
        }
    }

    // Entry point used by the quick action click listener.
    public static void dispatchQuickAction(StickerTab tab, int actionId, View view) {
        tab.handleQuickAction(actionId, view);
    }

    /**
     * Sends the code to the activity as a STICKER action with no references; nothing happens if
     * the fragment is detached.
     */
    private void handleQuickAction(int actionId, View view) {
        EditorActivity activity = (EditorActivity) getActivity();
        if (activity != null) {
            activity.doActionFor(actionId, EditorActivity.ComponentType.STICKER, null);
        }
    }
}
