package com.calldorado.data;

import java.util.List;

/**
 * The result of a number search.
 */
public class Search {
	private final List<Item> items;

	public Search(List<Item> items) {
		this.items = items;
	}

	public List<Item> getItems() {
		return items;
	}

	/** True when the first item has an address. */
	public static boolean hasAddress(Search search) {
		// Only the first item is checked; a null or empty list gives false.
		return search.items != null && !search.items.isEmpty() && search.items.get(0) != null
				&& search.items.get(0).hasAddress();
	}
}
