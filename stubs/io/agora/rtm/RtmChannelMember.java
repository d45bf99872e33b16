// Stand-in for Agora RTM's channel member.
package io.agora.rtm;

public class RtmChannelMember {
    private final String userId;

    /**
     * channelId is dropped, so there is no getChannelId, which the real member has.
     */
    RtmChannelMember(String userId, String channelId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
