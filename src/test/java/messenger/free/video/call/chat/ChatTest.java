/*
 * Sets up Cal and Pat as friends with a match, so Pat appears on the history tab, and plays Pat
 * with a separate RtmClient logged in under Pat's id. A message typed on Cal's chat screen must
 * reach Pat's listener, and Pat's reply must appear as a second item in the list. Once Pat logs
 * out, sending again must show the peer-offline toast.
 */
package messenger.free.video.call.chat;

import static messenger.free.video.call.chat.FriendsTabTest.count;
import static messenger.free.video.call.chat.FriendsTabTest.row;
import static messenger.free.video.call.chat.FriendsTabTest.toast;
import static messenger.free.video.call.chat.FriendsTabTest.user;

import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import messenger.free.video.call.chat.NEW.MessageViewActivity;
import messenger.free.video.call.chat.NEW.tabs.HistoryFragment;
import messenger.free.video.call.chat.utils.Session;

/** The chat screen, reached from a friend's match card, with a peer the test plays over RTM. */
public class ChatTest extends AppTestBase {

    @Test
    public void peersExchangeMessagesAndAnOfflinePeerIsShown() throws Exception {
        String cal = signedIn("cal@x.com", new JSONObject().put("userName", "cal001").put("name", "Cal"));
        String pat = user("pat@x.com", "pat001", "Pat");
        befriend(pat, cal);
        // The match puts Pat on Cal's history tab.
        match(cal, pat);
        // Copy-on-write list, so the listener can add entries while waitUntil reads them from the
        // test thread.
        List<String> heard = new CopyOnWriteArrayList<>();
        RtmClient peer = RtmClient.createInstance(RuntimeEnvironment.getApplication(), "app", new RtmClientListener() {
            public void onConnectionStateChanged(int state, int reason) {
            }

            public void onMessageReceived(RtmMessage message, String from) {
                heard.add(from + ": " + message.getText());
            }

            public void onTokenExpired() {
            }
        });
        // Pat logs in under his server id, which is the peer name Cal's chat sends to.
        peer.login(null, pat, null);

        // Index 2 is the history tab.
        View tab = HomeTest.<HistoryFragment>select(home(), 2).getView();
        Session session = new Session(tab.getContext());
        // Waits until the tab's load has stored Pat in the session's friend list before looking
        // for his row.
        waitUntil(() -> session.get_friendlist().contains(pat));
        row(tab, R.id.recycler_history, "Pat").findViewById(R.id.message).performClick();
        MessageViewActivity chat = follow(MessageViewActivity.class);
        EditText text = chat.findViewById(R.id.et_message);
        text.setText("hi Pat");
        chat.findViewById(R.id.send).performClick();
        // Entries read "sender: text", so this proves the message came from Cal's id.
        waitUntil(() -> heard.contains(cal + ": hi Pat"));

        RtmMessage hello = peer.createMessage();
        hello.setText("hello Cal");
        peer.sendMessageToPeer(cal, hello, null, null);
        View messages = chat.getWindow().getDecorView();
        // Two items: Cal's sent message and Pat's reply.
        waitUntil(() -> count(messages, R.id.recycler_messages) == 2);

        peer.logout(null);
        text.setText("still there?");
        chat.findViewById(R.id.send).performClick();
        // The peer has logged out, so this send must end in the peer_offline toast.
        toast(chat.getString(R.string.peer_offline));
    }
}
