// Stand-in for the Facebook SDK's Graph API request: only "me", answered (on the main thread, as
// the real executeAsync does) from the fields the delivered login result gave the access token,
// cut down to the requested "fields" parameter.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject object = new JSONObject();
            String fields = parameters.getString("fields");
            try {
                for (String name : fields == null ? new String[]{"id", "name"} : fields.split(",")) {
                    if (accessToken.me.has(name.trim())) object.put(name.trim(), accessToken.me.get(name.trim()));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            // Always completes with a JSON object and never reports an error. The real SDK gives a
            // null object when the request fails.
            callback.onCompleted(object, new GraphResponse());
        });
    }
}
