/*
 * A vertical, centred, clickable LinearLayout holding one white label. Its action code and label
 * text come only from XML attributes. The tabs attach the click behaviour later through
 * setActionEvent.
 */
package com.sk.businesscardmaker.editor.tabs;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sk.businesscardmaker.R;

/**
 * One option button of a tab. It carries the editor action code (app:actionDo) that the tab hands
 * to EditorActivity.doActionFor, and shows its label (app:optionLabel).
 */
public class option_ui extends LinearLayout {
    /**
     * This stays 0 when the widget is built from code, where attrs is null, or when the attribute
     * is absent.
     */
    public int actionDo;
    public final TextView label;

    public option_ui(Context context) {
        this(context, null);
    }

    public option_ui(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setClickable(true);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(0xFFFFFFFF);
        // setTextSize with one argument takes scaled pixels, so the label is 12sp.
        label.setTextSize(12);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.option_ui);
            actionDo = a.getInt(R.styleable.option_ui_actionDo, 0);
            label.setText(a.getString(R.styleable.option_ui_optionLabel));
            a.recycle();
        }
    }

    /**
     * A view keeps a single click listener, so calling this again replaces the earlier one.
     */
    public void setActionEvent(View.OnClickListener listener) {
        setOnClickListener(listener);
    }
}
