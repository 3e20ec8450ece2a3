/*
 * Keeps a gradient as parallel colour and position arrays plus a type and two end points. It
 * round-trips through a JSON string and builds the matching Android Shader for a given box.
 */
package gradient;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A colour gradient: colours with their positions (0..1), a type and two end points in percent of
 * the filled box. Types 0-3 are linear, 4 radial and 5 sweep (both centred on the first point).
 * It is kept as a string (serialize / new Gradient(String)) in elements, menus and saved states.
 */
public class Gradient {

    public static final int TYPE_LINEAR = 0;
    public static final int TYPE_RADIAL = 4;
    public static final int TYPE_SWEEP = 5;

    public int type = TYPE_LINEAR;
    /**
     * A default gradient keeps these colours, and so does a parse that fails.
     */
    public int[] colors = {0xFFFF5F6D, 0xFFFFC371};
    public float[] positions = {0f, 1f};
    // x0, y0, x1, y1 in percent of the box
    public int[] points = {0, 0, 100, 100};

    public Gradient() {
    }

    public Gradient(int[] colors, float[] positions, int type) {
        // The colour array is cloned, so the caller's array is not shared. Null positions are
        // spread evenly instead.
        this.colors = colors.clone();
        this.positions = positions != null ? positions.clone() : evenPositions(colors.length);
        this.type = type;
    }

    /** Reads the form written by serialize(); an unreadable string leaves the default gradient. */
    public Gradient(String serialized) {
        // A null or empty string keeps every default.
        if (serialized == null || serialized.isEmpty()) return;
        try {
            JSONObject json = new JSONObject(serialized);
            type = json.optInt("type", TYPE_LINEAR);
            JSONArray c = json.optJSONArray("colors");
            if (c != null && c.length() > 0) {
                colors = new int[c.length()];
                // serialize() writes colours as signed ints, for example 0xFFFF5F6D as -41107.
                // Reading them as long and casting back gives the same bits. An entry that is not
                // a number becomes black.
                for (int i = 0; i < c.length(); i++) colors[i] = (int) c.optLong(i, Color.BLACK);
            }
            JSONArray p = json.optJSONArray("positions");
            // Positions are kept only when their count matches the colours. Otherwise they are
            // spread evenly; three colours give 0, 0.5 and 1.
            if (p != null && p.length() == colors.length) {
                positions = new float[p.length()];
                for (int i = 0; i < p.length(); i++) positions[i] = (float) p.optDouble(i, 0);
            } else {
                positions = evenPositions(colors.length);
            }
            JSONArray pts = json.optJSONArray("points");
            // The points are replaced only when there are exactly four of them; otherwise 0, 0,
            // 100, 100 stays.
            if (pts != null && pts.length() == 4) {
                for (int i = 0; i < 4; i++) points[i] = pts.optInt(i);
            }
        } catch (Exception e) {
            // not a gradient string: keep the default
        }
    }

    private static float[] evenPositions(int n) {
        float[] p = new float[n];
        // One colour gives [0]. Four colours give 0, 1/3, 2/3 and 1. Zero colours give an empty
        // array.
        for (int i = 0; i < n; i++) p[i] = n == 1 ? 0f : i / (float) (n - 1);
        return p;
    }

    /**
     * A full copy: the constructor clones colours and positions, and the points are cloned here,
     * so editing the copy leaves this gradient unchanged.
     */
    public Gradient copy() {
        Gradient g = new Gradient(colors, positions, type);
        g.points = points.clone();
        return g;
    }

    /**
     * Returns this same instance, not a copy.
     */
    public Gradient toGradient() {
        return this;
    }

    /**
     * These getters return the live arrays, so writing into them changes this gradient.
     */
    public int[] getColors() {
        return colors;
    }

    public int[] getPoints() {
        return points;
    }

    /**
     * The points are cloned, so the caller's array can be reused afterwards.
     */
    public void setPoints(int type, int[] points) {
        this.type = type;
        this.points = points.clone();
    }

    public String serialize() {
        try {
            JSONObject json = new JSONObject();
            json.put("type", type);
            JSONArray c = new JSONArray();
            for (int color : colors) c.put(color);
            json.put("colors", c);
            JSONArray p = new JSONArray();
            for (float pos : positions) p.put((double) pos);
            json.put("positions", p);
            JSONArray pts = new JSONArray();
            for (int v : points) pts.put(v);
            json.put("points", pts);
            return json.toString();
        } catch (Exception e) {
            // An empty string reads back through the String constructor as the default gradient.
            return "";
        }
    }

    public Shader createShader(Rect rect) {
        return createShader(new RectF(rect));
    }

    public Shader createShader(RectF r) {
        // Each percent point is mapped into the box. With left 10, width 200 and points[0] = 50,
        // x0 is 10 + 200 * 50 / 100 = 110.
        return createShader(r.left + r.width() * points[0] / 100f, r.top + r.height() * points[1] / 100f,
                r.left + r.width() * points[2] / 100f, r.top + r.height() * points[3] / 100f);
    }

    public Shader createShader(float x0, float y0, float x1, float y1) {
        // Android gradient shaders need at least two colours. A single colour is therefore
        // doubled, and its positions are dropped so the two colours spread evenly.
        int[] c = colors.length == 1 ? new int[]{colors[0], colors[0]} : colors;
        float[] p = colors.length == 1 ? null : positions;
        if (type == TYPE_RADIAL) {
            // The radius is the distance between the two points, at least 1. For example, from
            // (0,0) to (30,40) the radius is 50.
            float radius = Math.max(1f, (float) Math.hypot(x1 - x0, y1 - y0));
            return new RadialGradient(x0, y0, radius, c, p, Shader.TileMode.CLAMP);
        }
        if (type == TYPE_SWEEP) {
            // A sweep only uses the first point as its centre.
            return new SweepGradient(x0, y0, c, p);
        }
        // Types 1 to 3, and any type not listed, all draw as linear between the two points.
        return new LinearGradient(x0, y0, x1, y1, c, p, Shader.TileMode.CLAMP);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
