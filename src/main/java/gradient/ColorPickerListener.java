package gradient;

/** A ColorPickerSlider's handle moved; value is 0..1 along the track. */
public interface ColorPickerListener {
    void onValueChanged(float value);
}
