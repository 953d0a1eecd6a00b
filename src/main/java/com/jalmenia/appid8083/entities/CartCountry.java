/*
 * Holds one country read from a JSON object: iso2, short_name, the gasto_envio, gastos_free and
 * iva numbers, and its list of divisions. The JSON constructor builds a CartDivision from each
 * array entry, supplies defaults for absent keys, and keeps only divisions whose active flag is 1.
 */
package com.jalmenia.appid8083.entities;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartCountry implements Serializable {

	String iso2;
	String short_name;
	/**
	 * Filled through optDouble, so a missing key stores NaN rather than null.
	 */
	Float gasto_envio;
	Float gastos_free;
	/**
	 * A missing iva key becomes 0 through optInt.
	 */
	Integer iva;
	ArrayList< CartDivision> divisions;
	public CartCountry(){
		
	}
	public CartCountry (JSONObject  json) throws JSONException{
		
		 iso2 = json.optString("iso2");
		 short_name = json.optString("short_name");
		 gasto_envio = (float) json.optDouble("gasto_envio");
	 	 gastos_free = (float) json.optDouble("gastos_free");
	 	 iva = json.optInt("iva");
	 	 JSONArray jsonDivisions = json.optJSONArray("divisions");
		divisions = new ArrayList< CartDivision>();
		// a country without a "divisions" array keeps an empty list
		if (jsonDivisions == null) return;
		CartDivision cartDivision; 
		JSONObject objectInArray;
		 // Each array element must be a JSON object, otherwise getJSONObject throws a
		 // JSONException out of the constructor.
		 for(int i=0;i < jsonDivisions.length();i++){
			 objectInArray =  jsonDivisions.getJSONObject(i);
			 cartDivision = new CartDivision();
			 cartDivision.setIso(objectInArray.optString("country_iso"));
			 cartDivision.setPais(objectInArray.optString("pais"));
			 // The division label comes from "division" when that key exists, else from "name".
			 // With neither key it is left unset.
			 if(objectInArray.has("division")) cartDivision.setDivision(objectInArray.optString("division"));
			 else if(objectInArray.has("name")) cartDivision.setDivision(objectInArray.optString("name"));
			 cartDivision.setZone_name(objectInArray.optString("zone_name"));
			 // Missing active or zona_activa keys default to 1, so entries without them count as
			 // active.
			 if(objectInArray.has("active")) cartDivision.setActive(objectInArray.optInt("active"));
			 else cartDivision.setActive(1);
			 
			 if(objectInArray.has("zona_activa")) cartDivision.setZona_activa(objectInArray.optInt("zona_activa"));
			 else cartDivision.setZona_activa(1);
			 
			 cartDivision.setIdDivision(objectInArray.optInt("id"));
			 // These three zone values are set only when their key is present, otherwise they keep
			 // whatever CartDivision starts with.
			 if(objectInArray.has("gasto_zona")) cartDivision.setGasto_zona((float) objectInArray.optDouble("gasto_zona"));
			 if(objectInArray.has("gasto_zona_free")) cartDivision.setGasto_zona_free((float) objectInArray.optDouble("gasto_zona_free"));
			 if(objectInArray.has("iva_zona")) cartDivision.setIva_zona(objectInArray.optInt("iva_zona"));
			 // Only active exactly 1 is kept, for example active 0 or 2 drops the entry.
			 if(cartDivision.getActive().intValue() == 1)  
				 divisions.add(cartDivision);
		 }
	}

	public String getIso2() {
		return iso2;
	}

	public void setIso2(String iso2) {
		this.iso2 = iso2;
	}

	public String getShort_name() {
		return short_name;
	}

	public void setShort_name(String short_name) {
		this.short_name = short_name;
	}

	public Float getGasto_envio() {
		return gasto_envio;
	}

	public void setGasto_envio(Float gasto_envio) {
		this.gasto_envio = gasto_envio;
	}

	public Float getGastos_free() {
		return gastos_free;
	}

	public void setGastos_free(Float gastos_free) {
		this.gastos_free = gastos_free;
	}

	public Integer getIva() {
		return iva;
	}

	public void setIva(int iva) {
		this.iva = iva;
	}

	public ArrayList< CartDivision> getDivisions() {
		return divisions;
	}

	public void setDivisions(ArrayList< CartDivision> divisions) {
		this.divisions = divisions;
	}
	
	@Override
	public String toString() {
		// Prefixing "" turns an unset short_name into the text "null" instead of returning null.
		return ""+this.short_name;
	}
}
