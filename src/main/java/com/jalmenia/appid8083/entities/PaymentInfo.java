/*
 * Holds checkout state: cart, user, address, country, division, the chosen delivery and payment
 * options, the store and four price figures. It has no logic, so no value is worked out from
 * another.
 */
package com.jalmenia.appid8083.entities;

/**
 * A plain holder for checkout state. Callers set each price, the total included.
 */
public class PaymentInfo {
	/**
	 * The fields are package-private, so classes in the same package can read and write them
	 * directly, bypassing the accessors.
	 */
	CartInfo cartInfo;
	CartUser cartUser;
	CartAddress cartAddress;
	CartCountry cartCountry;
	CartDivision cartDivision;

	SimpleObject selectedDelivery, selectedPayment;

	/**
	 * Prices are boxed Doubles, so a price that was never set reads as null rather than 0.
	 */
	Double productPrice;
	Double taxPrice;
	Double shipmentPrice;
	Double totalPrice;
	Store store;

	public CartInfo getCartInfo() {
		return cartInfo;
	}

	public void setCartInfo(CartInfo cartInfo) {
		this.cartInfo = cartInfo;
	}

	public CartUser getCartUser() {
		return cartUser;
	}

	public void setCartUser(CartUser cartUser) {
		this.cartUser = cartUser;
	}

	public CartAddress getCartAddress() {
		return cartAddress;
	}

	public void setCartAddress(CartAddress cartAddress) {
		this.cartAddress = cartAddress;
	}

	public Double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(Double productPrice) {
		this.productPrice = productPrice;
	}

	public Double getTaxPrice() {
		return taxPrice;
	}

	public void setTaxPrice(Double taxPrice) {
		this.taxPrice = taxPrice;
	}

	public Double getShipmentPrice() {
		return shipmentPrice;
	}

	public void setShipmentPrice(Double shipmentPrice) {
		this.shipmentPrice = shipmentPrice;
	}

	public Double getTotalPrice() {
		return totalPrice;
	}

	public void setTotalPrice(Double totalPrice) {
		this.totalPrice = totalPrice;
	}

	public Store getStore() {
		return store;
	}

	public void setStore(Store store) {
		this.store = store;
	}

	public CartCountry getCartCountry() {
		return cartCountry;
	}

	public void setCartCountry(CartCountry cartCountry) {
		this.cartCountry = cartCountry;
	}

	public CartDivision getCartDivision() {
		return cartDivision;
	}

	public void setCartDivision(CartDivision cartDivision) {
		this.cartDivision = cartDivision;
	}

	public SimpleObject getSelectedDelivery() {
		return selectedDelivery;
	}

	public void setSelectedDelivery(SimpleObject selectedDelivery) {
		this.selectedDelivery = selectedDelivery;
	}

	public SimpleObject getSelectedPayment() {
		return selectedPayment;
	}

	public void setSelectedPayment(SimpleObject selectedPayment) {
		this.selectedPayment = selectedPayment;
	}

}
