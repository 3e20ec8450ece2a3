/*
 * Fragment for the frame tab that shows one of two option panels, one for when no frame is
 * selected and one for when a frame is, and forwards option taps to the editor activity as frame
 * actions. Whether a frame is selected is kept in a single flag that survives recreation through
 * the saved-state bundle, and on a fresh start it is read from the editor view's selected frame.
 * togglePanels may be called at any time, since it records the flag even when there is no view
 * yet.
 */
package com.sk.businesscardmaker.editor.tabs;

import com.sk.businesscardmaker.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.editor.EditorActivity;

import actions.ItemActionListener;


public class FrameTab extends Fragment {

    private static final String STATE_IS_SELECTED = "is_frame_selected";
    private static final String TAG = "FrameTab";

    private View rootView;
    private boolean isFrameCurrentlySelected = false;

    // Entry point used by the option click listener.
    public static void dispatchOptionClick(FrameTab tab, option_ui optionWidget, View view) {
        tab.handleOptionClick(optionWidget, view);
    }

    /**
     * Walks the view tree depth first: an option_ui is wired directly and not searched further,
     * any other ViewGroup is descended into, other views are skipped, and a null group is ignored.
     */
    public void addClickListenersTo(ViewGroup subNav) {
        if (subNav == null) return;

        for (int i = 0; i < subNav.getChildCount(); i++) {
            View child = subNav.getChildAt(i);
            if (child instanceof option_ui) {
                option_ui optionWidget = (option_ui) child;
                optionWidget.setActionEvent(new ItemActionListener(5, this, optionWidget));
            } else if (child instanceof ViewGroup) {
                addClickListenersTo((ViewGroup) child);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            isFrameCurrentlySelected = savedInstanceState.getBoolean(STATE_IS_SELECTED, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frame_tab, container, false);

        ViewGroup unselectedLayout = rootView.findViewById(R.id.frame_unselected);
        ViewGroup selectedLayout = rootView.findViewById(R.id.frame_selected);

        addClickListenersTo(unselectedLayout);
        addClickListenersTo(selectedLayout);

        // The bundle wins over the live editor state; without one, the tab is in selected mode
        // only when the activity, its editor view and a selected frame are all present.
        if (savedInstanceState != null) {
            isFrameCurrentlySelected = savedInstanceState.getBoolean(STATE_IS_SELECTED, false);
        } else {
            EditorActivity activity = (EditorActivity) getActivity();
            isFrameCurrentlySelected = (activity != null && activity.getEditorView() != null
                    && activity.getEditorView().getSelectedFrame() != null);
        }

        togglePanels(isFrameCurrentlySelected);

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
        outState.putBoolean(STATE_IS_SELECTED, isFrameCurrentlySelected);
    }

    /**
     * Shows exactly one of the two panels: true hides the unselected layout and shows the selected
     * one, false does the reverse. The flag is stored before the view check so onSaveInstanceState
     * keeps it after the view is destroyed.
     */
    public void togglePanels(boolean isSelected) {
        this.isFrameCurrentlySelected = isSelected;
        if (rootView == null) return;

        View unselectedLayout = rootView.findViewById(R.id.frame_unselected);
        View selectedLayout = rootView.findViewById(R.id.frame_selected);

        if (unselectedLayout != null) {
            unselectedLayout.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        }
        if (selectedLayout != null) {
            selectedLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    private void handleOptionClick(option_ui optionWidget, View view) {
        EditorActivity activity = (EditorActivity) getActivity();
        if (activity != null) {
            activity.doActionFor(optionWidget.actionDo, EditorActivity.ComponentType.FRAME, null);
        }
    }
}
