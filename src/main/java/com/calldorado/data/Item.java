package com.calldorado.data;

import java.util.List;

/**
 * One search result: a name with its phone numbers and addresses.
 */
public class Item {
	private final String name;
	private final List<Phone> phones;
	private final List<Address> addresses;

	public Item(String name, List<Phone> phones, List<Address> addresses) {
		this.name = name;
		this.phones = phones;
		this.addresses = addresses;
	}

	public String getName() {
		return name;
	}

	public List<Phone> getPhones() {
		return phones;
	}

	public List<Address> getAddresses() {
		return addresses;
	}

	public boolean hasAddress() {
		// Only the first address counts; a null first entry means no address even when later
		// entries exist.
		return addresses != null && !addresses.isEmpty() && addresses.get(0) != null;
	}

	/** The first address's street, or null without an address; likewise the two below. */
	public static String getStreet(Item item) {
		// The item must not be null.
		return item.hasAddress() ? item.addresses.get(0).getStreet() : null;
	}

	public static String getStreetNumber(Item item) {
		return item.hasAddress() ? item.addresses.get(0).getStreetNumber() : null;
	}

	public static String getCity(Item item) {
		return item.hasAddress() ? item.addresses.get(0).getCity() : null;
	}
}
