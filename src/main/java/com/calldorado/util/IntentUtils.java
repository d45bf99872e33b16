/*
 * Starts e-mail and phone activities from a Context and absorbs launch failures: sendEmail only
 * prints them, while callNumber falls back from a direct call to the dialer and tells the
 * CallListener only when the dialer cannot be started either.
 */
package com.calldorado.util;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.calldorado.android.ui.CallListener;

/**
 * Helpers for starting e-mail and phone intents.
 */

public final class IntentUtils
{

	/**
	 * Sends an email through an intent
	 */
	public static void sendEmail(Context context, String emailAddress, String subject, String text)
	{

		// The mailto URI carries only the address; subject and body go in extras, and the body
		// text is parsed as HTML into styled text.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));

		try
		{
			// The chooser lets the user pick the mail app; any exception from the launch is
			// printed and dropped.
			context.startActivity(Intent.createChooser(emailIntent, null));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Calls the number directly when CALL_PHONE is granted, otherwise opens the dialer.
	 * The listener is notified when no activity could be started.
	 */
	public static void callNumber(Context context, String number, CallListener callListener)
	{
		if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
		{
			try
			{
				// An empty or null number opens the dialer with no number instead of calling.
				if (TextUtils.isEmpty(number))
				{
					context.startActivity(new Intent(Intent.ACTION_DIAL));
				}
				else
				{
					// Only surrounding whitespace is trimmed; spaces inside the number are kept.
					String uri = "tel:" + number.trim();
					context.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
				}
			}
			catch (ActivityNotFoundException ex)
			{
				ex.printStackTrace();
				try
				{
					// ACTION_DIAL needs no permission, so it is the fallback when no activity
					// handles the call intent or the call is refused at launch.
					context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.trim(), null)));
				}
				catch (Exception dialException)
				{
					dialException.printStackTrace();
					callListener.onCallFailed();
				}

			}
			catch (SecurityException se)
			{
				se.printStackTrace();

				try
				{
					context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.trim(), null)));
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
					callListener.onCallFailed();
				}
			}
		}
		else
		{
			try
			{
				// Without CALL_PHONE the number is only prefilled in the dialer and the user
				// places the call.
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number.trim(), null)));
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				callListener.onCallFailed();
			}
		}
	}

}
