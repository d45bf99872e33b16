/*
 * Collects static helpers for phone-number text and call state. normalizePhoneNumber and
 * stripDialPrefix clean number strings. isInvalidNumber, containsDigit, isNumeric and
 * validatePhoneNumber check them, and isEmergencyNumber compares them with the EmergencyNumbers
 * table. Broadcast intents are turned into TelephonyManager call-state ints and back, and the
 * hasChanged family compares an old and a new state int. No state is shared; each method works
 * only on its arguments and the system services it asks for.
 */
package com.calldorado.util;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calldorado.android.Logger;
import com.calldorado.manual_search.CDOPhoneNumber;
import com.calldorado.manual_search.CDOSearchProcessListener;

public class PhoneNumberUtils
{
	private static final String TAG = PhoneNumberUtils.class.getSimpleName();


	/**
	 * Strips spaces, dashes and brackets, so "(+45) 12-34" becomes "+451234"; null comes back as
	 * null.
	 */
	public static String normalizePhoneNumber(String phoneNumber)
	{
		if (phoneNumber == null)
		{
			return null;
		}

		phoneNumber = phoneNumber.replace(" ", "");
		phoneNumber = phoneNumber.replace("-", "");
		phoneNumber = phoneNumber.replace("(", "");
		phoneNumber = phoneNumber.replace(")", "");

		// When a "*" is present, only the text before the last "*" is kept, e.g. "12*34" becomes "12".
		int index = phoneNumber.lastIndexOf("*");
		if (index != -1)
		{
			phoneNumber = phoneNumber.substring(0, index);
		}
		// Runs after the star cut; a leading "000" loses two zeros, so "000123" becomes "0123".
		if (phoneNumber.startsWith("000"))
		{
			phoneNumber = phoneNumber.substring(2);
		}

		return phoneNumber;
	}


	/**
	 * After "0#", everything up to and including the next '#' is removed, e.g. "0#31#555" gives
	 * "555". After a leading '*' or '#', text up to the first '#' (or, failing that, the first
	 * '*') is removed, e.g. "*31#555" gives "555" and "*31#" gives "". When no later separator
	 * exists only the prefix goes, so "#555" gives "555". Other text is returned unchanged.
	 */
	public static String stripDialPrefix(String number)
	{
		if (number == null)
		{
			return number;
		}
		if (number.startsWith("0#"))
		{
			number = number.substring(2);
			int i = number.indexOf("#");
			if (i == -1)
			{
				return number;
			}
			if (i == number.length())
			{
				return "";
			}
			else
			{
				number = number.substring(i + 1);
			}
		}
		else if (number.startsWith("*") || number.startsWith("#"))
		{
			number = number.substring(1);
			int i = number.indexOf("#");
			if (i == -1)
			{
				i = number.indexOf("*");
			}
			if (i == -1)
			{
				return number;
			}
			if (i == number.length())
			{
				return "";
			}
			else
			{
				number = number.substring(i + 1);
			}
		}

		return number;
	}


	/**
	 * Treats null, empty and the exact strings "-1", "(-1)", "-2" and "(-2)" as unusable; any
	 * other text passes, even without digits.
	 */
	public static boolean isInvalidNumber(String phoneNumber)
	{
		return phoneNumber == null ||
				phoneNumber.length() == 0 ||
				phoneNumber.compareTo("-1") == 0 ||
				phoneNumber.compareTo("(-1)") == 0 ||
				phoneNumber.compareTo("-2") == 0 ||
				phoneNumber.compareTo("(-2)") == 0;
	}

	// check if string contain any of 0 1 2 3 4 5 6 7 8 9

	public static boolean containsDigit(String s)
	{
		boolean containsDigit = false;

		if (s != null)
		{
			for (int i = 0; i < s.length(); i++)
			{
				if (s.charAt(i) >= '0' && s.charAt(i) <= '9')
				{
					containsDigit = true;
					break;
				}
			}
		}

		return containsDigit;
	}

