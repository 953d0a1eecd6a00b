/*
 * Holds one delivery address for a cart order and checks through isValid that every required part
 * is present. The text parts are plain strings, while the country and the division are objects
 * that carry the shipping data. A valid address therefore always refers to both of them, and code
 * that reads costs can rely on that after isValid returns true.
 */
package com.jalmenia.appid8083.entities;

/**
 * A delivery address. The country and its division (province, region...) carry the shipping
 * costs and tax flag; the other parts are the text the buyer typed.
 */
public class CartAddress {

	private String name;
	private String address1;
	private String address2;
	private String postal_code;
	private String local;
	private CartCountry country;
	/**
	 * Holds a CartDivision object, not a typed city name, and isValid requires it to be non-null.
	 */
	private CartDivision city;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getPostal_code() {
		return postal_code;
	}

	public void setPostal_code(String postal_code) {
		this.postal_code = postal_code;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public CartCountry getCountry() {
		return country;
	}

	public void setCountry(CartCountry country) {
		this.country = country;
	}

	public CartDivision getCity() {
		return city;
	}

	public void setCity(CartDivision city) {
		this.city = city;
	}

	/**
	 * Needs a name, the first address line, postal code, locality, a country and a division. The
	 * second address line is optional.
	 */
	public boolean isValid() {
		return isFilled(name) && isFilled(address1) && isFilled(postal_code) && isFilled(local)
				&& country != null && city != null;
	}

	private static boolean isFilled(String s) {
		// Trims before measuring, so a value made only of spaces, such as "   ", counts as
		// missing, the same as null.
		return s != null && s.trim().length() > 0;
	}
}
