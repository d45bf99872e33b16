/*
 * Hosts one rewarded video ad as a screen that is started for a result. onCreate presets a
 * cancelled result and starts loading the ad. The listener then shows the ad as soon as it loads,
 * switches the result to OK when the reward is granted, and finishes the activity when the ad
 * closes or fails to load. The ad object follows the activity lifecycle through onResume, onPause
 * and onDestroy.
 */
package messenger.free.video.call.chat.NEW;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import messenger.free.video.call.chat.R;

/**
 * Shows one rewarded video ad. Returns RESULT_OK with result "watched" once the reward is earned;
 * otherwise (no ad, or closed early) the result is cancelled.
 */
public class AdActivity extends BaseActivity implements RewardedVideoAdListener {

    private RewardedVideoAd mRewardedVideoAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        // Set first so that any exit before a reward, including a back press or a load failure,
        // reports cancelled to the caller.
        setResult(RESULT_CANCELED);
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        mRewardedVideoAd.loadAd(getString(R.string.ad_rewarded_video), new AdRequest.Builder().build());
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shown immediately, so the ad plays without any further user step once the screen opens.
        mRewardedVideoAd.show();
    }

    @Override
    public void onRewarded(RewardItem reward) {
        // Only records the result. The activity finishes later in onRewardedVideoAdClosed, and
        // that is when the caller receives the result.
        setResult(RESULT_OK, new Intent().putExtra("result", "watched"));
    }

    @Override
    public void onRewardedVideoAdClosed() {
        finish();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(this, R.string.no_ad_available, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    protected void onResume() {
        mRewardedVideoAd.resume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        mRewardedVideoAd.pause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mRewardedVideoAd.destroy(this);
        super.onDestroy();
    }
}
