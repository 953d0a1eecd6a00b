/*
 * Holds one promotion as parsed from the server, with the linked location as a PromoLocItem
 * object. Apart from the three int ids, every value is kept as the text the server sent. Flags and
 * dates are therefore strings, such as "1" for a set flag, and callers compare them as text rather
 * than as booleans or numbers.
 */
package com.jalmenia.appid8083.entities;

/**
 * An active promotion as the server lists it. Texts the server sends as JSON null are stored as
 * empty strings by the parser. The category id is kept as text, "0" for unclassified.
 */
public class PromoItem {

	/**
	 * Only this id and the next two are numbers; every other value stays a String.
	 */
	private int id;
	private int appId;
	private int moduloId;
	private String catId;
	private String catName;
	private String locId;
	/**
	 * A whole PromoLocItem, so the promotion carries the address and coordinates of its location
	 * with it.
	 */
	private PromoLocItem localizacion;
	private String name;
	private String validity;
	private String button;
	private String module_id;
	private String module_name;
	private String label;
	private String description;
	/**
	 * Compared as text, e.g. with equals("1"), since it is not a boolean.
	 */
	private String loyaltyRequired;
	private String active;
	private String created;
	private String modified;
	private String image;
	private String brand;
	private String message;
	private String barcode;
	private String barcodeBitmap;
	private String deleted;
	private String order;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setModuloId(int moduloId) {
		this.moduloId = moduloId;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}

	public void setLocId(String locId) {
		this.locId = locId;
	}

	public PromoLocItem getLocalizacion() {
		return localizacion;
	}

	public void setLocalizacion(PromoLocItem localizacion) {
		// Stores the given object itself, so later changes to it show through this promotion.
		this.localizacion = localizacion;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValidity() {
		return validity;
	}

	public void setValidity(String validity) {
		this.validity = validity;
	}

	public String getButton() {
		return button;
	}

	public void setButton(String button) {
		this.button = button;
	}

	public String getModule_id() {
		return module_id;
	}

	public void setModule_id(String module_id) {
		this.module_id = module_id;
	}

	public String getModule_name() {
		return module_name;
	}

	public void setModule_name(String module_name) {
		this.module_name = module_name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return "1" when only holders of a loyalty card may use the promotion
	 */
	public String getLoyaltyRequired() {
		return loyaltyRequired;
	}

	public void setLoyaltyRequired(String loyaltyRequired) {
		this.loyaltyRequired = loyaltyRequired;
	}

	public void setActive(String active) {
		this.active = active;
	}

	public void setCreated(String created) {
		this.created = created;
	}

	public void setModified(String modified) {
		this.modified = modified;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	/**
	 * @return the URL of the barcode image
	 */
	public String getBarcodeBitmap() {
		return barcodeBitmap;
	}

	public void setBarcodeBitmap(String barcodeBitmap) {
		this.barcodeBitmap = barcodeBitmap;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public void setOrder(String order) {
		this.order = order;
	}
}
