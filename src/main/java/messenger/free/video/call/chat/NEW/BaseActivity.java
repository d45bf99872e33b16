/*
 * Base of the app's activities that adds checkForAppUpdate. That method asks Play for update info
 * and, when an immediate update is both available and allowed, starts the full-screen update flow
 * with this activity as its host.
 */
package messenger.free.video.call.chat.NEW;

import android.content.IntentSender;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

/**
 * Common base of the app's screens: an AppCompat activity that can ask the store for an
 * immediate update.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Request code that the update flow's result carries when it comes back to the host activity's
     * onActivityResult.
     */
    public static final int UPDATE_REQUEST_CODE = 212;

    public void checkForAppUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Both checks are needed, because an available update may still not allow the
            // immediate type. If fetching the info fails, no listener is attached for that case
            // and nothing happens.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, UPDATE_REQUEST_CODE);
                } catch (IntentSender.SendIntentException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
