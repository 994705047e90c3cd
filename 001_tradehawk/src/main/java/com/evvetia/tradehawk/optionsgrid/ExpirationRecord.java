package com.evvetia.tradehawk.optionsgrid;

import com.google.gson.annotations.Expose;

/**
 * A selected grid expiration as saved in the option grid settings: its yyyy-MM-dd date, root and
 * "date|root" key. Records sort by date, then root.
 */
public class ExpirationRecord implements Comparable<ExpirationRecord> {

	@Expose private String dateStr;
	@Expose private String root;
	/**
	 * Kept as the caller built it. compareTo ignores it, so records with equal date and root
	 * compare equal even when their keys differ.
	 */
	@Expose private String key;

	public ExpirationRecord() {
	}

	public ExpirationRecord(String dateStr, String root, String key) {
		this.dateStr = dateStr;
		this.root = root;
		this.key = key;
	}

	public String getDateStr() {
		return dateStr;
	}

	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}

	public String getRoot() {
		return root;
	}

	public void setRoot(String root) {
		this.root = root;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * yyyy-MM-dd strings compare in date order; a missing date sorts first.
	 */
	@Override
	public int compareTo(ExpirationRecord other) {
		// The root only breaks ties between records on the same date.
		int c = compare(dateStr, other.dateStr);
		return c != 0 ? c : compare(root, other.root);
	}

	private static int compare(String a, String b) {
		if (a == null || b == null) {
			// Null sorts before any string: null against "x" gives -1, "x" against null gives 1,
			// and two nulls give 0.
			return a == null ? (b == null ? 0 : -1) : 1;
		}
		return a.compareTo(b);
	}
}
