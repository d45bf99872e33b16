// Stand-in for Agora RTM's channel (the channel half of the messaging-server replacement, see
// RtmClient): members join and leave, the others hear of it, and messages reach the other members.
package io.agora.rtm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * onAttributesUpdated is never fired from here, because no channel attributes are kept.
 */
public class RtmChannel {
    /** Joined channel objects by channel id; guarded by RtmClient.class like all server state. */
    private static final Map<String, List<RtmChannel>> JOINED = new HashMap<>();

    private final RtmClient client;
    private final String id;
    private final RtmChannelListener listener;
    private String memberId;
    private boolean released;

    RtmChannel(RtmClient client, String id, RtmChannelListener listener) {
        this.client = client;
        this.id = id;
        this.listener = listener;
    }

    public void join(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (released) {
                RtmClient.fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_NOT_INITIALIZED);
            } else if (client.userId == null) {
                RtmClient.fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_USER_NOT_LOGGED_IN);
            } else if (memberId != null) {
                RtmClient.fail(callback, RtmStatusCode.JoinChannelError.JOIN_CHANNEL_ERR_ALREADY_JOINED);
            } else {
                memberId = client.userId;
                List<RtmChannel> members = JOINED.computeIfAbsent(id, k -> new ArrayList<>());
                RtmChannelMember joiner = new RtmChannelMember(memberId, id);
                for (RtmChannel other : members) RtmClient.post(() -> other.listener.onMemberJoined(joiner));
                members.add(this);
                RtmClient.succeed(callback, null);
                countChanged(members);
            }
        }
    }

    public void leave(ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (memberId == null) {
                RtmClient.fail(callback, RtmStatusCode.LeaveChannelError.LEAVE_CHANNEL_ERR_NOT_IN_CHANNEL);
            } else {
                remove();
                RtmClient.succeed(callback, null);
            }
        }
    }

    public void release() {
        synchronized (RtmClient.class) {
            if (memberId != null) remove();
            released = true;
        }
    }

    /**
     * Delivery is in-process with no server round trip, and the callback reports success once
     * every other member's event is queued.
     */
    public void sendMessage(RtmMessage message, ResultCallback<Void> callback) {
        synchronized (RtmClient.class) {
            if (memberId == null) {
                RtmClient.fail(callback, RtmStatusCode.ChannelMessageError.CHANNEL_MESSAGE_ERR_FAILURE);
                return;
            }
            RtmChannelMember sender = new RtmChannelMember(memberId, id);
            for (RtmChannel other : JOINED.get(id)) {
                if (other == this) continue;
                RtmMessage copy = new RtmMessage(message.getText());
                RtmClient.post(() -> other.listener.onMessageReceived(copy, sender));
            }
            RtmClient.succeed(callback, null);
        }
    }

    /** Takes every channel of a client that logs out or is aborted out of its channels. */
    static void leaveAll(RtmClient client) {
        List<RtmChannel> mine = new ArrayList<>();
        for (List<RtmChannel> members : JOINED.values()) {
            for (RtmChannel channel : members) if (channel.client == client) mine.add(channel);
        }
        for (RtmChannel channel : mine) channel.remove();
    }

    private void remove() {
        List<RtmChannel> members = JOINED.get(id);
        members.remove(this);
        if (members.isEmpty()) JOINED.remove(id);
        RtmChannelMember leaver = new RtmChannelMember(memberId, id);
        memberId = null;
        for (RtmChannel other : members) RtmClient.post(() -> other.listener.onMemberLeft(leaver));
        countChanged(members);
    }

    private static void countChanged(List<RtmChannel> members) {
        int count = members.size();
        for (RtmChannel member : new ArrayList<>(members)) RtmClient.post(() -> member.listener.onMemberCountUpdated(count));
    }
}
