package gradient;

/** Marks the picker state (colorpicker.ColorPickerHolder) that takes ImageShowPick's sampled colour. */
public interface ColorPickListener {
}
