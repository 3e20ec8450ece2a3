/*
 * Loads thumbnails into ImageViews with Glide, showing the given placeholder while the image loads
 * and keeping it when the load fails. Input with no usable value sets the placeholder directly and
 * starts no request.
 */
package images;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the pickers' thumbnails through Glide, with the placeholder shown until the image
 * arrives (and kept when it fails).
 */
public class ImageLoader {
    private final Context context;
    private final Drawable placeholder;

    public ImageLoader(Context context, Drawable placeholder) {
        // Keeps the application context, so Glide requests are tied to the app's lifecycle and the
        // loader holds no reference to an activity.
        this.context = context.getApplicationContext();
        this.placeholder = placeholder;
    }

    public void loadImage(ImageView view, String url) {
        // A null or empty URL shows the placeholder without starting a Glide request.
        if (url == null || url.isEmpty()) {
            view.setImageDrawable(placeholder);
            return;
        }
        Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(view);
    }

    public void loadImage(ImageView view, int resId) {
        // -1 stands for "no resource" and gets the placeholder directly.
        if (resId == -1) {
            view.setImageDrawable(placeholder);
            return;
        }
        Glide.with(context).load(resId).placeholder(placeholder).error(placeholder).into(view);
    }
}
