/*
 * Glide target for a background fetched as a File: when ready it copies the file into the app
 * cache under a name keyed on the URL and returns the copied path to whichever fragment made it.
 * Exactly one of page and search is set, by constructor, and each callback takes its context and
 * key function from that one. The caller shows a progress dialog after a delay through handler and
 * delayedShow; both outcomes cancel that pending show and dismiss the dialog, so it neither stays
 * up nor appears late.
 */
package zc;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.sk.businesscardmaker.R;
import com.sk.businesscardmaker.background.BackgroundFragment;
import com.sk.businesscardmaker.background.SearchBackgroundFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Download of a picked background: the file is kept under cache/backgrounds (so the next pick
 * of it needs no download) and its path goes back to the editor.
 */
public class BackgroundImageLoadListener extends CustomTarget<File> {
    private final BackgroundFragment page;
    private final SearchBackgroundFragment search;
    private final ProgressDialog dialog;
    private final Handler handler;
    private final Runnable delayedShow;
    private final String url;

    /**
     * Catalog page form; search stays null.
     */
    public BackgroundImageLoadListener(BackgroundFragment page, ProgressDialog dialog, Handler handler, Runnable delayedShow, String url) {
        this.page = page;
        this.search = null;
        this.dialog = dialog;
        this.handler = handler;
        this.delayedShow = delayedShow;
        this.url = url;
    }

    /**
     * Search page form; its argument order differs from the other constructor.
     */
    public BackgroundImageLoadListener(SearchBackgroundFragment search, Handler handler, Runnable delayedShow, ProgressDialog dialog, String url) {
        this.page = null;
        this.search = search;
        this.dialog = dialog;
        this.handler = handler;
        this.delayedShow = delayedShow;
        this.url = url;
    }

    /**
     * Runs first in both outcomes; removing the callback keeps a dialog not yet shown from opening
     * after the load has ended.
     */
    private void finishWaiting() {
        handler.removeCallbacks(delayedShow);
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
        finishWaiting();
        android.content.Context context = page != null ? page.getContext() : search.getContext();
        // The fragment may have no context by the time the download ends; nothing is saved or
        // returned then.
        if (context == null) {
            return;
        }
        String key = page != null ? BackgroundFragment.md5(url) : SearchBackgroundFragment.md5Hex(url);
        File dir = new File(context.getCacheDir(), "backgrounds");
        // The name depends only on the URL, so the same background always maps to one bg_<key>.jpg
        // file and a later copy overwrites it.
        File target = new File(dir, "bg_" + key + ".jpg");
        try {
            // If the directory can't be made, opening the output stream throws and ends in the
            // catch below.
            dir.mkdirs();
            try (InputStream in = new FileInputStream(resource); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KB chunks until read reports end of stream.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            // A failed copy takes the same path as a failed download: dialog closed, error toast,
            // no result.
            onLoadFailed(null);
            return;
        }
        if (page != null) {
            page.returnResult(target.getAbsolutePath());
        } else {
            search.returnResult(target.getAbsolutePath());
        }
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        finishWaiting();
        android.content.Context context = page != null ? page.getContext() : search.getContext();
        if (context != null) {
            Toast.makeText(context, R.string.err_error_list, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Nothing to release, as the target holds only the file handed to it.
     */
    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
