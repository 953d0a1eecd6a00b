/*
 * Reads a shop's checkout settings from a PaasModule's params once, in the constructor. These are
 * integer switches for each payment and delivery kind, the shop email, payment texts, PayPal and
 * Authorize credentials, and the store's address and coordinates. Switches parse the param's
 * string value and fall back to 0 when the param is missing or empty. Text fields copy the value
 * only when the param exists and otherwise stay null. A null module leaves the switches at 0 and
 * the settings strings null. The rest of the class is getters and setters over these fields, and
 * the setters store values without checks.
 */
package com.jalmenia.appid8083.entities;

public class CartInfo
{
	String tag="CartInfo";
	
	/**
	 * Each payment switch holds the integer parsed from the param of the same name, or 0.
	 */
	int payment_type_transfer=0;
	int payment_type_destination=0;
	int payment_type_paypal=0;
	int payment_type_no=0;
	int payment_type_card=0;
	int payment_type_authorize=0;
	
	/**
	 * Delivery switches follow the same parse-or-0 rule, from delivery_type_address and
	 * delivery_type_pickup.
	 */
	int delivery_type_address=0;
	int delivery_type_pickup=0;
	 
	/**
	 * Taken from the "email" param, and stays null when that param is absent.
	 */
	String emailShop;
	String payment_account;
	String payment_msg;
	
	/**
	 * PayPal and Authorize credentials, copied verbatim from the module params.
	 */
	String payment_paypal_account;
	String payment_paypal_id;
	String payment_paypal_user;
	String payment_paypal_pass;
	String payment_paypal_signature;
	
	String payment_authorize_user;
	String payment_authorize_pass;
	
	String payment_no_field;
	String payment_no_text;
	
	/**
	 * From payment_contrareembolso_text, and null when that param is absent.
	 */
	String payment_contrareembolso_text;
	
	String payment_buy_msg;
	
	/**
	 * Store fields come from the unprefixed params address, location_name, city, zip and country.
	 */
	String store_address;
	String store_location_name;
	String store_city;
	String store_zip;
	String store_country;
	
	String store_latitude;
	String store_longitude;

