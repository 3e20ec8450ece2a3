package gradient;

import android.content.res.Resources;
import android.util.TypedValue;

public final class ViewUtils {

    private ViewUtils() {
    }

    public static float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }
}