	/**
	 * Relies on Double.parseDouble, so decimal and exponent forms such as "1.5" or "2e3" count as
	 * numeric while "+45 12" does not.
	 */
	public static boolean isNumeric(String str)
	{
		try
		{
			Double.parseDouble(str);
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}

	private static boolean isLengthInvalid(String phoneNumber)
	{
		// Checking if length is inside appropriate values
		return phoneNumber == null || TextUtils.isEmpty(phoneNumber) || phoneNumber.length() >= 128;
	}

	/**
	 * Builds the character class [:!";<>=|&?] and splits with limit 2. The result therefore has
	 * two parts exactly when at least one of those characters appears, e.g. "12?3" yields "12" and
	 * "3".
	 */
	private static boolean containsIllegalChars(String phoneNumber)
	{
		// Checking for illegal characters
		String[] illegalCharacters = {":", "!", "\"", ";", "<", ">", "=", "|", "&", "?"};

		// Create regex string containing characters to exclude.
		String regex = "[";
		for (String illegalCharacter : illegalCharacters)
		{
			regex += illegalCharacter; // Add a character to the regex
		}
		regex += "]"; // Close regex string

		// Run split method on the string containing each character. If it returns > 1
		// the string contains an illegal character
		String[] number = phoneNumber.split(regex, 2);
		if (number.length > 1)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns true when the number is rejected and false only when it passes every check. Checks
	 * run in order: null, then length (empty, or 128 characters and over), then illegal
	 * characters. The first failure reports its error code to processListener, if one is given,
	 * and stops.
	 */
	public static boolean validatePhoneNumber(CDOPhoneNumber phoneNumber,
											  CDOSearchProcessListener processListener)
	{


		if (phoneNumber != null && phoneNumber.getPhoneNumber() != null)
		{
			// Checking length
			if (isLengthInvalid(phoneNumber.getPhoneNumber()))
			{
				try
				{
					// Throwing and catching at once prints a stack trace; the listener call
					// follows in the same catch.
					throw new Exception("Phonenumber is not correct length");
				}
				catch (Exception e)
				{
					e.printStackTrace();

					if (processListener != null)
					{
						processListener.onSearchFailed("ERROR_PHONENUMBER_INCORRECT_LENGTH");
					}
				}
				return true;
			}


			// Checking for illegal chars
			if (containsIllegalChars(phoneNumber.getPhoneNumber()))
			{
				try
				{
					throw new Exception("Phonenumber contains illegal characters");
				}
				catch (Exception e)
				{
					e.printStackTrace();

					if (processListener != null)
					{
						processListener.onSearchFailed("ERROR_PHONENUMBER_CONTAINS_ILLEGAL_CHARS");
					}
				}
				return true;
			}


			return false;
		}


		if (processListener != null)
		{
			processListener.onSearchFailed("ERROR_PHONENUMBER_NULL");
		}
		return true;
	}

	public static boolean hasCallLogPermission(Context context)
	{

		String model = Build.MANUFACTURER;

		Logger.log(TAG, "model is = " + model);
		// On devices whose manufacturer string is exactly "HUAWEI", the permission is reported as
		// missing without asking the system.
		if (model.equals("HUAWEI"))
		{
			return false;
		}

		int result = context.getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALL_LOG);

		Logger.log(TAG, "Permission to read from log: " + result);

		return (result == PackageManager.PERMISSION_GRANTED);
	}

	/**
	 * True only when both arguments are non-null, mcc is a key of EmergencyNumbers and number
	 * equals one of its entries exactly. For example, ("460", "120") is true but ("460", "0120")
	 * is false.
	 */
	public static boolean isEmergencyNumber(String mcc, String number)
	{

		Logger.log(TAG, "mcc = " + mcc + " : number = " + number);

		if(number == null || mcc == null) return  false;

		String[] emergencyNumbers = EmergencyNumbers.EMERGENCY_NUMBERS.get(mcc);

		if(emergencyNumbers == null)
		{
			return false;
		}
		else
		{
			for(String emergencyNumber : emergencyNumbers)
			{
				if(emergencyNumber.equals(number))
				{
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Joins the extras as key=value pairs separated by commas, with no trailing comma, e.g.
	 * "state=RINGING,extra=1"; the counter i spots the last key. An intent without extras gives
	 * "".
	 */
	public static String extrasToString(Intent intent)
	{
		StringBuilder builder = new StringBuilder();
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			int i = 0;
			for (String key : bundle.keySet())
			{
				builder.append(key);
				builder.append("=");
				builder.append(intent.getExtras().get(key));
				if (i != bundle.size() - 1)
				{
					builder.append(",");
				}
				i++;
			}
		}
		return builder.toString();
	}

	/**
	 * Maps the EXTRA_STATE text to a TelephonyManager call-state int; missing extras, a missing
	 * state or an unrecognised value all give CALL_STATE_IDLE.
	 */
	public static int getCallStateFromIntent(Intent intent)
	{
		int phoneState = TelephonyManager.CALL_STATE_IDLE;

		if (intent.getExtras() != null && intent.getExtras().getString(TelephonyManager.EXTRA_STATE) != null)
		{
			String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
			Logger.log(TAG, "TelephonyManager.EXTRA_STATE: " + state);

			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state))
			{
				phoneState = TelephonyManager.CALL_STATE_IDLE;
			}
			else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state))
			{
				phoneState = TelephonyManager.CALL_STATE_OFFHOOK;
			}
			else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state))
			{
				phoneState = TelephonyManager.CALL_STATE_RINGING;
			}
		}
		return phoneState;
	}

	/**
	 * Reverses getCallStateFromIntent; any int outside the three known states maps to the idle
	 * text.
	 */
	public static String callStateToString(int callState)
	{
		String state;
		switch (callState)
		{
			case TelephonyManager.CALL_STATE_IDLE:
			{
				state = TelephonyManager.EXTRA_STATE_IDLE;
				break;
			}
			case TelephonyManager.CALL_STATE_RINGING:
			{
				state = TelephonyManager.EXTRA_STATE_RINGING;
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK:
			{
				state = TelephonyManager.EXTRA_STATE_OFFHOOK;
				break;
			}
			default:
			{
				state = TelephonyManager.EXTRA_STATE_IDLE;
				break;
			}
		}
		return state;
	}

	/**
	 * True when the new state is not idle (CALL_STATE_IDLE is 0) and differs from the old one,
	 * e.g. 0 to 1 is true and 2 to 0 is false.
	 */
	public static boolean hasChanged(int oldValue, int currentValue)
	{
		return currentValue != 0 && isNotEqual(oldValue, currentValue);
	}

	/**
	 * True only for a move into state 0 from any other value, e.g. 2 to 0 is true and 0 to 0 is
	 * false.
	 */
	public static boolean hasChangedFromZero(int oldValue, int currentValue)
	{
		return currentValue == 0 && isNotEqual(oldValue, currentValue);
	}

	/**
	 * Checks the keyguard first. If the keyguard service is absent or not restricting input, the
	 * check falls back to the power service, and a missing power service counts as unlocked.
	 */
	public static boolean isScreenLocked(Context context)
	{

		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode())
		{
			return true;
		}
		else
		{
			// a screen that is switched off counts as locked
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			// isInteractive exists from API 20 (KITKAT_WATCH); older releases use isScreenOn
			// instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
			{
				return powerManager != null && !powerManager.isInteractive();
			}
			else
			{
				return powerManager != null && !powerManager.isScreenOn();
			}
		}
	}

	/**
	 * Like hasChanged, but also false whenever the old state is CALL_STATE_RINGING, e.g. 1 to 2 is
	 * false while 0 to 2 is true.
	 */
	public static boolean hasChangedNotOne(int oldValue, int currentValue)
	{
		return hasChanged(oldValue, currentValue) && oldValue != TelephonyManager.CALL_STATE_RINGING;
	}

	public static boolean isNotEqual(int oldValue, int currentValue)
	{
		return oldValue != currentValue;
	}

}
