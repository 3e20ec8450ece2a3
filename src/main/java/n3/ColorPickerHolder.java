package n3;

import android.graphics.RectF;

import java.util.ArrayList;

import cd.PathShape;

/** A parsed frame SVG: its viewBox and its shapes. */
public class ColorPickerHolder {
    public RectF bounds;
    public ArrayList<PathShape> shapes = new ArrayList<>();
}
