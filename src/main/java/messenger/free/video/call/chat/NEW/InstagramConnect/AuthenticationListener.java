/*
 * Callback through which AuthenticationDialog hands over the access token, which may be null.
 */
package messenger.free.video.call.chat.NEW.InstagramConnect;

public interface AuthenticationListener {
    void onTokenReceived(String token);
}
