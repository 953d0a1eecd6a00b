/*
 * Holds string keys for address, city, country, cost, user contact, delivery, payment, division,
 * ISO and store fields. The values follow no single pattern: some start with an f prefix, some are
 * snake_case and some mix case. So the exact value is what identifies a key and must be matched
 * character for character wherever it is read or written. Renaming a constant keeps its value,
 * while editing a value changes the key itself.
 */
package com.jalmenia.appid8083;

public final class FileConstants {
	public final static String F_ADDRESS_NAME = "fAddressName";
	public final static String F_ADDRESS_POSTAL = "fAddresspostal";
	public final static String F_ADDRESS_LINE1 = "fAddressline1";
	public final static String F_ADDRESS_LINE2 = "fAddressline2";
	public final static String F_ADDRESS_LOCAL = "fAddresslocal";
	public final static String F_CITY_NAME = "fcity_name";
	public final static String F_COUNTRY_NAME = "fcountry_name";
	public final static String F_GASTO_GRATIS_DESDE = "fgasto_gtatis_desde";
	public final static String F_GASTO_IVA = "fgasto_iva";
	public final static String F_GASTO_ENVIO = "fgasto_envio";
	public final static String F_USER_NAME = "user_name";
	public final static String F_USER_MAIL = "user_mail";
	public final static String F_USER_PHONE = "user_phone";
	public final static String F_DELIVERY = "delivery";
	public final static String F_PAYMENT = "payment";
	public final static String F_ID_DIVISION = "fid_division";
	public final static String F_ISO = "fiso";
	public final static String F_STORE_NAME = "store_name";
	public final static String F_STORE_ADDRESS = "store_address";
	public final static String F_STORE_CITY = "store_city";
	public final static String F_STORE_POSTAL = "store_postal";
	public final static String F_STORE_COUNTRY = "store_country";
}
