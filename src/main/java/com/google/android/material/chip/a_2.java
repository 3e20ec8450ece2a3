package com.google.android.material.chip;

import android.widget.CompoundButton;

import com.sk.businesscardmaker.view.TextureSelector;

/**
 * The app's own check listener, under the name the code gives it (not a Material class).
 * 4: TextureSelector's "maintain ratio" toggle is reported to its listener.
 */
public class a_2 implements CompoundButton.OnCheckedChangeListener {
    private final Object owner;
    private final int index;

    public a_2(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (index) {
            case 4: {
                TextureSelector selector = (TextureSelector) owner;
                if (selector.listener != null) selector.listener.onMaintainAspectChanged(isChecked);
                break;
            }
        }
    }
}
