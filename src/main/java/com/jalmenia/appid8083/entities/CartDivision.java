/*
 * Carries one division of a shipping country together with the zone values that may override the
 * country's costs and tax flag. The numeric zone values are boxed, so an unset value stays null
 * rather than becoming 0, and a caller can tell an override of 0 from no override at all. toString
 * gives the bare division name for display.
 */
package com.jalmenia.appid8083.entities;

import java.io.Serializable;

/**
 * A division of a shipping country (province, state...). Its shipping cost, free-shipping
 * threshold and tax flag override the country's when set; null means "use the country's".
 */
public class CartDivision implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * A primitive, so it reads 0 until setIdDivision is called.
	 */
	private int idDivision;
	private String iso;
	private String pais;
	private String division;
	private String zone_name;
	private Integer active;
	private Integer zona_activa;
	private Float gasto_zona;
	/**
	 * Boxed like gasto_zona, so a threshold of 0 and no threshold at all stay distinct values.
	 */
	private Float gasto_zona_free;
	/**
	 * Boxed, so an unset tax flag is null rather than 0.
	 */
	private Integer iva_zona;

	public int getIdDivision() {
		return idDivision;
	}

	public void setIdDivision(int idDivision) {
		this.idDivision = idDivision;
	}

	public void setIso(String iso) {
		this.iso = iso;
	}

	public void setPais(String pais) {
		this.pais = pais;
	}

	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public void setZone_name(String zone_name) {
		this.zone_name = zone_name;
	}

	public Integer getActive() {
		return active;
	}

	public void setActive(Integer active) {
		this.active = active;
	}

	public void setZona_activa(Integer zona_activa) {
		this.zona_activa = zona_activa;
	}

	public Float getGasto_zona() {
		return gasto_zona;
	}

	public void setGasto_zona(Float gasto_zona) {
		this.gasto_zona = gasto_zona;
	}

	public Float getGasto_zona_free() {
		return gasto_zona_free;
	}

	public void setGasto_zona_free(Float gasto_zona_free) {
		this.gasto_zona_free = gasto_zona_free;
	}

	public Integer getIva_zona() {
		return iva_zona;
	}

	public void setIva_zona(Integer iva_zona) {
		this.iva_zona = iva_zona;
	}

	/**
	 * The division name, as shown in an address. A null name prints as "null".
	 */
	@Override
	public String toString() {
		return "" + division;
	}
}
