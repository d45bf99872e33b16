/*
 * Keeps a queue of missed calls as one string in the default SharedPreferences under
 * "unanswered_calls_linked_list". Each item ends with "_;@" and holds six fields split by "_,@":
 * number, call time, last arrival millis, repeat count, answered and read. addItem inserts or
 * bumps an entry and re-sorts so the most repeated, then newest, call leads. getNextCall reads the
 * head, dropping stale heads, and notifyCallCompleted removes matching numbers. Changes are
 * written back to preferences, and a parse failure in addItem, notifyCallCompleted, getNextCall or
 * clearFirst wipes the whole queue.
 */
package com.calldorado.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.calldorado.android.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class UnansweredCallsQueue
{
	public static final String TAG = UnansweredCallsQueue.class.getSimpleName();
	private static UnansweredCallsQueue instance;
	private String ITEM_SEPARATOR = "_;@";
	private String FIELD_SEPARATOR = "_,@";
	private Context context;
	private String linkedList;

	private UnansweredCallsQueue(Context context)
	{
		this.context = context;
		linkedList = PreferenceManager.
				getDefaultSharedPreferences(context).
				getString("unanswered_calls_linked_list", "");
		Logger.log(TAG, "StringLinkedList: " + linkedList);
		// A stored value made only of the item separator is read as an empty queue.
		if (TextUtils.equals(ITEM_SEPARATOR, linkedList))
		{
			linkedList = "";
		}
	}

	/**
	 * Drops any earlier instance and builds a new one on every call, so each caller gets state
	 * freshly read from preferences rather than a shared copy.
	 */
	public static UnansweredCallsQueue getInstance(Context context)
	{
		if (instance != null)
		{
			instance = null;
		}
		synchronized (UnansweredCallsQueue.class)
		{
			instance = new UnansweredCallsQueue(context);
		}
		return instance;
	}

	public final void addItem(String phoneNumber, String callTime, long arrivalTime, boolean answered, boolean read)
	{
		try
		{
			Logger.log(TAG, "addItem");
			// Only an entry whose whole number equals this one has its count raised.
			if ((ITEM_SEPARATOR + linkedList).contains(ITEM_SEPARATOR + phoneNumber + FIELD_SEPARATOR))
			{
				Logger.log(TAG, "addToAmount " + phoneNumber);
				int position = -1;
				for (int n = 0; n < numberOfItems(); n++)
				{
					if (getField(n, 0).equals(phoneNumber))
					{
						position = n;
						break;
					}
				}
				if (position == -1)
				{
					Logger.log(TAG, "addToAmount: could not find the item");
				}
				else
				{
					// Rewrites the arrival-and-count pair to the current millis and the count plus
					// one, e.g. "500_,@2" becomes the current millis followed by "_,@3"; the
					// answered and read fields are left as stored.
					int amount = Integer.valueOf(getField(position, 3));
					linkedList = linkedList.replace(
							getField(position, 2)
									+ FIELD_SEPARATOR + String.valueOf(amount),
							String.valueOf(System.currentTimeMillis())
									+ FIELD_SEPARATOR + String.valueOf(amount + 1));
				}
			}
			else
			{
				Logger.log(TAG, "getNewItemString");
				String newItem =
						phoneNumber
								+ FIELD_SEPARATOR + callTime
								+ FIELD_SEPARATOR + String.valueOf(arrivalTime)
								+ FIELD_SEPARATOR + "1"
								+ FIELD_SEPARATOR + answered
								+ FIELD_SEPARATOR + read
								+ ITEM_SEPARATOR;
				// New items start with a count of 1 and go to the front; sortList then places them
				// by count and arrival.
				linkedList = newItem + linkedList;

			}
			sortList();
		}
		catch (Exception e)
		{
			linkedList = "";
			saveChanges();
			Logger.log(TAG, "addItem: " + e.getMessage());
		}
	}

	public final void removeFirst()
	{
		clearFirst();
	}

	public final void notifyCallCompleted(String phoneNumber)
	{
		try
		{
			Logger.log(TAG, "notifyCallCompleted: " + linkedList);
			if (linkedList.contains(phoneNumber))
			{
				String[] items = linkedList.split(ITEM_SEPARATOR);
				ArrayList<String> returnList = new ArrayList<>();
				for (int i = 0; i < items.length; i++)
				{
					// Matching is by containment in either direction, so completing "12345"
					// removes both "2345" and "0012345".
					if (!getField(i, 0).contains(phoneNumber)
							&& !phoneNumber.contains(getField(i, 0)))
					{
						returnList.add(returnList.size(), items[i]);
					}
				}
				linkedList = "";
				for (String item : returnList)
				{
					linkedList += item + ITEM_SEPARATOR;
				}
				saveChanges();
			}
		}
		catch (Exception e)
		{
			linkedList = "";
			saveChanges();
			Logger.log(TAG, "notifyCallCompleted: " + e.getMessage());
		}
	}

	public final String[] getNextCall(String nowPhoneNumber)
	{
		//The String array contains in the order 0plNum 1CallTime 2lastArrived 3amount
		try
		{
			Logger.log(TAG, "getNextCall: " + linkedList);
			while (!linkedList.isEmpty())
			{
				String[] nextCall = new String[]{
						getField(0, 0),
						getField(0, 1),
						getField(0, 2),
						getField(0, 3),
						getField(0, 4),
						getField(0, 5)

				};
				// A head is returned only if it arrived less than 86400000 ms (24 hours) ago and
				// is not the number now in progress. Otherwise it is removed and the next head is
				// checked, so the loop ends with a hit or an empty queue.
				if (System.currentTimeMillis() - Long.parseLong(nextCall[2]) < 86400000L
						&& !TextUtils.equals(nowPhoneNumber, nextCall[0]))
				{
					return nextCall;
				}
				else
				{
					clearFirst();
				}
			}
		}
		catch (Exception e)
		{
			Logger.log(TAG, "getNextCall: " + e);
			linkedList = "";
			saveChanges();
			return null;
		}

		return null;
	}

	/**
	 * Removes the head item and saves; on an empty queue it does nothing.
	 */
	private void clearFirst()
	{
		try
		{
			Logger.log(TAG, "clearFirst");
			if (linkedList.isEmpty())
			{
				return;
			}
			String[] items = linkedList.split(ITEM_SEPARATOR);
			if (linkedList.contains(items[0] + ITEM_SEPARATOR))
			{
				linkedList = linkedList.replace(items[0] + ITEM_SEPARATOR, "");
			}
			saveChanges();
		}
		catch (Exception e)
		{
			linkedList = "";
			saveChanges();
			Logger.log(TAG, "clearFirst: " + e.getMessage());
		}
	}

	/**
	 * Splits the whole string again on every call. A position or fieldInd past the end throws
	 * ArrayIndexOutOfBoundsException, which the callers' catch blocks turn into a wiped queue.
	 */
	private String getField(int position, int fieldInd)
	{
		String[] items = linkedList.split(ITEM_SEPARATOR);
		String[] fields = items[position].split(FIELD_SEPARATOR);
		Logger.log(TAG, "getFieldForPosition " + items.length + ", " + fields.length);
		return fields[fieldInd];
	}

	private int numberOfItems()
	{
		Logger.log(TAG, "numberOfItems");
		if (linkedList.isEmpty())
		{
			return 0;
		}
		else
		{
			try
			{
				return linkedList.split(ITEM_SEPARATOR).length;
			}
			catch (Exception e)
			{
				Logger.log(TAG, "numberOfItems: " + e.getMessage());
			}
			return 0;
		}
	}

	/**
	 * Orders by repeat count, highest first, and for equal counts by last arrival, newest first.
	 * The string is then rebuilt with a separator after each item and saved.
	 */
	private void sortList()
	{
		Logger.log(TAG, "sortList");
		String[] items = linkedList.split(ITEM_SEPARATOR);
		Arrays.sort(items, new Comparator<String>()
		{
			@Override
			public int compare(String left, String right)
			{
				long lastArrivedLeft = Long.parseLong(getFieldValue(left, 2));
				long lastArrivedRight = Long.parseLong(getFieldValue(right, 2));
				int amountLeft = Integer.parseInt(getFieldValue(left, 3));
				int amountRight = Integer.parseInt(getFieldValue(right, 3));
				if (amountLeft < amountRight)
				{
					return 1;
				}
				else if (amountLeft > amountRight)
				{
					return -1;
				}
				else if (lastArrivedLeft > lastArrivedRight)
				{
					return -1;
				}
				else if (lastArrivedLeft < lastArrivedRight)
				{
					return 1;
				}
				else
				{
					return 0;
				}
			}
		});
		linkedList = "";
		for (String item : items)
		{
			linkedList += item + ITEM_SEPARATOR;
		}
		saveChanges();
	}

	private String getFieldValue(String s, int pos)
	{
		Logger.log(TAG, "getFieldValue");

		return s.split(FIELD_SEPARATOR)[pos];
	}

	private void saveChanges()
	{
		Logger.log(TAG, "updateChanges");
		PreferenceManager.getDefaultSharedPreferences(context)
				.edit()
				.putString("unanswered_calls_linked_list", linkedList)
				.apply();
		Logger.log(TAG, "StringLinkedList: " + linkedList);
	}
}
