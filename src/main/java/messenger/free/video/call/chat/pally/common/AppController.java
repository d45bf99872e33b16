/*
 * Sets up process-wide state when the process starts. It records itself as the static instance,
 * then initialises shared preferences and Branch. It then creates and initialises one ChatManager,
 * which other code reaches through get().getChatManager().
 */
package messenger.free.video.call.chat.pally.common;

import android.app.Application;

import io.branch.referral.Branch;

import messenger.free.video.call.chat.pally.rtm.rtmtutorial.ChatManager;
import messenger.free.video.call.chat.utils.SharedPrefs;

/** The Application: process-wide set-up and the one messaging client. */
public class AppController extends Application {
    private static AppController instance;
    private ChatManager chatManager;

    public static AppController get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that get() already works for the set-up calls below; until onCreate runs,
        // get() returns null.
        instance = this;
        SharedPrefs.init(this);
        Branch.getAutoInstance(this);
        chatManager = new ChatManager(this);
        chatManager.init();
    }

    public ChatManager getChatManager() {
        return chatManager;
    }
}
