/*
 * Holds a fixed lookup from three-digit code strings to the numbers that count as emergency
 * numbers under that code. PhoneNumberUtils.isEmergencyNumber reads it, using its mcc argument as
 * the key and matching the dialled number exactly against the array. A code missing from the map
 * therefore has no emergency numbers at all.
 */
package com.calldorado.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class EmergencyNumbers
{
	/**
	 * Keys and entries are plain strings compared with equals, so leading zeros such as "091"
	 * matter and "91" would not match.
	 */
	public static final Map<String, String[]> EMERGENCY_NUMBERS;

	static
	{
		Map<String, String[]> stringMap = new HashMap<>();
		stringMap.put("234", new String[]{"112", "999", "911"});
		stringMap.put("460", new String[]{"110", "120", "119", "122", "999", "112"});
		stringMap.put("454", new String[]{"112", "999"});
		stringMap.put("238", new String[]{"112", "114"});
		stringMap.put("262", new String[]{"112", "110"});
		stringMap.put("230", new String[]{"112", "158", "155", "150", "156"});
		stringMap.put("214", new String[]{"112", "091", "061", "080", "092", "062", "902202202", "1006"});
		stringMap.put("208", new String[]{"112", "17", "15"});
		stringMap.put("404", new String[]{"100", "102", "101", "108", "1906", "112", "104"});
		stringMap.put("440", new String[]{"110", "119", "118", "7119", "9110", "911"});
		stringMap.put("450", new String[]{"112", "119", "111", "113", "182"});
		stringMap.put("268", new String[]{"112", "117", "144"});
		stringMap.put("250", new String[]{"112", "102", "103", "101", "104", "105"});
		stringMap.put("286", new String[]{"112", "155", "110", "156", "158", "153", "187", "186", "185", "114", "183", "177"});
		stringMap.put("232", new String[]{"112", "133", "144", "122", "128", "140", "141", "142", "147", "059133"});
		// These three keys carry the same numbers, each in its own array.
		stringMap.put("310", new String[]{"911", "311", "112"});
		stringMap.put("311", new String[]{"911", "311", "112"});
		stringMap.put("312", new String[]{"911", "311", "112"});
		stringMap.put("724", new String[]{"190", "192", "193", "191", "194", "197", "198", "199", "153", "100", "128", "112", "911"});
		stringMap.put("334", new String[]{"066", "911", "066"});
		stringMap.put("604", new String[]{"19", "15", "177", "110", "112"});
		stringMap.put("510", new String[]{"110", "118", "113", "119", "115", "129", "123", "112"});
		// After wrapping, put and remove on the shared map throw UnsupportedOperationException
		// once the static block has run.
		EMERGENCY_NUMBERS = Collections.unmodifiableMap(stringMap);
	}

}
