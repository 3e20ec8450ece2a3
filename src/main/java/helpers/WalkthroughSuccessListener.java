/*
 * Handles the result of the update check that WalkthroughController runs, and the type given at
 * construction picks what happens. Type 1 starts a flexible update when one is available and
 * allowed. Type 0 installs an update that has already downloaded, or starts the immediate flow
 * again when such an update is already in progress. Both flows go through start(), which uses the
 * controller's update manager, its activity and its REQUEST_UPDATE request code. The result of the
 * flow comes back to that activity under that code.
 */
package helpers;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Answers of the update check. 1 (Home created): an available update starts Play's flexible
 * flow. 0 (Home resumed): a downloaded update is installed, an interrupted immediate one resumed.
 */
public final class WalkthroughSuccessListener implements OnSuccessListener<AppUpdateInfo> {
    /**
     * Gives the update manager, the activity and the request code that start() uses.
     */
    public final WalkthroughController controller;
    /**
     * Selects the behaviour: 1 or 0 as described above; any other value makes onSuccess do
     * nothing.
     */
    public final int type;

    public WalkthroughSuccessListener(WalkthroughController controller, int type) {
        this.controller = controller;
        this.type = type;
    }

    @Override
    public void onSuccess(AppUpdateInfo info) {
        if (type == 1) {
            // Both checks must pass; an available update whose flexible type is not allowed is
            // left alone.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                start(info, AppUpdateType.FLEXIBLE);
            }
        } else if (type == 0) {
            // A finished download is checked first, so it is installed even if the availability
            // field would also match.
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                controller.appUpdateManager.completeUpdate();
            } else if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // An update that was started before and is still in progress is resumed as an
                // immediate flow.
                start(info, AppUpdateType.IMMEDIATE);
            }
        }
    }

    private void start(AppUpdateInfo info, int updateType) {
        try {
            // startUpdateFlowForResult can throw, for example when the info has already been used
            // to start a flow; the exception is swallowed so Home keeps running.
            controller.appUpdateManager.startUpdateFlowForResult(info, controller.activity,
                    AppUpdateOptions.newBuilder(updateType).build(), WalkthroughController.REQUEST_UPDATE);
        } catch (Exception ignored) {
            // the flow could not start; Home goes on
        }
    }
}
