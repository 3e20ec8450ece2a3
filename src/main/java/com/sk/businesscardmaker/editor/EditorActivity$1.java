package com.sk.businesscardmaker.editor;

import com.sk.businesscardmaker.R;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;


/**
 * FragmentManager callback that prepares created fragment views and attaches the pages bar
 * to fragments that provide a slot for it.
 */
class EditorActivity$1 extends FragmentManager.FragmentLifecycleCallbacks {
    final EditorActivity activity;

    public EditorActivity$1(EditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f,
                                      @NonNull View v, @Nullable Bundle savedInstanceState) {
        EditorActivity.setupFragmentView(activity, v);

        if (EditorActivity.getPagesBar(activity) != null && v.findViewById(R.id.landPagesBarSlot) != null) {
            // Posted so that attaching runs after this callback returns and the fragment view is
            // in place. It is skipped unless a pages bar already exists and this view contains the
            // landscape slot.
            v.post(() -> EditorActivity.attachPagesBar(activity));
        }
    }
}
