package handlers;

import android.view.View;

import com.sk.businesscardmaker.editor.tabs.StickerTab;

/** Click handlers that carry an id, one per index. */
public class NextClickListener implements View.OnClickListener {
    private final Object host;
    private final int id;
    private final int index;

    public NextClickListener(Object host, int id, int index) {
        this.host = host;
        this.id = id;
        this.index = index;
    }

    @Override
    public void onClick(View view) {
        switch (index) {
            case 1:
                // StickerTab quick action: id is the editor action code
                StickerTab.dispatchQuickAction((StickerTab) host, id, view);
                break;
        }
    }
}
