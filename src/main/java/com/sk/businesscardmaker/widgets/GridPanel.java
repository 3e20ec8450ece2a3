package com.sk.businesscardmaker.widgets;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

/**
 * Snap guides of a drag: a value near the panel's centre line snaps onto it and that line is
 * kept in snapLineX/Y until the drag ends. The editor shows no grid panel yet
 * (EditorActivity.helperClass.gridPanel stays null), so arrow drags don't snap.
 */
public class GridPanel extends View {
    public float snapX, snapY;
    public PointF[] snapLineX, snapLineY;

    public GridPanel(Context context) {
        super(context);
    }

    public float snap(float v, boolean isX) {
        float centre = (isX ? getWidth() : getHeight()) / 2f;
        if (Math.abs(v - centre) > 6 * getResources().getDisplayMetrics().density) return v;
        if (isX) {
            snapX = centre;
            snapLineX = new PointF[]{new PointF(centre, 0), new PointF(centre, getHeight())};
        } else {
            snapY = centre;
            snapLineY = new PointF[]{new PointF(0, centre), new PointF(getWidth(), centre)};
        }
        return centre;
    }
}
