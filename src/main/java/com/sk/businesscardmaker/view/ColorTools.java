package com.sk.businesscardmaker.view;

import android.content.Context;
import android.widget.LinearLayout;

/** A row of colour tools; it tells its listener when a colour is clicked or chosen. */
public class ColorTools extends LinearLayout {

    public interface ColorToolsChangeListener {
        void changed_clicked(ColorTools tools);

        void wheel_start(ColorTools tools);

        void wheel_changed(ColorTools tools, int color);
    }

    public ColorToolsChangeListener colorChangeListener;

    public ColorTools(Context context) {
        super(context);
    }

    public void setListener(ColorToolsChangeListener colorChangeListener) {
        this.colorChangeListener = colorChangeListener;
    }
}
