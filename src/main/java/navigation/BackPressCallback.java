/*
 * Handles back on the template screens by the type given at construction. The callback is created
 * enabled, so it consumes every back press, and a type other than 3, 5 or 6 does nothing.
 */
package navigation;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedCallback;

/** Back on the template screens, by index. */
public class BackPressCallback extends OnBackPressedCallback {
    public final Activity activity;
    public final int type;

    public BackPressCallback(Activity activity, int type) {
        super(true);
        this.activity = activity;
        this.type = type;
    }

    @Override
    public void handleOnBackPressed() {
        switch (type) {
            // Types 3 and 5 close the screen without setting a result.
            case 3:
            case 5:
                activity.finish();
                break;
            case 6:
                // search results tell their caller nothing was chosen
                activity.setResult(Activity.RESULT_CANCELED, new Intent());
                activity.finish();
                break;
        }
    }
}
