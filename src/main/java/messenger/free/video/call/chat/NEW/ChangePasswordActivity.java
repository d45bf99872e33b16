/*
 * Lets the signed-in user change their password. Tapping Change compares the new password with its
 * confirmation through Utils.isCheckPassword, then posts the old and new passwords with the
 * session token. The reply returns through getWebResponse, which reports a wrong old password,
 * finishes the screen on success, or signs out on a 401.
 */
package messenger.free.video.call.chat.NEW;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import messenger.free.video.call.chat.NEW.utils.AnalyticsManager;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements Result {

    private Session session;
    private TextView back;
    private TextView change;
    private EditText old_password;
    private EditText new_password;
    private EditText confirm_new_password;
    private RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        session = new Session(this);
        old_password = findViewById(R.id.old_password);
        new_password = findViewById(R.id.new_password);
        back = findViewById(R.id.back);
        confirm_new_password = findViewById(R.id.confirm_new_password);
        change = findViewById(R.id.change);
        layout = findViewById(R.id.layout);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Resolves the theme's selectableItemBackground attribute to a drawable resource, so the
        // Change text view gets the platform's touch feedback.
        TypedValue typedValue = new TypedValue();
        getApplicationContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        change.setBackgroundResource(typedValue.resourceId);

        change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only the new password and its confirmation are passed to the check here; the old
                // password goes to the server as typed. On a mismatch, a toast and an error on the
                // confirmation field are shown and nothing is sent.
                if (Utils.isCheckPassword(new_password.getText().toString(), confirm_new_password.getText().toString())) {
                    changePassword(old_password.getText().toString(), new_password.getText().toString());
                } else {
                    Toast.makeText(ChangePasswordActivity.this, "New passwords doesn't match.", Toast.LENGTH_LONG).show();
                    confirm_new_password.setError("New passwords doesn't match.");
                }
            }
        });
    }

    /**
     * Builds a body with oldPassword and newPassword before checking the network. The loading
     * dialog shown below is closed by the reply handler, or by the catch if building or starting
     * the request throws. When offline, only a toast appears and no dialog is shown.
     */
    private void changePassword(String oldPassword, String newPassword) {

        JSONObject body = new JSONObject();

        try {
            body.put("oldPassword", oldPassword);
            body.put("newPassword", newPassword);
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(
                        ChangePasswordActivity.this, URI.www + "api/users/change-password",
                        body, Utils.TYPE.ChangePassword,
                        ChangePasswordActivity.this, session.gettoken());
                Utils.showLoading(ChangePasswordActivity.this, getResources().getString(R.string.please_wait), false);
                post_token.execute();
            } else
                Toast.makeText(ChangePasswordActivity.this,
                        getResources()
                                .getString(
                                        R.string.no_internet),
                        Toast.LENGTH_LONG)
                        .show();

        } catch (Exception exception) {
            Utils.hideLoading();
            Toast.makeText(ChangePasswordActivity.this,
                    getResources().getString(
                            R.string.something_wrong),
                    Toast.LENGTH_LONG).show();
            exception.printStackTrace();
            Log.e("Exception", exception.getMessage());
        }

    }

    @Override
    public void getWebResponse(String data, Utils.TYPE type) {

        switch (type) {

            case ChangePassword:
                try {
                    // Closed before parsing, so the dialog goes away even when the reply is not
                    // valid JSON.
                    Utils.hideLoading();
                    JSONObject reply = new JSONObject(data);
                    // Codes are substring matches checked in this order: 301 means a wrong old
                    // password, 200 means success, and 401 means an expired session. Any other
                    // code shows no message.
                    if (reply.getString("messageCode").contains("301")) {
                        Toast.makeText(this, "Invalid Password.", Toast.LENGTH_LONG).show();
                    } else if (reply.getString("messageCode").contains("200")) {
                        AnalyticsManager.logEvent("Change Password : Password Changed");

                        Toast.makeText(this, "Password changed successfully.", Toast.LENGTH_LONG).show();
                        // Finishing returns to the previous screen only after the success toast
                        // has been queued and the event logged.
                        finish();
                    } else if (reply.getString("messageCode").contains("401")) {
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);

                    }
                } catch (Exception e) {
                    // A parse failure is only printed, and the user sees no message.
                    e.printStackTrace();
                }
                break;
        }
    }
}
