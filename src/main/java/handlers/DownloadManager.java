/*
 * Connects BezierTools controls to their fragment, which must implement BezierActionListener. A
 * segment index becomes an edit mode, and a slider value becomes both the stroke opacity and the
 * label's value. With the no-arg constructor, tools and fragment must be set before a segment is
 * selected.
 */
package handlers;

import com.sk.businesscardmaker.editor.tabs.BaseOptionFragment;
import com.sk.businesscardmaker.view.BezierTools;
import com.sk.businesscardmaker.view.OptionLabel;

import bezier.BezierActionListener;
import bezier.EditMode;
import gradient.DelayedAction;
import gradient.ProgressListener;

/**
 * BezierTools' mode selector (no-arg form, fields set by the caller) and its stroke opacity
 * slider (tools, label).
 */
public class DownloadManager implements DelayedAction, ProgressListener {
    public BezierTools tools;
    public BaseOptionFragment fragment;
    private OptionLabel label;

    public DownloadManager() {
    }

    public DownloadManager(BezierTools tools, OptionLabel label) {
        this.tools = tools;
        this.fragment = tools.fragment;
        this.label = label;
    }

    @Override
    public void onSegmentSelected(int index) {
        // the limited selector has no add-point segment
        if (tools.limitedMode) index++;
        EditMode mode = index == 0 ? EditMode.ADD_POINT : index == 1 ? EditMode.DRAG_POINT : EditMode.MOVE;
        ((BezierActionListener) fragment).setCurrMode(mode);
    }

    @Override
    public void onProgressChanged(int value, boolean fromUser) {
        label.setValue(value);
        ((BezierActionListener) fragment).setStrokeOpacity(value);
    }
}
