/*
 * Plays the other party in call tests: the constructor registers a unique server account and logs
 * an RTM client in under that account's id. join opens an RTM channel whose incoming text messages
 * are parsed as JSON into got; send writes key-value pairs as one JSON message to that channel,
 * and await takes matching messages back off the list. joinRtc adds an RTC engine whose callbacks
 * set connected and offline. join must therefore come before send and await, and the fields are
 * written from SDK callback threads as well as from the test.
 */
package messenger.free.video.call.chat;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmChannelAttribute;
import io.agora.rtm.RtmChannelListener;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;

/** The second user of a call, played by the test: a server account, its own RTM client and RTC engine. */
final class Peer {
    final String id, userName;
    /**
     * A copy-on-write list lets the channel callback add messages while await iterates and removes
     * them, without a concurrent modification error.
     */
    final List<JSONObject> got = new CopyOnWriteArrayList<>();
    /**
     * Written from RTC callbacks and read by the test thread, hence volatile.
     */
    volatile boolean offline, connected;
    RtmClient rtm;
    RtmChannel channel;
    RtcEngine rtc;

    Peer(String name) throws Exception {
        // The nanoTime suffix makes the user name, and the email built from it, unique per peer.
        userName = name + System.nanoTime();
        id = AppTestBase.server.register(userName + "@peer.test", null, new JSONObject()
                .put("userName", userName).put("name", name).put("gender", "Male").put("country", "India"));
        rtm = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", new RtmClientListener() {
            public void onConnectionStateChanged(int state, int reason) {
            }

            public void onMessageReceived(RtmMessage message, String peerId) {
            }

            public void onTokenExpired() {
            }
        });
        // Logs in with no token, using the server id as the RTM user id.
        rtm.login(null, id, null);
    }

    /** A user that waits in the random search with its own room. */
    static Peer waiting(String name, String query) throws Exception {
        Peer p = new Peer(name);
        String room = "R" + System.nanoTime();
        // The peer joins its own room before it is put in the search, so messages sent to the room
        // are captured from the start.
        p.join(room);
        AppTestBase.waitInSearch(p.id, query, room);
        return p;
    }

    void join(String channelId) {
        channel = rtm.createChannel(channelId, new RtmChannelListener() {
            public void onMemberCountUpdated(int count) {
            }

            public void onAttributesUpdated(List<RtmChannelAttribute> attributes) {
            }

            public void onMessageReceived(RtmMessage message, RtmChannelMember from) {
                try {
                    // Each channel text is parsed as JSON; a text that is not JSON fails inside
                    // the callback with IllegalStateException.
                    got.add(new JSONObject(message.getText()));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }

            public void onMemberJoined(RtmChannelMember member) {
            }

            public void onMemberLeft(RtmChannelMember member) {
            }
        });
        channel.join(null);
    }

    void send(Object... kv) throws Exception {
        JSONObject m = new JSONObject();
        // Arguments alternate between key and value: send("type", "end", "n", 1) builds an object
        // with type "end" and n 1. Keys must be strings, and an odd count fails with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        RtmMessage message = rtm.createMessage();
        message.setText(m.toString());
        // channel stays null until join runs, so send needs a prior join.
        channel.sendMessage(message, null);
    }

    /** The first message of that type the app sent (taken off the list). */
    JSONObject await(String type) {
        // A one-slot array carries the match out of the lambda, which can only capture effectively
        // final locals.
        JSONObject[] found = new JSONObject[1];
        AppTestBase.waitUntil(() -> {
            for (JSONObject m : got) {
                if (type.equals(m.optString("type"))) {
                    // Because the match is removed, a second await for the same type waits for a
                    // new message.
                    got.remove(m);
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    void joinRtc(String token, String channelId, int uid) throws Exception {
        rtc = RtcEngine.create(RuntimeEnvironment.getApplication(), "app", new IRtcEngineEventHandler() {
            @Override
            public void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
                // connected turns true once video from another user is decoded, and offline turns
                // true once another user leaves the RTC channel.
                connected = true;
            }

            @Override
            public void onUserOffline(int uid, int reason) {
                offline = true;
            }
        });
        rtc.joinChannel(token, channelId, null, uid);
    }

    void joinRtc(JSONObject joinRoom) throws Exception {
        // Reads the token, channel and uid keys of a joinRoom message.
        joinRtc(joinRoom.getString("token"), joinRoom.getString("channel"), joinRoom.getInt("uid"));
    }

    /** A call to the app server as this user (POST with a JSON body, or GET when body is null). */
    JSONObject api(String path, JSONObject body) throws Exception {
        // The request goes out under this peer's id through the base class helper, with "api/" put
        // in front of the path.
        return AppTestBase.api(id, body == null ? "GET" : "POST", "api/" + path, body);
    }
}
