// Stand-in for AdMob's (pre-v20) native ad loader; the app only declares one.
package com.google.android.gms.ads;

public class AdLoader {
    private AdLoader() {
    }
}
