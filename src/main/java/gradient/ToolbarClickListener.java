/*
 * Runs one toolbar action, chosen by the type fixed at construction, on the controls' slider. It
 * then refreshes the colour chip and notifies the controls' listener. Nothing happens while the
 * slider is null.
 */
package gradient;

import android.view.View;

import com.sk.businesscardmaker.view.GradientControls;
import com.sk.businesscardmaker.view.GradientSlider;

/**
 * GradientControls' buttons: 0 colour of the selected stop, 1 add a stop, 2 remove the selected
 * stop, 3 select the stop on the left, 4 the one on the right, 5 flip the gradient.
 */
public class ToolbarClickListener implements View.OnClickListener {
    public final GradientControls controls;
    public final int type;

    public ToolbarClickListener(GradientControls controls, int type) {
        this.controls = controls;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        GradientSlider slider = controls.slider;
        if (slider == null) return;
        switch (type) {
            case 0:
                // Picking a colour needs a selected stop. The picker answers later, so done() runs
                // from its callback, and the method returns here instead of falling through to
                // done().
                if (slider.getLastSelectedHandle() == null) return;
                IndexedClickListener.showColorPicker(v.getContext(), slider.getLastSelectedHandle().getColor(), color -> {
                    slider.setSelectedColor(color);
                    done();
                });
                return;
            case 1:
                slider.addHandle();
                break;
            case 2:
                slider.removeSelected();
                break;
            case 3:
                slider.selectNeighbour(-1);
                break;
            case 4:
                slider.selectNeighbour(1);
                break;
            case 5:
                slider.flip();
                break;
        }
        // Each action except the colour pick reaches this line, so the chip and the listener
        // follow every change at once.
        done();
    }

    private void done() {
        controls.updateCurrentColorChip();
        // The listener sits behind a reference object that may be null or empty; only a Runnable
        // is run, and anything else is ignored.
        Object listener = controls.listenerRef != null ? controls.listenerRef.get() : null;
        if (listener instanceof Runnable) ((Runnable) listener).run();
    }
}
