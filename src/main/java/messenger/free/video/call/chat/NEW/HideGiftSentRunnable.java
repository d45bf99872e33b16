/*
 * Hides the activity's gift-sent animation along with both the sent and received gift images, then
 * cancels that animation, reaching the activity through the channel listener given to the
 * constructor.
 */
package messenger.free.video.call.chat.NEW;

import android.view.View;

class HideGiftSentRunnable implements Runnable {
    final RandomCallActivity.MyChannelListener listener;

    HideGiftSentRunnable(RandomCallActivity.MyChannelListener listener) {
        this.listener = listener;
    }

    public void run() {
        this.listener.activity.giftSentAnim.setVisibility(View.GONE);
        this.listener.activity.giftReceivedIv.setVisibility(View.GONE);
        this.listener.activity.giftSentIv.setVisibility(View.GONE);
        this.listener.activity.giftSentAnim.cancelAnimation();
    }
}
