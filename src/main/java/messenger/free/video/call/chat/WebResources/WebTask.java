package messenger.free.video.call.chat.WebResources;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One HTTP request: runs on a background thread, hands the reply (or the error text) to the Result on the main thread. */
abstract class WebTask {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    final String url;
    final Utils.TYPE type;
    final Result result;
    final String token;

    WebTask(Context context, String url, Utils.TYPE type, Result result, String token) {
        this.url = url;
        this.type = type;
        this.result = result;
        this.token = token;
    }

    public void execute() {
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            String reply;
            try {
                reply = request();
            } catch (Exception e) {
                Log.e("WebTask", url + " " + e);
                reply = e.toString();
            }
            String response = reply;
            main.post(() -> result.getWebResponse(response, type));
        });
    }

    /** Opens the connection, lets the subclass write the body, and reads the reply, error replies included. */
    private String request() throws Exception {
        URL target = new URL(url);
        target = new java.net.URI(target.getProtocol(), target.getUserInfo(), target.getHost(), target.getPort(),
                target.getPath(), target.getQuery(), target.getRef()).toURL();
        HttpURLConnection connection = (HttpURLConnection) target.openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            write(connection);
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return in == null ? "HTTP " + code : read(in);
        } finally {
            connection.disconnect();
        }
    }

    /** GET writes nothing; POST kinds set the method and send their body. */
    void write(HttpURLConnection connection) throws IOException {
        connection.setRequestMethod("GET");
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
