/*
 * Holds the settings for one tracked item: a name, a support bitmask of event kinds, and the extra
 * values each kind needs (navigation level, selected text and impression words, media details,
 * e-commerce details). Each shorter constructor forwards to the full one and leaves the values it
 * does not take as null or 0. Each setter returns the same object, so calls can be chained, e.g.
 * new EvParams(n, NAVI_SUPP).setNavLev(2).
 */
package com.vellator.sdks.sets;

public class EvParams {
	/**
	 * Each flag is a separate bit, so flags combine with |.
	 */
	public static final int NONE_SUPP = 0;
	public static final int IMPR_SUPP = 1;	
	public static final int CLCK_SUPP = 2;
	public static final int TEXT_SUPP = 4;
	public static final int MDIA_SUPP = 16;
	public static final int NAVI_SUPP = 8;
	public static final int ECOM_SUPP = 32;
	public static final int ETAP_SUPP = 64;
	/**
	 * 0xFFFF sets bits 0 to 15, which covers every flag above, since the highest is 64 (bit 6).
	 */
	public static final int ALL_SUPP = 0xFFFF;
	private String name;
	/**
	 * A bitmask built from the *_SUPP flags, e.g. IMPR_SUPP | CLCK_SUPP = 3.
	 */
	private int support;
	// NAVIGATION params
	private int navLev;
	// TEXT_SELECT params
	private String text;
	// IMPRESSION params
	private String[] imprWords;
	// MEDIA_CLICK params
	private int mdiaId;
	private String mdiaUrl;
	private String mdiaType;
	// ECOMMERCE params
	private int ecomOrdId;
	private String ecomUrl;

public EvParams(String name, int support, int navLev, String text, String[] words, String mdiaUrl, int mdiaId, String mdiaType, String ecUrl, int ecOrdId) {
	this.name = name;
	this.support = support;
	this.navLev = navLev;
	this.text = text;
	this.imprWords = words;
	this.mdiaId = mdiaId;
	this.mdiaUrl = mdiaUrl;
	this.mdiaType = mdiaType;
	this.ecomOrdId = ecOrdId;
	this.ecomUrl = ecUrl;
}
public EvParams(String name, int support) {
	this(name,support,0,null,null,null,0,null,null,0);
}
public EvParams(String name, int support, int navLev) {
	this(name,support,navLev,null,null,null,0,null,null,0);
}
public EvParams(String name, int support, int navLev, String text, String[] words) {
	this(name,support,navLev,text,words,null,0,null,null,0);
}
/**
 * Argument order matters here: the last two are the e-commerce url and order id, and the media
 * fields stay null and 0.
 */
public EvParams(String name, int support, int navLev, String text, String[] words, String ecUrl, int ecOrdId) {
	this(name,support,navLev,text,words,null,0,null,ecUrl,ecOrdId);
}
/**
 * The three trailing arguments fill the media url, id and type, and the e-commerce fields stay
 * null and 0.
 */
public EvParams(String name, int support, int navLev, String text, String[] words, String mdiaUrl, int mdiaId, String mdiaType) {
	this(name,support,navLev,text,words,mdiaUrl,mdiaId,mdiaType,null,0);
}
public int getSupport() {
	return support;
}
public EvParams setSupport(int support) {
	this.support = support;
	return this;
}
public String getName() {
	return name;
}
public int getNavLev() {
	return navLev;
}
public EvParams setNavLev(int navLev) {
	this.navLev = navLev;
	return this;
}
public String getText() {
	return text;
}
public EvParams setText(String text) {
	this.text = text;
	return this;
}
public String[] getImprWords() {
	return imprWords;
}
public EvParams setImprWords(String[] imprWords) {
	this.imprWords = imprWords;
	return this;
}
/**
 * Sets all three media values at once and overwrites any that were set earlier.
 */
public EvParams setMdiaParams(String mdiaUrl, int mdiaId, String mdiaType) {
	this.mdiaUrl = mdiaUrl;
	this.mdiaId = mdiaId;
	this.mdiaType = mdiaType;
	return this;
}
public String getMdiaUrl() {
	return mdiaUrl;
}
public EvParams setMdiaUrl(String mdiaUrl) {
	this.mdiaUrl = mdiaUrl;
	return this;
}
public int getMdiaId() {
	return mdiaId;
}
public EvParams setMdiaId(int mdiaId) {
	this.mdiaId = mdiaId;
	return this;
}
public String getMdiaType() {
	return mdiaType;
}
public EvParams setMdiaType(String mdiaType) {
	this.mdiaType = mdiaType;
	return this;
}
/**
 * Sets the e-commerce url and the order id together.
 */
public EvParams setEcomParams(String ecUrl, int ecOrdId) {
	this.ecomUrl = ecUrl;
	this.ecomOrdId = ecOrdId;
	return this;
}
public String getEcomUrl() {
	return ecomUrl;
}
public EvParams setEcomUrl(String ecomUrl) {
	this.ecomUrl = ecomUrl;
	return this;
}
public int getEcomOrdId() {
	return ecomOrdId;
}
public EvParams setEcomOrdId(int ecomOrdId) {
	this.ecomOrdId = ecomOrdId;
	return this;
}

}
