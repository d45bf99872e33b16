// Stand-in for AdMob's (pre-v20) native ad; the app only keeps a list of them, which stays empty.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
}
