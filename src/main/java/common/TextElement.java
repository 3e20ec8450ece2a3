package common;

import android.util.Log;
import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.tasks.OnFailureListener;

/**
 * Small listeners by index. 3: pads a root by the system bars' left, top and right; 4: pads a
 * bottom bar by the system bars' bottom; 20: a failed update check is logged and Home goes on.
 */
public final class TextElement implements OnApplyWindowInsetsListener, OnFailureListener {
    public final int type;

    public TextElement(int type) {
        this.type = type;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (type == 3) {
            v.setPadding(bars.left, bars.top, bars.right, v.getPaddingBottom());
        } else if (type == 4) {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bars.bottom);
        }
        return insets;
    }

    @Override
    public void onFailure(Exception e) {
        if (type == 20) Log.w("AppUpdate", "update check failed", e);
    }
}
