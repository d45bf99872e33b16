// Stand-in for anjlab billing's transaction details.
package com.anjlab.android.iab.v3;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetails {
    public final PurchaseInfo purchaseInfo;
    public final String productId;

    public TransactionDetails(PurchaseInfo info) {
        purchaseInfo = info;
        try {
            productId = new JSONObject(info.responseData).getString("productId");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
