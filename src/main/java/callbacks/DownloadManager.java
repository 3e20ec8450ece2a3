package callbacks;

import com.sk.businesscardmaker.editor.fm.BezierMaskMenuFragment;
import com.sk.businesscardmaker.view.BezierTools;

/** The mask panel's listener: path changes go to the Mask menu, a new selection to its tools. */
public class DownloadManager {
    private final BezierMaskMenuFragment fragment;
    private final BezierTools tools;

    public DownloadManager(BezierMaskMenuFragment fragment, BezierTools tools) {
        this.fragment = fragment;
        this.tools = tools;
    }

    public void onBezierPathChanged(int points, boolean lastPointSelected, boolean closed, boolean hideDivide) {
        fragment.onBezierPathChanged(points, lastPointSelected, closed, hideDivide);
    }

    public void onBezierSelectionChanged(int index) {
        if (fragment.getView() == null) return;
        tools.updateFromPointInfo(index, fragment.callback.getEditorView().getBezierMaskPanel().getCustomBeziers());
    }
}
