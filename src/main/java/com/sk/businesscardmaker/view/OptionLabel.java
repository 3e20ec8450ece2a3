package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;


/**
 * Row of a label that fills the remaining width, followed by a value and a unit aligned right.
 */
public class OptionLabel extends LinearLayout {
    public TextView displayText;
    public TextView valueView;
    public TextView unitView;

    public OptionLabel(Context context) {
        super(context);
        setupViews(context);
    }

    /**
     * Initialize all sub-views and add them to the layout.
     */
    public final void setupViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 8dp converted to pixels. Example: density 2.0 gives 16px top and bottom.
        int paddingTop = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        int paddingRight = 0;
        int paddingBottom = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        int paddingLeft = 0;
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // 1. Display Text View
        displayText = new TextView(context);
        displayText.setTextColor(ContextCompat.getColor(context, R.color.fm_text_secondary));
        displayText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        displayText.setTypeface(ResourcesCompat.getFont(context, R.font.nunito_regular_400));
        displayText.setText("");

        // Use weight=1 to allow displayText to expand and push the others to the right.
        LinearLayout.LayoutParams displayParams = new LinearLayout.LayoutParams(
                0,
                LayoutParams.WRAP_CONTENT,
                1.0f
        );
        displayText.setLayoutParams(displayParams);

        // 2. Value View (e.g., "0")
        valueView = new TextView(context);
        valueView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        valueView.setTypeface(ResourcesCompat.getFont(context, R.font.nunito_semi_bold_600));
        valueView.setText("0");
        valueView.setGravity(Gravity.END);

        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        valueView.setLayoutParams(valueParams);

        // 3. Unit View (e.g., "px")
        unitView = new TextView(context);
        unitView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        unitView.setTypeface(ResourcesCompat.getFont(context, R.font.nunito_semi_bold_600));
        unitView.setText("");
        // 2dp gap between the value and its unit.
        int unitPaddingLeft = (int) (2 * getContext().getResources().getDisplayMetrics().density);
        unitView.setPadding(unitPaddingLeft, 0, 0, 0);

        LinearLayout.LayoutParams unitParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        unitView.setLayoutParams(unitParams);

        // --- Add Sub-Views ---
        addView(displayText);
        // The addView order fixes the left-to-right order: label, value, unit.
        addView(valueView);
        addView(unitView);
    }

    /**
     * Shows or hides the value and unit, and sets the unit symbol for the given unit type.
     *
     * @param unitType 1 for degrees, 2 for percent, 5 for pixels; any other value shows no unit
     * @param show     true to show the unit and value, false to hide them
     */
    public final void updateUnit(int unitType, boolean show) {
        // GONE removes the views from layout, so the label takes the full width.
        int visibility = show ? VISIBLE : GONE;
        // The value and unit are shown or hidden together
        valueView.setVisibility(visibility);
        unitView.setVisibility(visibility);

        // Any other unitType shows an empty unit, while the value stays visible if show is true.
        String unit = "";
        if (unitType == 1) {
            unit = "°";
        } else if (unitType == 2) {
            unit = "%";
        } else if (unitType == 5) {
            unit = "px";
        }
        unitView.setText(unit);
    }

    /**
     * Sets the main descriptive text for the control.
     *
     * @param text The text to display.
     */
    public void setDisplayText(String text) {
        displayText.setText(text);
    }

    /**
     * Sets the integer value displayed.
     *
     * @param value The value to display.
     */
    public void setValue(int value) {
        valueView.setText(String.valueOf(value));
    }

    public OptionLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }

    public OptionLabel(Context context, String name, boolean hasUnit, int value, int unitType) {
        super(context);
        // setupViews must run before the setters, since they use the views it creates. hasUnit
        // also controls whether the value is visible.
        setupViews(context);
        setDisplayText(name);
        setValue(value);
        updateUnit(unitType, hasUnit);
    }
}
