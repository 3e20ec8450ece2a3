/*
 * Runs UnifiedColorSelector's custom-colour, custom-gradient and reset buttons. Each button has
 * its own instance, and the type field selects the action. The two static dialogs are
 * self-contained editors that call back only on OK. Each callback writes the new fill into the
 * selector's public fields, records the value in the TinyDB recents, reloads the matching recent
 * list and refreshes the selection. Only then does it notify, so listeners read the new values.
 */
package gradient;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.slider.Slider;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.data.local.SessionManager;
import com.sk.businesscardmaker.view.ColorPickerSlider;
import com.sk.businesscardmaker.view.GradientControls;
import com.sk.businesscardmaker.view.GradientPreview;
import com.sk.businesscardmaker.view.GradientSlider;
import com.sk.businesscardmaker.view.UnifiedColorSelector;

import java.lang.ref.WeakReference;
import java.util.function.IntConsumer;

/**
 * UnifiedColorSelector's buttons. 0 custom colour: the colour picker, seeded with the current
 * colour; 1 custom gradient: the gradient editor; 2 reset of a custom gradient. A picked colour or
 * gradient is selected, kept among the recent ones and reported.
 */
public class IndexedClickListener implements View.OnClickListener {
    public final UnifiedColorSelector selector;
    public final int type;

    public IndexedClickListener(UnifiedColorSelector selector, int type) {
        this.selector = selector;
        this.type = type;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        switch (type) {
            case 0:
                // The fill type is set to 1 before the colour is stored, so the reported fill is a
                // solid colour. The recent colour is kept as a decimal string.
                showColorPicker(context, selector.currColor, color -> {
                    selector.fillType = 1;
                    selector.currColor = color;
                    SessionManager.getInstance().getTinyDB().addRecent("last_colors", String.valueOf(color));
                    selector.loadLastColors(true);
                    selector.updateSelectionState();
                    selector.notifyColorChange();
                });
                break;
            case 1: {
                // With no current gradient the editor starts from the default one. The editor
                // copies the seed, so the selector's gradient is unchanged until OK.
                Gradient seed = selector.currGradient != null ? selector.currGradient : new Gradient();
                showGradientEditor(context, seed, gradient -> {
                    selector.fillType = 2;
                    selector.currGradient = gradient;
                    // Recent gradients are kept in their serialized JSON form.
                    SessionManager.getInstance().getTinyDB().addRecent("last_gradients", gradient.serialize());
                    selector.loadLastGradients(true);
                    selector.updateSelectionState();
                    selector.notifyColorChange();
                });
                break;
            }
            case 2:
                // The reset listener runs before the selection is restored. The selector then
                // returns to the custom fill type, colour and gradient it recorded earlier.
                if (selector.resetClickListener != null) selector.resetClickListener.onReset(v);
                selector.setSelection(selector.customFillType, selector.customColor, selector.customGradient);
                break;
        }
    }

    /**
     * Receives the gradient accepted in the gradient editor.
     */
    public interface GradientResult {
        void onGradient(Gradient gradient);
    }

    /** Hue, saturation, brightness and alpha of one colour; OK hands it on. */
    public static void showColorPicker(Context context, int color, IntConsumer result) {
        // The layout is inflated without a parent because AlertDialog.setView places it.
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_color_picker, null);
        View preview = root.findViewById(R.id.picker_preview);
        Slider hue = root.findViewById(R.id.picker_hue);
        ColorPickerSlider sat = root.findViewById(R.id.picker_saturation);
        ColorPickerSlider bright = root.findViewById(R.id.picker_brightness);
        ColorPickerSlider alpha = root.findViewById(R.id.picker_alpha);
        sat.mode = 1;
        bright.mode = 2;
        alpha.mode = 3;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // A one-element array lets the lambdas below update the colour from inside, since captured
        // locals must stay effectively final.
        int[] argb = {color};
        Runnable update = () -> {
            // Slider handles run 0..100. Saturation and brightness are scaled to 0..1, and alpha
            // to 0..255: for example, 50 becomes round(127.5) = 128.
            float[] now = {hue.getValue(), sat.handlePercent / 100f, bright.handlePercent / 100f};
            argb[0] = Color.HSVToColor(Math.round(alpha.handlePercent * 255f / 100f), now);
            for (ColorPickerSlider s : new ColorPickerSlider[]{sat, bright, alpha}) {
                // Every slider gets the new components, so each one repaints its track for the
                // current hue.
                s.applyColorComponents(Color.alpha(argb[0]), now);
            }
            preview.setBackgroundColor(argb[0]);
        };
        // The hue is set before its listener is added at the change-listener line below, so
        // seeding it does not run update.
        hue.setValue(Math.max(0f, Math.min(360f, hsv[0])));
        for (ColorPickerSlider s : new ColorPickerSlider[]{sat, bright, alpha}) {
            s.applyColorComponents(Color.alpha(color), hsv);
            s.setColorListener(value -> update.run());
        }
        hue.addOnChangeListener((slider, value, fromUser) -> update.run());
        // The preview and argb[0] both start as the given colour, so pressing OK without any
        // change returns it unchanged.
        preview.setBackgroundColor(color);
        new AlertDialog.Builder(context)
                .setTitle(R.string.color_pick_title)
                .setView(root)
                .setPositiveButton(android.R.string.ok, (d, w) -> result.accept(argb[0]))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /** The gradient's stops on a bar, its direction on a preview; OK hands on the edited copy. */
    public static void showGradientEditor(Context context, Gradient seed, GradientResult result) {
        View root = LayoutInflater.from(context).inflate(R.layout.dialog_gradient_editor, null);
        GradientPreview preview = root.findViewById(R.id.gradient_editor_preview);
        GradientSlider stops = root.findViewById(R.id.gradient_editor_stops);
        GradientControls controls = root.findViewById(R.id.gradient_editor_controls);
        // The preview's own gradient object is edited in place, so the preview draws every change.
        // The seed's arrays are cloned, and setPoints clones the points, so the seed itself is
        // never touched.
        Gradient edited = preview.getCurrentGradient();
        edited.colors = seed.colors.clone();
        edited.positions = seed.positions.clone();
        edited.setPoints(seed.type, seed.getPoints());
        preview.drawEnabled = true;
        // The stops bar gets the same object, so moving a stop changes what the preview draws.
        stops.setGradient(edited);
        controls.slider = stops;
        Runnable changed = () -> {
            preview.invalidate();
            controls.updateCurrentColorChip();
        };
        // The stops bar holds the Runnable strongly. That keeps the controls' weak reference to it
        // valid while the dialog's views exist.
        stops.changeListener = changed;
        controls.listenerRef = new WeakReference<>(changed);
        controls.updateCurrentColorChip();
        new AlertDialog.Builder(context)
                .setTitle(R.string.gradient_edit_title)
                .setView(root)
                .setPositiveButton(android.R.string.ok, (d, w) -> result.onGradient(edited.copy()))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
