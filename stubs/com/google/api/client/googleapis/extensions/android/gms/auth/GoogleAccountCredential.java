// Stand-in for the Google API client's Android OAuth2 credential: remembers the chosen account,
// whose data the People API stand-in answers from.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import java.util.Collection;

public class GoogleAccountCredential {
    private String accountName;

    private GoogleAccountCredential() {
    }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account account) {
        accountName = account == null ? null : account.name;
        return this;
    }

    public String getSelectedAccountName() {
        return accountName;
    }
}
