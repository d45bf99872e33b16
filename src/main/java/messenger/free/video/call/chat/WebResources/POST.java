package messenger.free.video.call.chat.WebResources;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class POST extends WebTask {
    private final JSONObject body;

    public POST(Context context, String url, JSONObject body, Utils.TYPE type, Result result) {
        this(context, url, body, type, result, null);
    }

    POST(Context context, String url, JSONObject body, Utils.TYPE type, Result result, String token) {
        super(context, url, type, result, token);
        this.body = body;
    }

    @Override
    void write(HttpURLConnection connection) throws IOException {
        byte[] bytes = (body == null ? "{}" : body.toString()).getBytes(StandardCharsets.UTF_8);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setFixedLengthStreamingMode(bytes.length);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(bytes);
        }
    }
}
