/*
 * Shows one of two text option panels and wires every option_ui in both to
 * EditorActivity.doActionFor with ComponentType.TEXT. Both panels are inflated and wired once in
 * onCreateView, and togglePanels only swaps their visibility. The selected flag comes from saved
 * state when the view is restored. Otherwise it comes from whether the editor currently has a
 * selected text, and onSaveInstanceState writes it back.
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

/**
 * Text options tab: "Add Text" while no text is selected, the text options while one is.
 */
public class TextTab extends Fragment {

    private static final String STATE_IS_SELECTED = "is_text_selected";

    private View rootView;
    private boolean isTextCurrentlySelected = false;

    public void addClickListenersTo(ViewGroup subNav) {
        if (subNav == null) return;
        for (int i = 0; i < subNav.getChildCount(); i++) {
            View child = subNav.getChildAt(i);
            // As in the background tab, option_ui is matched before ViewGroup because it is a
            // ViewGroup too.
            if (child instanceof option_ui) {
                option_ui optionWidget = (option_ui) child;
                optionWidget.setActionEvent(v -> {
                    EditorActivity activity = (EditorActivity) getActivity();
                    if (activity != null) {
                        activity.doActionFor(optionWidget.actionDo, EditorActivity.ComponentType.TEXT, null);
                    }
                });
            } else if (child instanceof ViewGroup) {
                addClickListenersTo((ViewGroup) child);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text_tab, container, false);
        addClickListenersTo(rootView.findViewById(R.id.text_unselected));
        addClickListenersTo(rootView.findViewById(R.id.text_selected));
        if (savedInstanceState != null) {
            isTextCurrentlySelected = savedInstanceState.getBoolean(STATE_IS_SELECTED, false);
        } else {
            EditorActivity activity = (EditorActivity) getActivity();
            // This is false when the activity is detached, or when the editor view or its selected
            // text is missing. In those cases the unselected panel is shown.
            isTextCurrentlySelected = activity != null && activity.getEditorView() != null
                    && activity.getEditorView().getSelectedText() != null;
        }
        togglePanels(isTextCurrentlySelected);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference lets togglePanels run between onDestroyView and the next
        // onCreateView without touching a discarded view.
        rootView = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(STATE_IS_SELECTED, isTextCurrentlySelected);
    }

    public void togglePanels(boolean isSelected) {
        // The flag is stored before the null check. A call made while no view exists is therefore
        // still saved by onSaveInstanceState.
        this.isTextCurrentlySelected = isSelected;
        if (rootView == null) return;
        View unselectedLayout = rootView.findViewById(R.id.text_unselected);
        View selectedLayout = rootView.findViewById(R.id.text_selected);
        if (unselectedLayout != null) unselectedLayout.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        if (selectedLayout != null) selectedLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }
}
