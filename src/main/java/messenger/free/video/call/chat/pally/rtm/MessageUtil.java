package messenger.free.video.call.chat.pally.rtm;

import java.util.HashMap;
import java.util.Map;

import messenger.free.video.call.chat.pally.rtm.model.MessageBean;
import messenger.free.video.call.chat.pally.rtm.model.MessageListBean;

/** Conversations kept in memory for this process, one per peer. */
public class MessageUtil {
    /**
     * Guarded by the class lock, because every access goes through a static synchronized method.
     */
    private static final Map<String, MessageListBean> conversations = new HashMap<>();

    public static synchronized MessageListBean getExistMessageListBean(String peerId) {
        // Returns null when nothing has arrived from this peer yet.
        return conversations.get(peerId);
    }

    /** Files a message received from the peer under its conversation. */
    public static synchronized void addMessageBean(String peerId, String text) {
        MessageListBean bean = conversations.get(peerId);
        if (bean == null) {
            bean = new MessageListBean(peerId);
            conversations.put(peerId, bean);
        }
        // false marks the message as the peer's, so it is drawn on the start side.
        bean.getMessageBeanList().add(new MessageBean(peerId, text, false));
    }
}
