/*
 * Builds a section heading by inflating section_title_ui into this layout and giving its
 * section_name text the title, the white_color_80 colour and a semibold font; both constructors
 * call setTitle once.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;


public class SectionTitle extends LinearLayout {

    public final void setTitle(String title) {
        // Inflation must come first, because section_name only exists after the layout is added to
        // this view.
        View.inflate(getContext(), R.layout.section_title_ui, this);

        TextView textView = findViewById(R.id.section_name);
        textView.setText(title);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.white_color_80));
        Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.nunito_semi_bold_600);
        textView.setTypeface(typeface);

    }

    public SectionTitle(Context context, String title) {
        super(context);
        setTitle(title);
    }

    public SectionTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The title stays empty when there are no attributes, and getString returns null when
        // titleName is not set.
        String title = "";
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SectionTitle);
            title = array.getString(R.styleable.SectionTitle_titleName);
            array.recycle();
        }
        setTitle(title);
    }
}
