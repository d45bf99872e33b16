// Stand-in for the Facebook SDK's access token; it also carries the user's Graph fields that the
// delivered login result named (see LoginManager), which GraphRequest's "me" answers from.
package com.facebook;

import org.json.JSONObject;

import java.util.Set;

public final class AccessToken {
    private static AccessToken current;
    private final String token, userId;
    private final Set<String> permissions;
    final JSONObject me;

    public AccessToken(String token, String userId, Set<String> permissions, JSONObject me) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
        this.me = me;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
