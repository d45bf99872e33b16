package messenger.free.video.call.chat.pally.rtm.model;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtm.RtmMessage;
import messenger.free.video.call.chat.pally.rtm.rtmtutorial.ChatManager;

/** The messages of one conversation with a peer. */
public class MessageListBean {
    private List<MessageBean> messageBeanList = new ArrayList<>();

    public MessageListBean(String accountOther) {
    }

    /** Starts from what the peer sent while nobody was listening. */
    public MessageListBean(String accountOther, ChatManager chatManager) {
        // This reads a copy. The kept messages stay in ChatManager until removeAllOfflineMessages
        // is called for this peer.
        for (RtmMessage message : chatManager.getAllOfflineMessages(accountOther)) {
            messageBeanList.add(new MessageBean(accountOther, message.getText(), false));
        }
    }

    public List<MessageBean> getMessageBeanList() { return messageBeanList; }
}
