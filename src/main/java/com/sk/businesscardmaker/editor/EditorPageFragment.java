/*
 * Hosts one page of a multi-page editor. newInstance stores the page id in the arguments, and
 * onCreate reads it back. onViewCreated turns off state saving across the whole view tree and
 * keeps references to the zoom layout, working area, background holder and editor view. It then
 * gives those views fresh generated IDs and hands the fragment and its page id to the activity
 * when the activity implements ActivityCallback. Several pages inflate the same layout, and the
 * fresh IDs and disabled state saving keep their views from sharing IDs or restored state.
 */
package com.sk.businesscardmaker.editor;

import com.sk.businesscardmaker.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;
import com.sk.businesscardmaker.view.BackgroundImageHolder;
import com.sk.businesscardmaker.view.ZoomLayout;

/**
 * Fragment holding a single editor page with its own LogoEditorView and
 * background holder.
 */
public class EditorPageFragment extends Fragment {

    private static final String ARG_PAGE_ID = "page_id";

    // Page identifier passed in through the arguments; 0 when absent.
    public long pageId = 0L;

    // Views of this page.
    public LogoEditorView logoEditorView;
    public FrameLayout workingArea;
    public com.sk.businesscardmaker.view.ZoomLayout zoomLayout;
    public com.sk.businesscardmaker.view.BackgroundImageHolder bgHolder;

    public static EditorPageFragment newInstance(long pageId) {
        EditorPageFragment fragment = new EditorPageFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_PAGE_ID, pageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, pageId stays 0.
        if (getArguments() != null) {
            pageId = getArguments().getLong(ARG_PAGE_ID, 0);
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_editor_page, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Disable state saving so pages with identical layouts don't collide on view IDs
        disableSaveState(view);

        // These lookups must come before the IDs are replaced below, because lookups by the layout
        // IDs no longer match afterwards; the fields keep the references.
        zoomLayout = view.findViewById(R.id.zoom_widget);
        workingArea = view.findViewById(R.id.workingArea);
        bgHolder = view.findViewById(R.id.bg_holder);
        logoEditorView = view.findViewById(R.id.logoEditorView);
        View bgComposite = view.findViewById(R.id.bg_composite);
        // Give this page's views unique IDs
        if (zoomLayout != null) zoomLayout.setId(View.generateViewId());
        if (workingArea != null) workingArea.setId(View.generateViewId());
        if (bgComposite != null) bgComposite.setId(View.generateViewId());
        if (bgHolder != null) bgHolder.setId(View.generateViewId());
        if (logoEditorView != null) logoEditorView.setId(View.generateViewId());
        // The callback fires only after the fields are set, so the activity can use them right
        // away; a host activity that is not an ActivityCallback gets no notification.
        if (getActivity() instanceof ActivityCallback) {
            ((ActivityCallback) getActivity()).onPageFragmentReady(this, pageId);
        }
    }

    /**
     * Recursively disable view state saving to prevent ID collisions.
     */
    public static void disableSaveState(View view) {
        // setSaveFromParentEnabled(false) also stops the parent from saving or restoring this view
        // when it dispatches state to its children.
        view.setSaveEnabled(false);
        view.setSaveFromParentEnabled(false);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                disableSaveState(group.getChildAt(i));
            }
        }
    }

}
