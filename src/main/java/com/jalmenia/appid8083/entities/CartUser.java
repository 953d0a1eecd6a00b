/*
 * Holds the contact details a buyer types for an order and reports through isValid whether all
 * three are present.
 */
package com.jalmenia.appid8083.entities;

/**
 * The buyer of a cart order: name, e-mail and phone as entered in the user form.
 */
public class CartUser {

	private String name;
	private String mail;
	private String phone;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * The shop needs all three to reach the buyer, so a missing or blank one makes the buyer
	 * invalid.
	 */
	public boolean isValid() {
		return isFilled(name) && isFilled(mail) && isFilled(phone);
	}

	private static boolean isFilled(String s) {
		// Text of only whitespace, such as " ", trims to length 0 and counts as missing, the same
		// as null.
		return s != null && s.trim().length() > 0;
	}
}
