/*
 * Relays the platform's notice that active subscriptions changed to the single callback supplied
 * at construction.
 */
package com.calldorado.util;

import android.telephony.SubscriptionManager;

import com.calldorado.android.Logger;

public class SubscriptionChangeListener extends SubscriptionManager.OnSubscriptionsChangedListener
{
	private static final String TAG = SubscriptionChangeListener.class.getSimpleName();
	private SubscriptionChangedCallback listener;

	public interface SubscriptionChangedCallback
	{
		void onChanged();
	}

	public SubscriptionChangeListener(SubscriptionChangedCallback listener)
	{
		super();
		this.listener = listener;
	}

	/**
	 * Callback invoked when the information about the active subscriptions changes.
	 */
	@Override
	public void onSubscriptionsChanged()
	{
		// Logs, then calls onChanged on the stored callback each time the platform reports a
		// change.
		super.onSubscriptionsChanged();
		Logger.log(TAG, "onSubscriptionsChanged");
		listener.onChanged();
	}
}
