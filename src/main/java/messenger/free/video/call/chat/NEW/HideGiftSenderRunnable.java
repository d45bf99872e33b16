/*
 * Hides the activity's giftSenderAnim view and cancels its animation, reaching the activity
 * through the channel listener passed to the constructor.
 */
package messenger.free.video.call.chat.NEW;

import android.view.View;

class HideGiftSenderRunnable implements Runnable {
    final RandomCallActivity.MyChannelListener listener;

    HideGiftSenderRunnable(RandomCallActivity.MyChannelListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.activity.giftSenderAnim.setVisibility(View.GONE);
        this.listener.activity.giftSenderAnim.cancelAnimation();
    }
}
