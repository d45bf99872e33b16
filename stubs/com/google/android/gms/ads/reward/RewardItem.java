// Stand-in for AdMob's (pre-v20) reward: the blank ad's reward carries nothing the app reads.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
