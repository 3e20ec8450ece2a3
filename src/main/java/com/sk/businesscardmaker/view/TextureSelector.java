/*
 * Presents a texture picker. A name label and select and delete buttons come from an inflated
 * layout, and an options panel is built in code below them, holding a maintain-ratio toggle, a
 * scale label and a 1-to-17 scale slider. Clicks on the three views and slider changes go to
 * handler objects given this selector and an int code. The texture field drives what is shown:
 * without a valid texture the label reads as empty, and the delete button, its separator and the
 * options panel are removed from layout. updateState, setScale and setMaintainAspect push values
 * into the widgets with the listener field cleared meanwhile.
 */
package com.sk.businesscardmaker.view;

import com.sk.businesscardmaker.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import media.ImageSource;

import n5.ItemClickHandler;

import pe.TextureClickListener;
import listeners.TextureSelectorListener;


public class TextureSelector extends LinearLayout
{
    public TextView nameView;
    public ImageButton newTextureButton, deleteTextureButton;
    public View deleteSeparator;

    public ImageSource texture;

    /**
     * Set through setListener; the programmatic setters null it while they run and restore it in a
     * finally block.
     */
    public TextureSelectorListener listener;

    /** Options panel (Maintain ratio + Scale slider) */
    public LinearLayout optionsContainer;
    public OptionToggle maintainAspectToggle;
    public SliderUI scaleSlider;
    public OptionLabel scaleLabel ;
    public SectionTitle sectionTitle;
    public OptionLabel maintainRatioLabel;
    public LinearLayout contentContainer;
    /**
     * Picks the mapping used by progressToScale; false, the default, selects the linear one.
     */
    public boolean useCurvedScale = false;

    public TextureSelector( Context context )
    {
        super( context );
        init( context );
    }

    public TextureSelector( Context context, AttributeSet attributeSet )
    {
        super( context, attributeSet );
        init( context );
    }

