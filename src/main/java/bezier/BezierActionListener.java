/*
 * Links the bezier tool panel and the fragment that edits the paths. Panel controls call the
 * setters and edit actions. The fragment calls onBezierPathChanged and onBezierSelectionChanged so
 * the panel can refresh its buttons.
 */
package bezier;

import android.graphics.Paint;

import gradient.Gradient;

/** What BezierTools asks of its fragment, and what the bezier panel reports back to it. */
public interface BezierActionListener {
    void setFill(int fillType, int color, Gradient gradient);

    void setFillOpacity(int percent);

    void setStroke(int strokeType, int color, Gradient gradient);

    void setStrokeCap(Paint.Cap cap);

    void setStrokeOpacity(int percent);

    void setStrokeWidth(int width);

    void addNew();

    void selectNextBezier();

    void selectPrevBezier();

    void removeSelectedBezier();

    void copySelected();

    void removeSelectedPoint();

    void divideNext();

    void openSelected();

    void closeSelected();

    void rotateBezier(int degree);

    void scaleBezier(int percent);

    void setCurrMode(EditMode mode);

    /**
     * reset true discards the pending rotate or scale. ButtonClickListener passes true for its
     * cancel button (index 1) and false for apply.
     */
    void commitTransform(boolean reset);

    void onBezierPathChanged(int points, boolean lastPointSelected, boolean closed, boolean hideDivide);

    void onBezierSelectionChanged(int index);
}
