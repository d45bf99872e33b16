// Stand-in for the Facebook SDK's access token: it carries the user's Graph fields that the
// delivered login result named (see LoginManager), which GraphRequest's "me" answers from.
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {
    final JSONObject me;

    public AccessToken(JSONObject me) {
        this.me = me;
    }
}
