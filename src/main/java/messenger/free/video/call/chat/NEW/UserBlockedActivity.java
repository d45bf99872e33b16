package messenger.free.video.call.chat.NEW;

import android.os.Bundle;

import messenger.free.video.call.chat.R;

/**
 * Shown when the server reports the account as blocked.
 */
public class UserBlockedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shows a static layout only. No control here leaves this screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_blocked);
    }
}
