/*
 * Holds a subscription id and a list of SKU strings, and converts them to and from a JSONObject
 * under the keys "suid" and "sku".
 */
package com.calldorado.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subscription information, such as SKUs and
 * subscription IDs.
 */
public final class SubscriptionInfo implements Serializable 
{
	private String subscriptionId;
	private List<String> skus; 
	
	public SubscriptionInfo()
	{
		subscriptionId = null;
		skus = new ArrayList<String>();
	}
	

	public final String getSubscriptionId()
	{
		return subscriptionId;
	}
	
	public final List<String> getSkus()
	{
		return skus;
	}
	
	/**
	 * Saves all info as a JSON object
	 */
	public static JSONObject toJson(SubscriptionInfo sinfo)
	{
		if (sinfo == null) return null;

		JSONObject res = new JSONObject();
		
		try {
			// With org.json, putting a null value removes the key, so a null id leaves "suid" out
			// and fromJson then keeps the id null.
			res.put("suid", sinfo.subscriptionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		JSONArray skusarray = new JSONArray();
		for (String sku : sinfo.skus)
		{
			skusarray.put(sku);
		}
		try {
			res.put("sku", skusarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return res;

	}
	
	/**
	 * Restores all info from a JSON object
	 */
	public static SubscriptionInfo fromJson(JSONObject response)
	{
		SubscriptionInfo sinfo = new SubscriptionInfo(); 
		
		try 
		{
			sinfo.subscriptionId = response.getString("suid");
		}
		catch (JSONException e) 
		{
			
		}
		
		try {			
			JSONArray skus = response.getJSONArray("sku");
			// isNull is true past the end of the array as well as for a null entry, so reading
			// stops at whichever comes first; for ["a", null, "b"] only "a" is kept.
			for (int i = 0; !skus.isNull(i); i++)
			{
				sinfo.skus.add(skus.getString(i));
			}
			
		} catch (JSONException e) {
			
		}
		
		return sinfo;
	}
}
