// Stand-in for anjlab billing's purchase info: the store's purchase JSON (its signature is not kept).
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
    public final String responseData;

    public PurchaseInfo(String responseData, String signature) {
        this.responseData = responseData;
    }
}
