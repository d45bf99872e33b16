// Stand-in for AdMob's (pre-v20) reward (never handed out: rewarded ads never fill).
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();

    int getAmount();
}
