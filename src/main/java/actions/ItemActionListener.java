package actions;

import android.view.View;

import com.sk.businesscardmaker.editor.tabs.FrameTab;
import com.sk.businesscardmaker.editor.tabs.option_ui;
import com.sk.businesscardmaker.fontselection.FontDialogFragment;
import com.sk.businesscardmaker.fontselection.TextSelectorView;

/** Click handlers that carry an item, one per index. */
public class ItemActionListener implements View.OnClickListener {
    private final int index;
    private final Object host;
    private final Object item;

    public ItemActionListener(int index, Object host, Object item) {
        this.index = index;
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 5:
                // FrameTab option button
                FrameTab.dispatchOptionClick((FrameTab) host, (option_ui) item, view);
                break;
            case 19:
                // Font dialog OK: the sample text's font ranges go back to the caller
                FontDialogFragment dialog = (FontDialogFragment) host;
                if (dialog.callback != null) dialog.callback.onFontsSelected(((TextSelectorView) item).getFontsIds());
                dialog.dismiss();
                break;
        }
    }
}
