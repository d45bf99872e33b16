// Stand-in for the Google API client's "user must grant access" error.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
    public UserRecoverableAuthIOException(String message) {
        super(message);
    }
}
