// Stand-in for Google Sign-In's result reader (play-services-auth): reads the result Intent the way
// GoogleSignIn.getSignedInAccountFromIntent does.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignIn.accountFrom(data);
        return new GoogleSignInResult(account == null ? new Status(GoogleSignIn.SIGN_IN_CANCELLED) : Status.RESULT_SUCCESS, account);
    }
}
