package task;

import com.sk.businesscardmaker.editor.fm.BackgroundColorFragment;

/** Deferred steps posted by the editor's menus; 25: the background colour menu with no background closes. */
public class DeferredSelectorUpdate implements Runnable {

    private final Object target;
    private final int which;

    public DeferredSelectorUpdate(Object target, int which) {
        this.target = target;
        this.which = which;
    }

    @Override
    public void run() {
        switch (which) {
            case 25:
                BackgroundColorFragment.notifyDoneEditing((BackgroundColorFragment) target);
                break;
        }
    }
}
