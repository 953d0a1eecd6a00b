/*
 * Pairs a promotion category id with the name shown for it; both are plain fields with no checks.
 */
package com.jalmenia.appid8083.entities;

/**
 * A promotion category. Id 0 is the "others" category that holds the unclassified promotions.
 */
public class PromoCatItem {

	private int idCat;
	private String nameCat;

	public int getIdCat() {
		return idCat;
	}

	public void setIdCat(int idCat) {
		this.idCat = idCat;
	}

	public String getNameCat() {
		return nameCat;
	}

	public void setNameCat(String nameCat) {
		this.nameCat = nameCat;
	}
}
