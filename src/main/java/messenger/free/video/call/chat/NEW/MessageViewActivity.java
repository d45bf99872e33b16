/*
 * Runs a one-to-one text chat with the peer whose id comes in the intent. onCreate builds the
 * message list from messages stored earlier for this peer plus the shared chat manager's offline
 * messages, then clears those offline messages and logs the RTM client in as the session user.
 * Sent text joins the list at once and is then sent to the peer. Received messages join the list
 * only when they come from this peer and are stored for their own chat otherwise. The listener
 * registered in onCreate is unregistered in onDestroy, because the chat manager is shared through
 * AppController.
 */
package messenger.free.video.call.chat.NEW;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;
import io.agora.rtm.RtmMessage;
import io.agora.rtm.RtmStatusCode;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.pally.common.AppController;
import messenger.free.video.call.chat.pally.rtm.MessageAdapter;
import messenger.free.video.call.chat.pally.rtm.MessageUtil;
import messenger.free.video.call.chat.pally.rtm.model.MessageBean;
import messenger.free.video.call.chat.pally.rtm.model.MessageListBean;
import messenger.free.video.call.chat.pally.rtm.rtmtutorial.ChatManager;
import messenger.free.video.call.chat.utils.Session;

/**
 * One-to-one chat with the user given by the "id" extra, over RTM peer messages.
 */
public class MessageViewActivity extends BaseActivity {

    private Session session;
    private ChatManager mChatManager;
    private RtmClient mRtmClient;
    private String mPeerId;
    /**
     * Backing list shared with the adapter. Only the UI thread changes it, because the RTM
     * callbacks hop there with runOnUiThread.
     */
    private final List<MessageBean> mMessageBeanList = new ArrayList<>();
    private MessageAdapter mMessageAdapter;
    private RecyclerView recycler_messages;
    private EditText et_message;
    /**
     * Kept in a field so the same object can be passed to unregisterListener.
     */
    private final MyRtmClientListener mClientListener = new MyRtmClientListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_view);
        session = new Session(this);
        TextView back = findViewById(R.id.back);
        TextView name = findViewById(R.id.name);
        ImageView profile_image = findViewById(R.id.profile_image);
        TextView send = findViewById(R.id.send);
        recycler_messages = findViewById(R.id.recycler_messages);
        et_message = findViewById(R.id.et_message);

        mPeerId = getIntent().getStringExtra("id");
        name.setText(getIntent().getStringExtra("name"));
        Glide.with(this).load(getIntent().getStringExtra("profileImage")).placeholder(R.drawable.placeholder).into(profile_image);

        mChatManager = AppController.get().getChatManager();
        mRtmClient = mChatManager.getRtmClient();
        mChatManager.registerListener(mClientListener);
        // Stored messages for this peer go into the list before the offline ones.
        MessageListBean messageListBean = MessageUtil.getExistMessageListBean(mPeerId);
        if (messageListBean != null) {
            mMessageBeanList.addAll(messageListBean.getMessageBeanList());
        }
        mMessageBeanList.addAll(new MessageListBean(mPeerId, mChatManager).getMessageBeanList());
        // Removed only after they have been copied into the list above.
        mChatManager.removeAllOfflineMessages(mPeerId);

        mMessageAdapter = new MessageAdapter(this, mMessageBeanList);
        recycler_messages.setLayoutManager(new LinearLayoutManager(this));
        recycler_messages.setAdapter(mMessageAdapter);

        // Logs in each time the screen opens. An already-logged-in error is treated like success.
        // The toast for any other error is posted to the UI thread, because a Toast must be shown
        // from there.
        mRtmClient.login(null, session.getid(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                if (errorInfo.getErrorCode() != RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN) {
                    runOnUiThread(() -> Utils.showShortTimeToast(MessageViewActivity.this, getString(R.string.login_failed)));
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty or whitespace-only input sends nothing.
                String msg = et_message.getText().toString().trim();
                if (!msg.isEmpty()) {
                    et_message.setText("");
                    // Shown locally before the send completes. A failed send leaves the message in
                    // the list and only shows a toast.
                    addMessage(new MessageBean(session.getid(), msg, true));
                    sendPeerMessage(msg);
                }
            }
        });
    }

    /**
     * Appends, notifies only the new row and scrolls to it. With 5 messages already shown, the new
     * one goes to index 5, which is the new size 6 minus 1.
     */
    private void addMessage(MessageBean messageBean) {
        mMessageBeanList.add(messageBean);
        mMessageAdapter.notifyItemInserted(mMessageBeanList.size() - 1);
        recycler_messages.scrollToPosition(mMessageBeanList.size() - 1);
    }

    private void sendPeerMessage(String text) {
        RtmMessage message = mRtmClient.createMessage();
        message.setText(text);
        // The options come from the chat manager, so every message from this screen is sent with
        // the same settings.
        mRtmClient.sendMessageToPeer(mPeerId, message, mChatManager.getSendMessageOptions(), new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                // An unreachable peer gets its own message, and every other error code shows the
                // generic send failure.
                runOnUiThread(() -> Utils.showShortTimeToast(MessageViewActivity.this,
                        getString(errorInfo.getErrorCode() == RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_PEER_UNREACHABLE ? R.string.peer_offline : R.string.send_msg_failed)));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Without this, the shared manager would keep calling into a destroyed activity.
        mChatManager.unregisterListener(mClientListener);
        super.onDestroy();
    }

    class MyRtmClientListener implements RtmClientListener {

        @Override
        public void onConnectionStateChanged(int state, int reason) {
        }

        @Override
        public void onMessageReceived(final RtmMessage message, final String peerId) {
            runOnUiThread(() -> {
                // Messages from other peers are saved for their own chat instead of being shown
                // here.
                if (peerId.equals(mPeerId)) {
                    addMessage(new MessageBean(peerId, message.getText(), false));
                } else {
                    MessageUtil.addMessageBean(peerId, message.getText());
                }
            });
        }

        @Override
        public void onTokenExpired() {
        }
    }
}
