/*
 * Shows the SDK's opt-in dialog without setting any layout of its own. The dialog cannot be closed
 * by back or an outside tap, so one of its two buttons must be pressed. Both buttons dismiss it
 * and call answer, which finishes this screen after starting MainActivity, so back does not return
 * here.
 */
package messenger.free.video.call.chat.NEW;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.util.SdkUtils;

import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.utils.Session;

/**
 * The consent step shown once before the home screen: the SDK's opt-in dialog. Either answer is
 * recorded with the SDK and in the session, then the home screen opens.
 */
public class SecondActivity extends BaseActivity {

    private Session session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new Session(this);
        Dialog dialog = SdkUtils.createOptinDialog(this, getString(R.string.consent_title), getString(R.string.consent_body),
                getString(R.string.consent_accept), getString(R.string.consent_decline), new SdkUtils.DialogListener() {
                    @Override
                    public void onPositive(Dialog dialog) {
                        dialog.dismiss();
                        answer(true);
                    }

                    @Override
                    public void onNegative(Dialog dialog) {
                        dialog.dismiss();
                        answer(false);
                    }
                });
        dialog.setCancelable(false);
        dialog.show();
    }

    private void answer(boolean accepted) {
        // The user's choice is passed on as accepted.
        SdkUtils.acceptTerms(getApplicationContext(), accepted, true, "SecondActivity");
        // Set to true for either answer, so it records that the question was asked, not which
        // answer was given.
        session.setClDoradoStatus(true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
