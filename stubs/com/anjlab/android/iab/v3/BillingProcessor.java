// Stand-in for anjlab's in-app billing library (1.x API) over Google Play billing. There is no Play
// Store here and every purchase answers unpaid (user cancelled). Only a test may mark a product
// paid, with markPaidForTest; the next purchase of it then succeeds, and consuming it makes it
// unpaid again.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * Answers every billing call on the main looper without starting any Play purchase flow or using
 * the activity it is given.
 */
public class BillingProcessor {
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    /** Constants.BILLING_RESPONSE_RESULT_USER_CANCELED */
    private static final int USER_CANCELED = 1;
    private static final Set<String> PAID = new HashSet<>();
    private static int orders;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String packageName;
    private IBillingHandler handler;

    private BillingProcessor(Context context, IBillingHandler handler) {
        this.packageName = context.getPackageName();
        this.handler = handler;
    }

    /**
     * The license key is ignored in this stub, whereas the library uses it to verify purchase
     * signatures.
     */
    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(context, handler);
    }

    /** Test hook: the store takes payment for the next purchase of this product. */
    public static synchronized void markPaidForTest(String productId) {
        PAID.add(productId);
    }

    public void initialize() {
        main.post(() -> {
            if (handler != null) handler.onBillingInitialized();
        });
    }

    public boolean purchase(Activity activity, String productId) {
        TransactionDetails details = paidPurchase(productId);
        main.post(() -> {
            if (handler == null) return;
            if (details != null) handler.onProductPurchased(productId, details);
            else handler.onBillingError(USER_CANCELED, null);
        });
        return true;
    }

    public boolean consumePurchase(String productId) {
        synchronized (BillingProcessor.class) {
            return PAID.remove(productId);
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false in this stub, unlike the library, which returns true for its own purchase
        // request code.
        return false;
    }

    public void release() {
        handler = null;
    }

    private TransactionDetails paidPurchase(String productId) {
        int order;
        synchronized (BillingProcessor.class) {
            if (!PAID.contains(productId)) return null;
            order = ++orders;
        }
        try {
            JSONObject data = new JSONObject()
                    .put("orderId", "GPA.0000-" + order)
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("developerPayload", "")
                    .put("purchaseToken", "purchase-token-" + order);
            return new TransactionDetails(new PurchaseInfo(data.toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
