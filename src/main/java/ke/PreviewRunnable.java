package ke;

import com.sk.businesscardmaker.ui.create.CollageMakerActivity;

/** 3: builds the slots of a frame once the preview has its size. */
public class PreviewRunnable implements Runnable {
    private final CollageMakerActivity activity;
    private final String path;
    private final int index;

    public PreviewRunnable(CollageMakerActivity activity, String path, int index) {
        this.activity = activity;
        this.path = path;
        this.index = index;
    }

    @Override
    public void run() {
        if (index == 3) {
            activity.loadFrameSlots(path);
        }
    }
}