	/**
	 * A null module skips every read. Each param is looked up once for its null check and again
	 * for its value.
	 */
	public CartInfo(PaasModule module) {
		if(module != null) {
			if (module.getParam("email") != null){
				emailShop = module.getParam("email").getValue().toString();
			}		
			// Example: the value "1" sets 1, and an empty value or a missing param sets 0. A
			// non-numeric value such as "yes" makes parseInt throw NumberFormatException out of
			// the constructor. The else branches restate the field's initial 0.
			if (module.getParam("payment_type_transfer") != null && !module.getParam("payment_type_transfer").getValue().isEmpty()){
				payment_type_transfer = Integer.parseInt(module.getParam("payment_type_transfer").getValue());
			} else
				payment_type_transfer = 0; 
			if (module.getParam("payment_type_destination") != null && !module.getParam("payment_type_destination").getValue().isEmpty()) 
				payment_type_destination = Integer.parseInt(module.getParam("payment_type_destination").getValue());
			else payment_type_destination = 0;		
			if (module.getParam("payment_type_paypal") != null && !module.getParam("payment_type_paypal").getValue().isEmpty()) 
				payment_type_paypal = Integer.parseInt(module.getParam("payment_type_paypal").getValue());
			else payment_type_paypal = 0;
			if (module.getParam("payment_type_no") != null && !module.getParam("payment_type_no").getValue().isEmpty()) 
				payment_type_no = Integer.parseInt(module.getParam("payment_type_no").getValue());
			else payment_type_no = 0;
			
			if (module.getParam("payment_type_card") != null && !module.getParam("payment_type_card").getValue().isEmpty()) 
				payment_type_card = Integer.parseInt(module.getParam("payment_type_card").getValue());
			else payment_type_card = 0;
						
			if (module.getParam("payment_type_authorize") != null && !module.getParam("payment_type_authorize").getValue().isEmpty()) 
				payment_type_authorize = Integer.parseInt(module.getParam("payment_type_authorize").getValue());
			else payment_type_authorize = 0;
			
			if (module.getParam("delivery_type_address") != null && !module.getParam("delivery_type_address").getValue().isEmpty()) 
				delivery_type_address = Integer.parseInt(module.getParam("delivery_type_address").getValue());
			else delivery_type_address = 0;
			
			// Each switch is parsed on its own, so address and pickup delivery, or several payment
			// kinds, can be non-zero at once.
			if (module.getParam("delivery_type_pickup") != null && !module.getParam("delivery_type_pickup").getValue().isEmpty()) 
				delivery_type_pickup = Integer.parseInt(module.getParam("delivery_type_pickup").getValue());
			else delivery_type_pickup = 0;
				
			// Unlike the switches, text params are copied whenever the param exists, with no empty
			// check, so an empty value is stored as an empty string.
			if (module.getParam("payment_account") != null)	payment_account = module.getParam("payment_account").getValue();			 
			if (module.getParam("payment_msg") != null) payment_msg = module.getParam("payment_msg").getValue(); 
								
			//paypal
			if (module.getParam("payment_paypal_account") != null) payment_paypal_account = module.getParam("payment_paypal_account").getValue(); 
			if (module.getParam("payment_paypal_id") != null) payment_paypal_id = module.getParam("payment_paypal_id").getValue(); 
			
			if (module.getParam("payment_paypal_user") != null) payment_paypal_user = module.getParam("payment_paypal_user").getValue(); 
			if (module.getParam("payment_paypal_pass") != null) payment_paypal_pass = module.getParam("payment_paypal_pass").getValue(); 
			
			if (module.getParam("payment_paypal_signature") != null) payment_paypal_signature = module.getParam("payment_paypal_signature").getValue(); 
			if (module.getParam("payment_paypal_id") != null) payment_paypal_id = module.getParam("payment_paypal_id").getValue().toString();
			
			
			//auth
			if (module.getParam("payment_authorize_user") != null) payment_authorize_user = module.getParam("payment_authorize_user").getValue(); 
			// User and password are read independently, so either may be null while the other is
			// set.
			if (module.getParam("payment_authorize_pass") != null) payment_authorize_pass = module.getParam("payment_authorize_pass").getValue(); 
			
			//NO
			if (module.getParam("payment_no_field") != null) payment_no_field = module.getParam("payment_no_field").getValue(); 
			if (module.getParam("payment_no_text") != null) payment_no_text = module.getParam("payment_no_text").getValue(); 
			//contrareembolso
			if (module.getParam("payment_contrareembolso_text") != null) payment_contrareembolso_text = module.getParam("payment_contrareembolso_text").getValue(); 
			//buy message
			if (module.getParam("payment_buy_msg") != null) payment_buy_msg = module.getParam("payment_buy_msg").getValue();
			//StoreInfo
			if (module.getParam("address") != null) store_address = module.getParam("address").getValue(); 
			
			if (module.getParam("location_name") != null) store_location_name = module.getParam("location_name").getValue();
			
			if (module.getParam("city") != null) store_city = module.getParam("city").getValue(); 
			if (module.getParam("zip") != null) store_zip = module.getParam("zip").getValue();
			if (module.getParam("country") != null) store_country = module.getParam("country").getValue();
			
			// Coordinates are kept as the strings given.
			if (module.getParam("latitude") != null) store_latitude = module.getParam("latitude").getValue(); 
			// Latitude and longitude are read separately, so one may be set while the other stays
			// null.
			if (module.getParam("longitude") != null) store_longitude = module.getParam("longitude").getValue();
	}
	}
	
	
	
	
	/**
	 * Null unless the module had a payment_paypal_account param.
	 */
	public String getPayment_paypal_account() {
		return payment_paypal_account;
	}
	public void setPayment_paypal_account(String payment_paypal_account) {
		this.payment_paypal_account = payment_paypal_account;
	}
	public String getPayment_paypal_id() {
		return payment_paypal_id;
	}
	public void setPayment_paypal_id(String payment_paypal_id) {
		this.payment_paypal_id = payment_paypal_id;
	}


	/**
	 * Switch getters return 0 both when the param was absent and when it was empty.
	 */
	public int getPayment_type_transfer() {
		return payment_type_transfer;
	}
	/**
	 * Setters store any int without checking it and replace the parsed value.
	 */
	public void setPayment_type_transfer(int payment_type_transfer) {
		this.payment_type_transfer = payment_type_transfer;
	}
	public int getPayment_type_destination() {
		return payment_type_destination;
	}


	public void setPayment_type_destination(int payment_type_destination) {
		this.payment_type_destination = payment_type_destination;
	}


	public int getPayment_type_paypal() {
		return payment_type_paypal;
	}


	public void setPayment_type_paypal(int payment_type_paypal) {
		this.payment_type_paypal = payment_type_paypal;
	}


	public int getPayment_type_no() {
		return payment_type_no;
	}


	public void setPayment_type_no(int payment_type_no) {
		this.payment_type_no = payment_type_no;
	}


	public int getPayment_type_card() {
		return payment_type_card;
	}


	public void setPayment_type_card(int payment_type_card) {
		this.payment_type_card = payment_type_card;
	}


	public int getPayment_type_authorize() {
		return payment_type_authorize;
	}


	public void setPayment_type_authorize(int payment_type_authorize) {
		this.payment_type_authorize = payment_type_authorize;
	}


