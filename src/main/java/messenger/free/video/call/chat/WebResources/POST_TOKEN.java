package messenger.free.video.call.chat.WebResources;

import android.content.Context;

import org.json.JSONObject;

public class POST_TOKEN extends POST {
    public POST_TOKEN(Context context, String url, JSONObject body, Utils.TYPE type, Result result, String token) {
        super(context, url, body, type, result, token);
    }
}
