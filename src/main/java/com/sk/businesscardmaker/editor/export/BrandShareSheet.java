/*
 * Shows a progress dialog while a print file is being made and later hands that file's path to
 * whoever asked for it. stage shows a dialog that can't be cancelled and stores the consumer on
 * the fragment. deliver later finds the same fragment by its tag, closes it and passes the path,
 * or null on failure, to that consumer. stage has to come first; if there is no sheet, deliver
 * does nothing.
 */
package com.sk.businesscardmaker.editor.export;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

/**
 * "Creating PDF" while a print file is made (stage), then hands its path on and closes (deliver).
 * A null file means it failed; the consumer hears null.
 */
public class BrandShareSheet extends DialogFragment {
    private static final String TAG = "BrandShareSheet";

    private Consumer<String> onPath;

    public static void stage(FragmentManager fm, Consumer<String> onPath) {
        // Once the host's state is saved, no sheet is shown, so a later deliver finds nothing and
        // the consumer is never called.
        if (fm.isStateSaved()) return;
        BrandShareSheet sheet = new BrandShareSheet();
        sheet.onPath = onPath;
        sheet.setCancelable(false);
        // The consumer is kept only in this field and not in the arguments, so the instance is
        // retained across configuration changes to keep it.
        sheet.setRetainInstance(true);
        sheet.show(fm, TAG);
    }

    public static void deliver(FragmentManager fm, @Nullable File pdf) {
        BrandShareSheet sheet = (BrandShareSheet) fm.findFragmentByTag(TAG);
        if (sheet == null) return;
        Consumer<String> consumer = sheet.onPath;
        // The consumer is read before dismissing. Allowing state loss lets delivery finish even
        // after the host's state was saved.
        sheet.dismissAllowingStateLoss();
        if (consumer != null) consumer.accept(pdf != null ? pdf.getAbsolutePath() : null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(24 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(requireContext()));
        TextView text = new TextView(requireContext());
        text.setText("Creating PDF");
        text.setPadding(pad / 2, 0, 0, 0);
        layout.addView(text);
        dialog.setContentView(layout);
        return dialog;
    }
}
