package messenger.free.video.call.chat.WebResources;

import android.content.Context;

public class GET_TOKEN extends WebTask {
    public GET_TOKEN(Context context, String url, Utils.TYPE type, Result result, String token) {
        super(context, url, type, result, token);
    }
}
