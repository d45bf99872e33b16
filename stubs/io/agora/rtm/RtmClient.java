// Stand-in for Agora RTM's client: together with RtmChannel a small working replacement of the
// messaging server, inside one process. Clients log in under a user id (logging in elsewhere under
// the same id aborts the older session), send peer messages to a logged-in user (else the
// peer-unreachable error) and use channels. As in the real SDK, callbacks and listener events
// come on the SDK's own thread.
package io.agora.rtm;

import android.content.Context;
import android.util.Log;

import io.agora.rtm.RtmStatusCode.ConnectionChangeReason;
import io.agora.rtm.RtmStatusCode.ConnectionState;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtmClient {
    private static final ExecutorService EVENTS = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "rtm-client-events");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, RtmClient> ONLINE = new HashMap<>();

    final RtmClientListener listener;
    String userId;

    private RtmClient(RtmClientListener listener) {
        this.listener = listener;
    }

    /**
     * The context and appId are not checked, so any value gives a client.
     */
    public static RtmClient createInstance(Context context, String appId, RtmClientListener listener) throws Exception {
        return new RtmClient(listener);
    }

    /**
     * The token is ignored, so any non-blank user id logs in.
     */
    public void login(String token, String userId, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (this.userId != null) {
                fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN);
                return;
            }
            if (userId == null || userId.trim().isEmpty()) {
                fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_INVALID_ARGUMENT);
                return;
            }
            RtmClient older = ONLINE.get(userId);
            if (older != null) {
                older.drop(ConnectionState.CONNECTION_STATE_ABORTED, ConnectionChangeReason.CONNECTION_CHANGE_REASON_REMOTE_LOGIN);
            }
            ONLINE.put(userId, this);
            this.userId = userId;
            post(() -> listener.onConnectionStateChanged(ConnectionState.CONNECTION_STATE_CONNECTED,
                    ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS));
            succeed(callback, null);
        }
    }

    public void logout(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (userId == null) {
                fail(callback, RtmStatusCode.LogoutError.LOGOUT_ERR_USER_NOT_LOGGED_IN);
                return;
            }
            drop(ConnectionState.CONNECTION_STATE_DISCONNECTED, ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
            succeed(callback, null);
        }
    }

    public RtmChannel createChannel(String channelId, RtmChannelListener listener) {
        if (channelId == null || channelId.trim().isEmpty()) return null;
        return new RtmChannel(this, channelId, listener);
    }

    public RtmMessage createMessage() {
        return new RtmMessage(null);
    }

    /**
     * The options are ignored: a peer who is not logged in always gives the unreachable error,
     * never an offline-stored message.
     */
    public void sendMessageToPeer(String peerId, RtmMessage message, SendMessageOptions options, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (userId == null) {
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN);
                return;
            }
            RtmClient peer = ONLINE.get(peerId);
            if (peer == null) {
                fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE);
                return;
            }
            RtmMessage copy = new RtmMessage(message.getText());
            String from = userId;
            post(() -> peer.listener.onMessageReceived(copy, from));
            succeed(callback, null);
        }
    }

    /** Ends this client's session (caller holds the lock): out of its channels, then offline. */
    private void drop(int state, int reason) {
        RtmChannel.leaveAll(this);
        ONLINE.remove(userId);
        userId = null;
        post(() -> listener.onConnectionStateChanged(state, reason));
    }

    static <T> void succeed(ResultCallback<T> callback, T value) {
        if (callback != null) post(() -> callback.onSuccess(value));
    }

    static void fail(ResultCallback<?> callback, int code) {
        if (callback != null) post(() -> callback.onFailure(new ErrorInfo(code, "error " + code)));
    }

    static void post(Runnable event) {
        EVENTS.execute(() -> {
            try {
                event.run();
            } catch (RuntimeException e) {
                Log.e("RtmClient", "callback failed", e);
            }
        });
    }
}
