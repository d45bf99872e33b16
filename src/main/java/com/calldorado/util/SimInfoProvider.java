package com.calldorado.util;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;

import com.calldorado.android.Logger;

import java.util.List;

/**
 * Reads the MCC, MNC or country ISO from the active SIM subscriptions.
 */
public class SimInfoProvider {
    private static final String TAG = SimInfoProvider.class.getSimpleName();

    private SubscriptionManager subscriptionManager;
    private SubscriptionChangeListener subscriptionWatcher;
    private boolean listening = false;

    /**
     * Returns information about the sim card.
     *
     * @param context the application context
     * @param filter  0 for MCC, 1 for MNC, 2 for the country ISO
     * @return return the queried info. if any
     */
    public final String getSimInfo(Context context, int filter) {
        String simInfo = null;
        // SubscriptionManager exists only from API 22, so older versions always return null.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
            subscriptionManager = SubscriptionManager.from(context);
            if (subscriptionManager == null) {
                return null;
            } else {
                // The list is checked for null only when READ_PHONE_STATE is held; otherwise the
                // catch below covers a null list or the refused query.
                if (PermissionChecker.hasPermission(context, android.Manifest.permission.READ_PHONE_STATE)) {
                    if (subscriptionManager.getActiveSubscriptionInfoList() == null) {
                        return null;
                    }
                }
                try {
                    List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                    for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                        switch (filter) {
                            case 0:
                                //MCC
                                simInfo = String.valueOf(subscriptionInfo.getMcc());
                                Logger.debug(TAG, "MCC " + simInfo);
                                break;
                            case 1:
                                //MNC
                                simInfo = String.valueOf(subscriptionInfo.getMnc());
                                Logger.debug(TAG, "MNC " + simInfo);
                                break;
                            case 2:
                                //COUNTRY_ISO
                                simInfo = subscriptionInfo.getCountryIso();
                                Logger.debug(TAG, "COUNTRY_ISO " + simInfo);
                                break;
                        }
                        // For MCC, a subscription whose carrier is "No service" is skipped in
                        // favour of the next one, and otherwise the first non-null value wins. If
                        // every subscription has no service, the last one's MCC is returned.
                        if (filter == 0 && simInfo != null && subscriptionInfo.getCarrierName() != null)
                            if (subscriptionInfo.getCarrierName().toString().equalsIgnoreCase("No service")) {
                                Logger.info(TAG, "Trying next MCC");
                                continue;
                            }
                        if (simInfo != null) break;

                    }
                } catch (NullPointerException | SecurityException e) {
                    return null;
                }
            }
        } else {
            Logger.debug(TAG, "multipleSim not compatible");
        }


        Logger.debug(TAG, "Returning: " + simInfo);
        return simInfo;
    }


    /**
     * Starts the listener for subscription changes, which refreshes the MCC on every change.
     *
     * @param context the context to listen from
     */
    public final void startListening(Context context) {
        // Registers at most one watcher per instance.
        if (subscriptionWatcher == null && !listening) {
            subscriptionWatcher = new SubscriptionChangeListener(new SubscriptionChangeListener.SubscriptionChangedCallback() {
                @Override
                public void onChanged() {
                    // The returned MCC is not kept; only getSimInfo's side effects remain.
                    getSimInfo(context, 0);
                }
            });
            // subscriptionManager is assigned in getSimInfo, so getSimInfo must have run on API 22
            // or higher first.
            subscriptionManager.addOnSubscriptionsChangedListener(subscriptionWatcher);
            listening = true;
        }
    }

    /**
     * Informs the caller as to whether the listener was started or not
     */
    public final boolean isListening() {
        return listening;
    }

}
