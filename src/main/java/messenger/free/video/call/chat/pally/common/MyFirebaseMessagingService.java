/*
 * Handles push events. A new token is stored in the Session. A data message whose type is
 * friend_call starts NewFriendCallingActivity with isCaller false, and the call fields from the
 * payload go along as extras. Other message types are ignored.
 */
package messenger.free.video.call.chat.pally.common;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import messenger.free.video.call.chat.NEW.NewFriendCallingActivity;
import messenger.free.video.call.chat.utils.Session;

/**
 * The app's push service: keeps the device token that login sends, and rings on a friend's call.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Payload keys are copied one-to-one into the activity's extras under the same names; a key
     * absent from the payload becomes a null extra.
     */
    private static final String[] CALL_EXTRAS = {"token", "tokenRtm", "channel", "uid",
            "otherUserName", "otherUserId", "otherUserProfilePic", "otherUserLocation"};

    @Override
    public void onNewToken(String token) {
        new Session(this).set_firebase_token(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if ("friend_call".equals(data.get("type"))) {
            Intent intent = new Intent(this, NewFriendCallingActivity.class);
            // An activity started from a service context needs its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isCaller", false);
            for (String key : CALL_EXTRAS) {
                intent.putExtra(key, data.get(key));
            }
            startActivity(intent);
        }
    }
}
