// Stand-in for Agora RTM's peer-message options (the stand-in server keeps no offline messages).
package io.agora.rtm;

public class SendMessageOptions {
    public boolean enableOfflineMessaging;
}
