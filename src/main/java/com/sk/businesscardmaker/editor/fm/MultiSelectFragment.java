/*
 * Shows the multi-select toolbar, passes taps on its done, select-all, duplicate, merge and delete
 * buttons to a MultiSelectCallback, and displays the selection count. The host supplies the
 * callback through setCallback, and taps made before that do nothing. updateCount refreshes the
 * label and enables or dims buttons, but only once the fragment is added and its view exists, so
 * onViewCreated calls it with zero after finding the views.
 */
package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;


/**
 * MultiSelectFragment - toolbar for multi-select mode.
 */
public class MultiSelectFragment extends Fragment {

    public static final String TAG = "MultiSelectFragment";

    /**
     * Set by the host through setCallback; while it is null, every button tap is dropped.
     */
    private MultiSelectCallback callback;

    private TextView tvCount;
    private LinearLayout btnDone;
    private LinearLayout btnSelectAll;
    private LinearLayout btnDuplicate;
    private LinearLayout btnMerge;
    private LinearLayout btnDelete;

    public static MultiSelectFragment newInstance() {
        return new MultiSelectFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_multi_select, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        btnDone = (LinearLayout) view.findViewById(R.id.btnMultiDone);
        tvCount = (TextView) view.findViewById(R.id.tvMultiSelectCount);
        btnSelectAll = (LinearLayout) view.findViewById(R.id.btnMultiSelectAll);
        btnDuplicate = (LinearLayout) view.findViewById(R.id.btnMultiDuplicate);
        btnMerge = (LinearLayout) view.findViewById(R.id.btnMultiMerge);
        btnDelete = (LinearLayout) view.findViewById(R.id.btnMultiDelete);

        // Each listener reads callback at tap time, so a callback set after the view is created
        // still receives taps.
        if (btnDone != null) btnDone.setOnClickListener(v -> {
            if (callback != null) callback.onDone();
        });

        if (btnSelectAll != null) btnSelectAll.setOnClickListener(v -> {
            if (callback != null) callback.onSelectAll();
        });
        if (btnDuplicate != null) btnDuplicate.setOnClickListener(v -> {
            if (callback != null) callback.onDuplicate();
        });
        if (btnMerge != null) btnMerge.setOnClickListener(v -> {
            if (callback != null) callback.onMerge();
        });
        if (btnDelete != null) btnDelete.setOnClickListener(v -> {
            if (callback != null) callback.onDelete();
        });

        // Initial count
        updateCount(0);
    }

    public void setCallback(@NonNull MultiSelectCallback callback) {
        this.callback = callback;
    }

    public void updateCount(int count) {
        // Calls made before the view exists or after the fragment is detached are ignored, and
        // that count is not shown until the next call.
        if (!isAdded() || getView() == null) return;
        if (tvCount != null) {
            tvCount.setText(count + " selected");
        }

        // Dim buttons that need a larger selection
        setButtonEnabled(btnDelete, count > 0);
        setButtonEnabled(btnDuplicate, count > 0);
        // Merge needs at least two items, so a count of 1 enables delete and duplicate but leaves
        // merge dimmed.
        setButtonEnabled(btnMerge, count >= 2);
    }

    private void setButtonEnabled(@Nullable LinearLayout btn, boolean enabled) {
        if (btn == null) return;
        btn.setEnabled(enabled);
        // Only the children are faded, not the LinearLayout itself, so a disabled button's
        // contents show at 0.38 alpha.
        float alpha = enabled ? 1.0f : 0.38f;
        // Dim all child views
        for (int i = 0; i < btn.getChildCount(); i++) {
            btn.getChildAt(i).setAlpha(alpha);
        }
    }
}
