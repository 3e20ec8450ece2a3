package gradient;

import android.view.View;

/** Tap on UnifiedColorSelector's custom-gradient reset button. */
public interface OnResetClickListener {
    void onReset(View v);
}
