/*
 * Routes TextureSelector's three buttons by index: 0 and 1 ask the selector's listener for a new
 * texture, and 2 tells it to delete the current one.
 */
package pe;

import com.sk.businesscardmaker.view.TextureSelector;

import media.ImageSource;

/** TextureSelector's buttons: 0 the texture's name and 1 "new" ask for a new texture, 2 deletes it. */
public class TextureClickListener implements android.view.View.OnClickListener {
    private final TextureSelector selector;
    private final int index;

    public TextureClickListener(TextureSelector selector, int index) {
        this.selector = selector;
        this.index = index;
    }

    @Override
    public void onClick(android.view.View v) {
        switch (index) {
            case 0:
            case 1:
                if (selector.listener != null) selector.listener.onNewTexture();
                break;
            case 2:
                if (selector.listener != null) selector.listener.onDeleteTexture();
                // The reset runs even when there is no listener, so after a delete the selector
                // shows an empty ImageSource either way.
                selector.setTexture(new ImageSource());
                break;
        }
    }
}