    public TextureSelector( Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle );
        init( context );
    }

    /**
     * This constructor skips init, so every view field stays null; the null checks in
     * updateVisibility, updateState, setScale and the other setters let those methods run on such
     * an instance without throwing.
     */
    public TextureSelector( Context context, int unused ) {
        super( context );
    }

    public final void init( Context context )
    {
        inflate( context, R.layout.texture_selector, this );

        setOrientation( LinearLayout.VERTICAL );
        // The layout may lack this container, in which case the options panel is built but never
        // attached.
        contentContainer = findViewById(R.id.contentGoesHere);
        nameView = findViewById( R.id.textureName );
        newTextureButton = findViewById( R.id.textureSelect );
        deleteTextureButton = findViewById( R.id.textureDelete );
        deleteSeparator = findViewById( R.id.textureDeleteSeparator );

        nameView.setOnClickListener(new TextureClickListener(this, 0));
        newTextureButton.setOnClickListener(new TextureClickListener(this, 1));
        deleteTextureButton.setOnClickListener(new TextureClickListener(this, 2));

        // Construct options panel programmatically
        optionsContainer = new LinearLayout(getContext());
        optionsContainer.setOrientation(LinearLayout.VERTICAL);

        sectionTitle = new SectionTitle(getContext(),
                getContext().getString( R.string.option_title_appearance));

        maintainRatioLabel = new OptionLabel(getContext(),
                getContext().getString( R.string.option_label_maintain_ratio),
                false, 0, 3);

        maintainAspectToggle = new OptionToggle(getContext(), false,
                new com.google.android.material.chip.a_2(this, 4));

        scaleLabel = new OptionLabel(getContext(),
            getContext().getString( R.string.action_resize), true, 100, 2);

        // Range 1 to 17 starting at 9, the same bounds that progressToScale clamps to.
        scaleSlider = new SliderUI(getContext(), 1, 17, 9);
        scaleSlider.setBubbleEnabled(false);

        optionsContainer.addView(sectionTitle);
        optionsContainer.addView(maintainRatioLabel);
        optionsContainer.addView(maintainAspectToggle);
        optionsContainer.addView(scaleLabel);
        optionsContainer.addView(scaleSlider);
        if ( contentContainer != null )
            contentContainer.addView(optionsContainer);

        // Forward slider changes
        scaleSlider.setNotifyValueChange(new ItemClickHandler(this, 17));
    }

    /**
     * Maps progress, which the callers set to scale times 10, to a slider value.
     */
    public final int progressToScale(int progress) {
        if (useCurvedScale) {
            // Curved mapping: progress 10 gives 1 and 170 gives 17; progress 90 gives normalized
            // 0.5, 0.5^1.25 ≈ 0.42, times 16 ≈ 6.73, plus 1, rounded to 8, so middle scales land
            // lower than with the linear mapping.
            double normalized = (progress - 10) / 160.0;
            double curved = Math.pow(normalized, 1.25);
            double scale = 1 + (16 * curved);
            return (int) Math.round(scale);
        }

        // Integer division makes this return the scale itself inside 1..17, e.g. progress 50 gives
        // 1 + 4 = 5; scale 0 gives 1 + (-1) = 0, clamped to 1, and scale 20 gives 20, clamped to
        // 17.
        return Math.max(1, Math.min(17, 1 + ((progress - 10) / 10)));
    }

    public final void updateState(ImageSource path, int scaleValue, boolean maintainAspect)
    {
        this.texture = path;
        TextureSelectorListener listenerBackup = listener;
        // The listener is cleared while the toggle, slider and label are set, so any callback
        // reading this field during these programmatic updates finds null; finally puts it back
        // even if a setter throws.
        listener = null;
        try {
            if (maintainAspectToggle != null) maintainAspectToggle.setChecked(maintainAspect);
            // The label receives progress (scale times 10) while the slider receives the mapped
            // value, e.g. scale 5 shows 50 on the label and 5 on the linear slider.
            int progress = scaleValue * 10;
            int sliderValue = progressToScale(progress);
            if (scaleSlider != null) scaleSlider.setBarValue(sliderValue);
            if (scaleLabel != null) scaleLabel.setValue(progress);
        } finally {
            listener = listenerBackup;
        }
        // Runs after the listener is restored, and refreshes the name text and visibility for the
        // new texture.
        updateVisibility();
    }

    public final void updateVisibility() {
        // A non-null texture whose isValid returns false counts as no texture.
        boolean hasTexture = texture != null && texture.isValid();
        if (nameView != null) {
            nameView.setText(hasTexture ? R.string.texture_selected : R.string.texture_no_texture);
        }

        // GONE removes the views from layout rather than just hiding them, so the selector shrinks
        // when no texture is set.
        int visibility = hasTexture ? View.VISIBLE : View.GONE;
        if (deleteSeparator != null) {
            deleteSeparator.setVisibility(visibility);
        }
        if (deleteTextureButton != null) {
            deleteTextureButton.setVisibility(visibility);
        }
        if (optionsContainer != null) {
            optionsContainer.setVisibility(visibility);
        }
    }

    /**
     * Sets the texture; same as {@link #setTexture(ImageSource)}.
     * @param path The texture to show.
     * @see #setScale(int)
     * @see #setMaintainAspect(boolean) 
     */
    @Deprecated
    public void setImagePath(ImageSource path) {
        setTexture(path);
    }

    public ImageSource getTexture() {
        return texture;
    }

    @Deprecated
    public void setNewTextureOnClick(OnClickListener onClick) {
        if (newTextureButton != null) newTextureButton.setOnClickListener(onClick);
    }

    @Deprecated
    public void setDeleteTextureOnClick(OnClickListener onClick) {
        if (deleteTextureButton != null) deleteTextureButton.setOnClickListener(onClick);
    }

    /**
     * Changes only the texture and the views that depend on it; scale and aspect widgets keep
     * their values.
     */
    public void setTexture(ImageSource texture) {
        this.texture = texture;
        updateVisibility();
    }

    public void setListener(TextureSelectorListener listener) {
        this.listener = listener;
    }

    public void setMaintainAspect(boolean maintain) {
        TextureSelectorListener listenerBackup = listener;
        listener = null;
        try {
            // Same listener suppression as updateState, applied to the toggle alone.
            if (maintainAspectToggle != null) maintainAspectToggle.setChecked(maintain);
        } finally {
            listener = listenerBackup;
        }
    }

    /**
     * Sets the scale shown by the slider and label without notifying the listener.
     * The slider value is clamped to its range (1 to 17).
     *
     * @see #setImagePath(ImageSource)
     */
    public void setScale(int scale) {
        TextureSelectorListener listenerBackup = listener;
        listener = null;
        try {
            // Same mapping as updateState without touching the texture or visibility; e.g. scale
            // 20 gives progress 200, the linear slider clamps to 17, while the label is given 200.
            int progress = scale * 10;
            int sliderValue = progressToScale(progress);
            if (scaleSlider != null) scaleSlider.setBarValue(sliderValue);
            if (scaleLabel != null) scaleLabel.setValue(progress);
        } finally {
            listener = listenerBackup;
        }
    }

} // class
