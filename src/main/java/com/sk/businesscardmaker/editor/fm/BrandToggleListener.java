package com.sk.businesscardmaker.editor.fm;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import androidx.appcompat.widget.SwitchCompat;

import com.sk.businesscardmaker.ui.preview.TemplatePreviewActivity;

/** The preview's "apply my brand" switch: the draft is made again with or without the brand. */
public class BrandToggleListener implements OnCheckedChangeListener {
    public final int type;
    public final TemplatePreviewActivity activity;
    public final SwitchCompat toggle;

    public BrandToggleListener(int type, TemplatePreviewActivity activity, SwitchCompat toggle) {
        this.type = type;
        this.activity = activity;
        this.toggle = toggle;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // The controller is read now: it does not exist yet when the listener is set.
        if (type != 1 || activity.controller == null) return;
        activity.controller.applyBrand = isChecked;
        activity.loadTemplate();
    }
}
