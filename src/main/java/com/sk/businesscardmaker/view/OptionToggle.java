/*
 * A row with a Material switch and a text label, inflated from the option_toggle layout, that
 * exposes the switch state and listener. The initial state is set before the listener is attached.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;


public class OptionToggle extends LinearLayout {

    public final @NonNull SwitchMaterial toggleSwitch;
    public final @NonNull TextView toggleLabel;

    public OptionToggle(
            Context context, boolean state,
            @Nullable CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        super(context);
        // The layout is inflated into this view, so the switch and label are found among its
        // children.
        inflate(getContext(), R.layout.option_toggle, this);
        toggleSwitch = findViewById(R.id.toggle_handle);
        toggleLabel = findViewById(R.id.toggle_action_label);
        toggleLabel.setTypeface(ResourcesCompat.getFont(getContext(), R.font.nunito_regular_400));
        toggleLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.fm_text_secondary));
        // Setting the state before attaching the listener keeps the initial value from being
        // reported as a change.
        toggleSwitch.setChecked(state);
        // With a null listener, none is attached and the switch keeps having none.
        if (onCheckedChangeListener != null)
            toggleSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public final void setChecked(boolean check) {
        // Fires the attached listener only if the checked state actually changes.
        toggleSwitch.setChecked(check);
    }

    public boolean getState() {
        return toggleSwitch.isChecked();
    }

    public void setOnCheckedChange(CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
        // Replaces any listener given to the constructor; passing null removes it.
        toggleSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    public void setToggleLabel(String text) {
        toggleLabel.setText(text);
    }

}
