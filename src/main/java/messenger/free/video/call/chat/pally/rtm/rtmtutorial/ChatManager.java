/*
 * Wraps one Agora RTM client for the app. init() creates it, and its callback passes every
 * connection, message and token-expiry event on to the listeners registered at that moment. A peer
 * message that arrives while no listener is registered is stored under the peer id instead. A
 * conversation opened later can read those messages with getAllOfflineMessages and then drop them
 * with removeAllOfflineMessages. init() must run before getRtmClient or getSendMessageOptions
 * return anything but null.
 */
package messenger.free.video.call.chat.pally.rtm.rtmtutorial;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.SendMessageOptions;
import messenger.free.video.call.chat.R;

/** The app's one messaging client: its events go to every registered listener; peer messages nobody hears are kept per peer. */
public class ChatManager {
    private static final String TAG = ChatManager.class.getSimpleName();

    private final Context context;
    private RtmClient rtmClient;
    private SendMessageOptions sendMessageOptions;
    /**
     * Copy-on-write, so the callback can iterate while a listener is added or removed, without
     * ConcurrentModificationException.
     */
    private final List<RtmClientListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Maps each peer id to the messages received while no listener was registered, in arrival
     * order; it is guarded by this object's lock.
     */
    private final Map<String, List<RtmMessage>> offlineMessages = new HashMap<>();

    public ChatManager(Context context) {
        this.context = context;
    }

    public void init() {
        try {
            rtmClient = RtmClient.createInstance(context, context.getString(R.string.agora_app_id_tmp), new RtmClientListener() {
                @Override
                public void onConnectionStateChanged(int state, int reason) {
                    for (RtmClientListener listener : listeners) {
                        listener.onConnectionStateChanged(state, reason);
                    }
                }

                @Override
                public void onMessageReceived(RtmMessage message, String peerId) {
                    // A message is stored only when nobody is registered; when any listener is
                    // registered it goes only to the listeners and is not kept.
                    if (listeners.isEmpty()) {
                        keepOfflineMessage(message, peerId);
                    } else {
                        for (RtmClientListener listener : listeners) {
                            listener.onMessageReceived(message, peerId);
                        }
                    }
                }

                @Override
                public void onTokenExpired() {
                    for (RtmClientListener listener : listeners) {
                        listener.onTokenExpired();
                    }
                }
            });
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            // Failure to create the client is rethrown unchecked, so the caller of init() stops
            // here.
            throw new RuntimeException("messaging client could not start: " + e);
        }
        sendMessageOptions = new SendMessageOptions();
        sendMessageOptions.enableOfflineMessaging = true;
    }

    public RtmClient getRtmClient() {
        return rtmClient;
    }

    public void registerListener(RtmClientListener listener) {
        // Registering the same listener twice is ignored, so it gets each event once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterListener(RtmClientListener listener) {
        listeners.remove(listener);
    }

    public SendMessageOptions getSendMessageOptions() {
        return sendMessageOptions;
    }

    private synchronized void keepOfflineMessage(RtmMessage message, String peerId) {
        List<RtmMessage> list = offlineMessages.get(peerId);
        if (list == null) {
            list = new ArrayList<>();
            offlineMessages.put(peerId, list);
        }
        list.add(message);
    }

    public synchronized List<RtmMessage> getAllOfflineMessages(String peerId) {
        List<RtmMessage> list = offlineMessages.get(peerId);
        // Returns a copy, so the caller can iterate while new messages are being stored; an
        // unknown peer gives an empty list.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public synchronized void removeAllOfflineMessages(String peerId) {
        offlineMessages.remove(peerId);
    }
}
