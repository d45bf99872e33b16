/*
 * An immutable holder of five address strings, each set once in the constructor.
 */
package com.calldorado.data;

/**
 * A postal address of a search result.
 */
public class Address {
	private final String street;
	private final String streetNumber;
	private final String city;
	private final String countryCode;
	private final String country;

	public Address(String street, String streetNumber, String city, String countryCode, String country) {
		this.street = street;
		this.streetNumber = streetNumber;
		this.city = city;
		this.countryCode = countryCode;
		this.country = country;
	}

	public String getStreet() {
		return street;
	}

	/**
	 * Package-private, unlike the other getters, so code outside this package reaches the street
	 * number only through Item.getStreetNumber.
	 */
	String getStreetNumber() {
		return streetNumber;
	}

	public String getCity() {
		return city;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getCountry() {
		return country;
	}
}