	public int getDelivery_type_address() {
		return delivery_type_address;
	}


	public void setDelivery_type_address(int delivery_type_address) {
		this.delivery_type_address = delivery_type_address;
	}


	public int getDelivery_type_pickup() {
		return delivery_type_pickup;
	}


	public void setDelivery_type_pickup(int delivery_type_pickup) {
		this.delivery_type_pickup = delivery_type_pickup;
	}


	/**
	 * Null when payment_account was absent, and an empty string when it was present but empty.
	 */
	public String getPayment_account() {
		return payment_account;
	}


	public void setPayment_account(String payment_account) {
		this.payment_account = payment_account;
	}


	public String getPayment_msg() {
		return payment_msg;
	}


	public void setPayment_msg(String payment_msg) {
		this.payment_msg = payment_msg;
	}


	/**
	 * Null unless the payment_paypal_user param existed.
	 */
	public String getPayment_paypal_user() {
		return payment_paypal_user;
	}


	public void setPayment_paypal_user(String payment_paypal_user) {
		this.payment_paypal_user = payment_paypal_user;
	}


	/**
	 * Returns the payment_paypal_pass value exactly as read from the module.
	 */
	public String getPayment_paypal_pass() {
		return payment_paypal_pass;
	}


	public void setPayment_paypal_pass(String payment_paypal_pass) {
		this.payment_paypal_pass = payment_paypal_pass;
	}


	public String getPayment_paypal_signature() {
		return payment_paypal_signature;
	}


	public void setPayment_paypal_signature(String payment_paypal_signature) {
		this.payment_paypal_signature = payment_paypal_signature;
	}


	/**
	 * Returns payment_authorize_user as copied from its param, or null.
	 */
	public String getPayment_authorize_user() {
		return payment_authorize_user;
	}


	public void setPayment_authorize_user(String payment_authorize_user) {
		this.payment_authorize_user = payment_authorize_user;
	}


	public String getPayment_authorize_pass() {
		return payment_authorize_pass;
	}


	public void setPayment_authorize_pass(String payment_authorize_pass) {
		this.payment_authorize_pass = payment_authorize_pass;
	}


	/**
	 * Null unless payment_no_field existed. It is read separately from payment_no_text, so either
	 * may be missing.
	 */
	public String getPayment_no_field() {
		return payment_no_field;
	}


	public void setPayment_no_field(String payment_no_field) {
		this.payment_no_field = payment_no_field;
	}


	public String getPayment_no_text() {
		return payment_no_text;
	}


	public void setPayment_no_text(String payment_no_text) {
		this.payment_no_text = payment_no_text;
	}


	/**
	 * Null unless the module had a payment_contrareembolso_text param.
	 */
	public String getPayment_contrareembolso_text() {
		return payment_contrareembolso_text;
	}


	public void setPayment_contrareembolso_text(String payment_contrareembolso_text) {
		this.payment_contrareembolso_text = payment_contrareembolso_text;
	}


	public String getPayment_buy_msg() {
		return payment_buy_msg;
	}


	public void setPayment_buy_msg(String payment_buy_msg) {
		this.payment_buy_msg = payment_buy_msg;
	}


	/**
	 * Null unless the module had an "address" param.
	 */
	public String getStore_address() {
		return store_address;
	}


	public void setStore_address(String store_address) {
		this.store_address = store_address;
	}


	public String getStore_location_name() {
		return store_location_name;
	}


	public void setStore_location_name(String store_location_name) {
		this.store_location_name = store_location_name;
	}


	public String getStore_city() {
		return store_city;
	}





	public void setStore_city(String store_city) {
		this.store_city = store_city;
	}





	/**
	 * Kept as a string, so leading zeros in the param survive.
	 */
	public String getStore_zip() {
		return store_zip;
	}





	public void setStore_zip(String store_zip) {
		this.store_zip = store_zip;
	}





	public String getStore_country() {
		return store_country;
	}





	public void setStore_country(String store_country) {
		this.store_country = store_country;
	}





	/**
	 * Returns the raw string, so callers must parse it before using it as a number. It is null
	 * when the param was absent.
	 */
	public String getStore_latitude() {
		return store_latitude;
	}





	public void setStore_latitude(String store_latitude) {
		this.store_latitude = store_latitude;
	}





	/**
	 * Same as latitude: an unparsed string, or null.
	 */
	public String getStore_longitude() {
		return store_longitude;
	}





	public void setStore_longitude(String store_longitude) {
		this.store_longitude = store_longitude;
	}

	/**
	 * Null when no "email" param existed, otherwise the param value's string form.
	 */
	public String getEmailShop() {
		return emailShop;
	}

	public void setEmailShop(String emailShop) {
		this.emailShop = emailShop;
	}


}
