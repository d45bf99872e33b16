// Stand-in for Google Sign-In's result type (play-services-auth).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult implements Result {
    private final Status status;

    /**
     * Drops the account, which Google's result keeps for getSignInAccount.
     */
    GoogleSignInResult(Status status, GoogleSignInAccount account) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }
}
