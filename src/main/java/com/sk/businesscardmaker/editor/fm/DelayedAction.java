package com.sk.businesscardmaker.editor.fm;

import com.sk.businesscardmaker.home_fragment.HomeFragment;
import com.sk.businesscardmaker.sticker.graphics.StickerOptFragment;
import com.sk.businesscardmaker.view.ImportedImageList;

import preload.PreloadManager;
import sync.SyncManager;

/**
 * Deferred actions run on MainApplication's pool. 28: start the sync once; 8: start the preload once.
 * 3: after the sticker picker's ad gate, hand the picked sticker back.
 * 27: the home tab asks again whether to offer the template languages.
 * 1: a 3D rotation slider moved: the selected text and sticker take both angles.
 * 19: an ImportedImageList is laid out: each item gets its square cell.
 */
public final class DelayedAction implements Runnable {
    public final Object target;
    public final int type;

    public DelayedAction(Object target, int type) {
        this.target = target;
        this.type = type;
    }

    @Override
    public void run() {
        switch (type) {
            case 8: {
                PreloadManager preloadManager = (PreloadManager) target;
                if (!preloadManager.started.getAndSet(true)) preloadManager.preload();
                break;
            }
            case 3:
                ((StickerOptFragment) target).refreshFragments();
                break;
            case 21:
                // the eraser was recreated without its bitmap
                ((com.sk.businesscardmaker.widgets.EraseBitmapDialog) target).dismissAllowingStateLoss();
                break;
            case 19: {
                ImportedImageList list = (ImportedImageList) target;
                if (list.items != null) {
                    float size = list.horizontal ? list.getHeight() : list.getWidth();
                    for (int i = 0; i < list.items.length; i++) list.items[i].rect = list.getItemRect(size, i);
                }
                list.invalidate();
                break;
            }
            case 27:
                ((HomeFragment) target).maybeShowLanguagePrompt();
                break;
            case 1:
                ThreeDRotationMenuFragment.applyRotationFromMenu((ThreeDRotationMenuFragment) target);
                break;
            case 28: {
                SyncManager syncManager = (SyncManager) target;
                if (!syncManager.started.getAndSet(true)) syncManager.sync();
                break;
            }
        }
    }
}
