package com.calldorado.data;

/**
 * A phone number of a search result.
 */
public class Phone {
	private final String number;

	/**
	 * Stored as given, with no formatting or check.
	 */
	public Phone(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}
