/*
 * Runs Instagram's browser sign-in inside a dialog and hands the access token to a listener. The
 * constructor builds the authorisation URL from string resources and asks for a token response
 * type. onCreate loads that URL in a WebView and checks each navigation. When a page heads to the
 * redirect URL, the dialog closes and the token read from that URL is passed on, and the redirect
 * page itself is not loaded.
 */
package messenger.free.video.call.chat.NEW.InstagramConnect;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

import messenger.free.video.call.chat.R;

public class AuthenticationDialog extends Dialog {
    private final AuthenticationListener listener;
    private final String redirect_url;
    private final String request_url;

    public AuthenticationDialog(@NonNull Context context, AuthenticationListener listener) {
        super(context);
        this.listener = listener;
        redirect_url = context.getString(R.string.instagram_redirect_url);
        // Uri.Builder encodes each query parameter, so the redirect URL travels as a single
        // escaped value.
        request_url = Uri.parse(context.getString(R.string.instagram_auth_url)).buildUpon()
                .appendQueryParameter("client_id", context.getString(R.string.instagram_client_id))
                .appendQueryParameter("redirect_uri", redirect_url)
                .appendQueryParameter("scope", "user_profile,user_media")
                .appendQueryParameter("response_type", "token")
                .build().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_dialog);
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match, so the redirect is caught whatever fragment or query follows it.
                if (url.startsWith(redirect_url)) {
                    // Instagram's token redirect carries the access token in the fragment: #access_token=...
                    String token = Uri.parse(url.replace('#', '?')).getQueryParameter("access_token");
                    // Dismissed before the callback. If the redirect carries no access_token,
                    // getQueryParameter returns null and the listener receives that null.
                    dismiss();
                    listener.onTokenReceived(token);
                    // Returning true stops the WebView from loading the redirect page itself.
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(request_url);
    }
}
