package pe;

import com.google.android.material.slider.Slider;
import com.sk.businesscardmaker.widgets.SeekBarWithControls;

import gradient.ProgressListener;

/**
 * Value changes of a Material Slider. 0: a SliderUI's ProgressListener gets the rounded value;
 * 1: a SeekBarWithControls passes it on to its value listener.
 */
public class SliderChangeListener implements Slider.OnChangeListener {
    public final Object target;
    public final int type;

    public SliderChangeListener(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void onValueChange(Slider slider, float value, boolean fromUser) {
        switch (type) {
            case 0:
                ((ProgressListener) target).onProgressChanged(Math.round(value), fromUser);
                break;
            case 1:
                ((SeekBarWithControls) target).notifyValueChange(value, fromUser);
                break;
        }
    }
}
