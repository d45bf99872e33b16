// Stand-in for the Facebook SDK's login manager. There is no Facebook app or site here: logging in
// starts the ACTION_LOGIN Intent for a result (REQUEST_CODE), and the run delivers the result as
// Facebook would, through CallbackManager.onActivityResult: RESULT_OK with the user in the EXTRA_*
// extras (resultIntentForTest builds one) is a login, EXTRA_ERROR an error, anything else a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_USER_ID = "facebook.login.id";
    public static final String EXTRA_NAME = "facebook.login.name";
    public static final String EXTRA_EMAIL = "facebook.login.email";
    public static final String EXTRA_GENDER = "facebook.login.gender";
    public static final String EXTRA_BIRTHDAY = "facebook.login.birthday";
    public static final String EXTRA_PICTURE_URL = "facebook.login.picture";
    public static final String EXTRA_LINK_URL = "facebook.login.link";
    public static final String EXTRA_ERROR = "facebook.login.error";
    private static final String[][] GRAPH_FIELDS = {{"id", EXTRA_USER_ID}, {"name", EXTRA_NAME},
            {"email", EXTRA_EMAIL}, {"gender", EXTRA_GENDER}, {"birthday", EXTRA_BIRTHDAY}};
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The result Facebook's login screen would return for this user (a null email: not shared). */
    public static Intent resultIntentForTest(String userId, String name, String email, String pictureUrl) {
        return new Intent().putExtra(EXTRA_USER_ID, userId).putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_EMAIL, email).putExtra(EXTRA_PICTURE_URL, pictureUrl);
    }

    /**
     * The permissions are ignored here. The delivered result alone decides which fields arrive,
     * while the real SDK asks the user for them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            deliver(resultCode, data, callback);
            return true;
        });
    }

    private void deliver(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (error != null) {
            callback.onError(new FacebookException(error));
            return;
        }
        if (resultCode != Activity.RESULT_OK || userId == null) {
            callback.onCancel();
            return;
        }
        JSONObject me = new JSONObject();
        try {
            for (String[] field : GRAPH_FIELDS) {
                if (data.getStringExtra(field[1]) != null) me.put(field[0], data.getStringExtra(field[1]));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Profile.setCurrentProfile(new Profile(uri(data.getStringExtra(EXTRA_LINK_URL)), uri(data.getStringExtra(EXTRA_PICTURE_URL))));
        callback.onSuccess(new LoginResult(new AccessToken(me)));
    }

    private static Uri uri(String s) {
        return s == null ? null : Uri.parse(s);
    }
}
