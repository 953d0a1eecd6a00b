/*
 * Holds the address, contact details and coordinates of one location. The raw location text and
 * the numeric latitude and longitude are stored separately. Setting the text does not change the
 * coordinates, so whoever fills the object must parse that text and set both numbers too.
 */
package com.jalmenia.appid8083.entities;

/**
 * A location a promotion can be tied to, read from the fields of a locator playlist content.
 * Coordinates left unset stay 0, which the promo list treats as no location.
 */
public class PromoLocItem {

	private String idLoc;
	private String title;
	private String address;
	private String city;
	private String cp;
	private String country;
	private String location;
	/**
	 * Primitive doubles, so an unset coordinate reads as 0.0 rather than null.
	 */
	private double latitud;
	private double longitud;
	private String information;
	private String email;
	private String tel;

	public String getIdLoc() {
		return idLoc;
	}

	public void setIdLoc(String idLoc) {
		this.idLoc = idLoc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	/**
	 * @param cp
	 *            the postal code
	 */
	public void setCp(String cp) {
		this.cp = cp;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * @param location
	 *            the raw "lat,lng" text
	 */
	public void setLocation(String location) {
		// Stored as given; nothing here splits it into latitud and longitud.
		this.location = location;
	}

	public double getLatitud() {
		return latitud;
	}

	public void setLatitud(double latitud) {
		this.latitud = latitud;
	}

	public double getLongitud() {
		return longitud;
	}

	public void setLongitud(double longitud) {
		this.longitud = longitud;
	}

	public void setInformation(String information) {
		this.information = information;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
