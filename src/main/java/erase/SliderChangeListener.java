/*
 * Forwards a slider's value to the erase view, choosing the setting by the type given at
 * construction; unknown types do nothing.
 */
package erase;

import com.sk.businesscardmaker.widgets.EraseBitmapDialog;
import com.sk.businesscardmaker.widgets.SeekBarWithControls;

/** The eraser's sliders. 0: size-under offset (dp), 1: brush radius (half units), 2: blur. */
public class SliderChangeListener implements SeekBarWithControls.OnValueChangeListener {
    public final EraseBitmapDialog dialog;
    public final int type;

    public SliderChangeListener(EraseBitmapDialog dialog, int type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public void onValueChange(SeekBarWithControls seekBar, int value, boolean fromUser) {
        // Values arriving before the erase view exists are ignored.
        if (dialog.eraseView == null) return;
        switch (type) {
            case 0:
                dialog.eraseView.setSizeUnder(value);
                break;
            case 1:
                // The eraser gets twice the slider value while the indicator gets the raw value,
                // so slider 15 gives an eraser radius of 30.
                dialog.eraseView.setCurrentEraserRadius(value * 2);
                dialog.radiusIndicator.setRadius(value);
                break;
            case 2:
                dialog.eraseView.setCurrStrokeBlur(value);
                break;
        }
    }
}
