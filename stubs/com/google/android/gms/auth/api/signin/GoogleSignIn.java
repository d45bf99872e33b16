// Stand-in for Google Sign-In (play-services-auth). There is no Google account service here: the
// sign-in screen is "shown" by starting getSignInIntent for a result, and the run delivers the
// result Intent as Google would, carrying the account in the EXTRA_* extras below
// (resultIntentForTest builds one). No account in the result means the user cancelled.
// The People API stand-in answers from the same account data (accountData).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleSignIn {
    public static final String EXTRA_EMAIL = "google.signin.email";
    public static final String EXTRA_DISPLAY_NAME = "google.signin.displayName";
    public static final String EXTRA_PHOTO_URL = "google.signin.photoUrl";
    /** "male", "female", ... as the People API gives it; absent when private. */
    public static final String EXTRA_GENDER = "google.signin.gender";
    /** yyyy-MM-dd; absent when private. */
    public static final String EXTRA_BIRTHDAY = "google.signin.birthday";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    static final int SIGN_IN_CANCELLED = 12501;

    private static final Map<String, Bundle> ACCOUNTS = new ConcurrentHashMap<>();
    private static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    /** The result Intent Google's sign-in screen would return for this account (null fields are left out). */
    public static Intent resultIntentForTest(String email, String displayName, String photoUrl, String gender, String birthday) {
        return new Intent()
                .putExtra(EXTRA_EMAIL, email)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_PHOTO_URL, photoUrl)
                .putExtra(EXTRA_GENDER, gender)
                .putExtra(EXTRA_BIRTHDAY, birthday);
    }

    /** Stand-in only: what the People API stand-in knows about a signed-in account. */
    public static Bundle accountData(String email) {
        return email == null ? null : ACCOUNTS.get(email);
    }

    /**
     * The options are ignored, so the whole delivered account is handed over whatever the app
     * requested.
     */
    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * This is held only in memory and is null again after a process restart. The real one keeps
     * the account stored across restarts.
     */
    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInAccount account = accountFrom(data);
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(account);
    }

    static synchronized GoogleSignInAccount accountFrom(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return null;
        }
        ACCOUNTS.put(email, new Bundle(data.getExtras()));
        lastSignedIn = new GoogleSignInAccount(email,
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_PHOTO_URL));
        return lastSignedIn;
    }
}
