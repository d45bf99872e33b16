/*
 * Lets the user type a username and send a friend request to the server. A tap on send trims the
 * input and, if it is empty, puts an error on the field. Otherwise it posts to the add-friend
 * endpoint with the session token while a loading dialog is shown. The reply comes back through
 * getWebResponse, which hides the dialog and maps the server's message code to a toast; an expired
 * session signs the user out.
 */
package messenger.free.video.call.chat.NEW;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.Session;

/**
 * Sends a friend request to the user with the typed username.
 */
public class AddFriendsActivity extends BaseActivity implements Result {

    private Session session;
    private EditText et_username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        session = new Session(this);
        TextView back = findViewById(R.id.back);
        TextView send = findViewById(R.id.send);
        et_username = findViewById(R.id.et_username);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so a name made only of spaces counts as empty and gets the field error
                // instead of a request.
                String userName = et_username.getText().toString().trim();
                if (userName.isEmpty()) {
                    et_username.setError(getString(R.string.enter_username));
                } else {
                    addFriend(userName);
                }
            }
        });
    }

    /**
     * The username goes into the URL path and the body is an empty JSON object, with the session
     * token sent alongside. When offline, only a toast is shown and nothing is sent.
     */
    private void addFriend(String userName) {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(this, URI.www + "api/friends/add/" + userName, new JSONObject(),
                        Utils.TYPE.AddFriend, this, session.gettoken());
                // Shown before execute so the dialog is up before any reply can arrive.
                // getWebResponse is what hides it.
                Utils.showLoading(this, getString(R.string.please_wait), false);
                post_token.execute();
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // Hides a dialog that may already be showing if execute threw after showLoading.
            Utils.hideLoading();
            Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    @Override
    public void getWebResponse(String result, Utils.TYPE type) {
        // Replies tagged with another type are ignored and leave any loading dialog as it is.
        if (type != Utils.TYPE.AddFriend) {
            return;
        }
        Utils.hideLoading();
        try {
            // Codes are matched with contains, in this order, so a code string holding 301
            // anywhere takes the first branch. A reply without messageCode, or one that is not
            // JSON, throws here and only the stack trace is printed.
            String code = new JSONObject(result).getString("messageCode");
            if (code.contains("301")) {
                Toast.makeText(this, "Invalid username", Toast.LENGTH_LONG).show();
            } else if (code.contains("302")) {
                Toast.makeText(this, "Friend request already sent.", Toast.LENGTH_LONG).show();
            } else if (code.contains("304")) {
                Toast.makeText(this, "User already added as friend.", Toast.LENGTH_LONG).show();
            } else if (code.contains("200")) {
                Toast.makeText(this, "Your friend request has been sent.", Toast.LENGTH_LONG).show();
                // Cleared only on success, so after an error the typed name stays for the user to
                // correct.
                et_username.setText("");
            } else if (code.contains("401")) {
                Toast.makeText(this, getString(R.string.session_expired), Toast.LENGTH_LONG).show();
                Utils.signOut(this);
            } else {
                Toast.makeText(this, getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
