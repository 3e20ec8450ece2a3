package actions;

import com.sk.businesscardmaker.editor.fm.EmbossMenuFragment;

/** Control changes of a menu, by index. 26: any emboss control redraws the emboss preview. */
public class SelectorListener implements Runnable {
    private final Object owner;
    private final int index;

    public SelectorListener(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void run() {
        switch (index) {
            case 26:
                EmbossMenuFragment.requestPreview((EmbossMenuFragment) owner);
                break;
        }
    }
}
