/*
 * Passes a new fill from the colour selector to BackgroundMenuFragment.invokeUpdateBackground,
 * together with the toggle state and the five slider values.
 */
package handler;

import com.sk.businesscardmaker.editor.fm.BackgroundMenuFragment;
import com.sk.businesscardmaker.view.OptionToggle;
import com.sk.businesscardmaker.view.SliderUI;

import gradient.Gradient;
import gradient.OnColorChangeListener;

/** The text background menu's colour selector: the new fill with the current paddings and radius. */
public class ColorChangeHandler implements OnColorChangeListener {
    /**
     * The seven public fields are set after construction, and each must be non-null before the
     * first colour change, because onColorChanged dereferences all of them.
     */
    public BackgroundMenuFragment fragment;
    public OptionToggle toggle;
    public SliderUI leftSlider;
    public SliderUI rightSlider;
    public SliderUI topSlider;
    public SliderUI bottomSlider;
    public SliderUI radiusSlider;

    @Override
    public void onColorChanged(int fillType, int color, Gradient gradient) {
        fragment.ensureTransaction();
        // The slider values are read at the moment of the change, so a new fill keeps the paddings
        // and radius the user set.
        BackgroundMenuFragment.invokeUpdateBackground(fragment, toggle.getState(), fillType, color, gradient,
                leftSlider.getBarValue(), rightSlider.getBarValue(), topSlider.getBarValue(),
                bottomSlider.getBarValue(), radiusSlider.getBarValue());
    }
}
