package com.calldorado.manual_search;

/**
 * A number entered for a manual search.
 */
public class CDOPhoneNumber {
    private final String phoneNumber;

    /**
     * Held as entered; nothing is checked or normalised here.
     */
    public CDOPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() { return phoneNumber; }
}
