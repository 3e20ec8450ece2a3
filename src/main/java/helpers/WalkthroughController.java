/*
 * Holds the home activity and the Play AppUpdateManager made for it at construction, so both are
 * ready for the activity's update check.
 */
package helpers;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.sk.businesscardmaker.ui.main.HomeActivity;

/** Home's in-app update check through Play. */
public final class WalkthroughController {
    public static final int REQUEST_UPDATE = 4712;

    public final HomeActivity activity;
    public final AppUpdateManager appUpdateManager;

    public WalkthroughController(HomeActivity activity) {
        this.activity = activity;
        this.appUpdateManager = AppUpdateManagerFactory.create(activity);
    }
}
