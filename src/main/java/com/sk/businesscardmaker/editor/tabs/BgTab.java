/*
 * Wires the background tab's option buttons to the editor. onCreateView inflates the tab, finds
 * the bg_options container and hands it to addClickListenersTo, which walks it for option_ui
 * widgets. On a click, the widget's actionDo code is read and forwarded to the hosting
 * EditorActivity.doActionFor with ComponentType.NONE and no extra argument.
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

/** Background options tab: background colour or image and canvas size. */
public class BgTab extends Fragment {

    /**
     * The walk is depth-first. option_ui is tested before ViewGroup because it is itself a
     * LinearLayout. Without that order its own label would be searched and the option would never
     * get a listener.
     */
    public void addClickListenersTo(ViewGroup subNav) {
        if (subNav == null) return;
        for (int i = 0; i < subNav.getChildCount(); i++) {
            View child = subNav.getChildAt(i);
            if (child instanceof option_ui) {
                option_ui optionWidget = (option_ui) child;
                // Background options act on the canvas, not on a selected element
                optionWidget.setActionEvent(v -> {
                    EditorActivity activity = (EditorActivity) getActivity();
                    if (activity != null) {
                        activity.doActionFor(optionWidget.actionDo, EditorActivity.ComponentType.NONE, null);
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
        View rootView = inflater.inflate(R.layout.fragment_bg_tab, container, false);
        addClickListenersTo(rootView.findViewById(R.id.bg_options));
        return rootView;
    }
}
