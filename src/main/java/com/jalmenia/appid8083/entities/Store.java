/*
 * Holds one store's title, contact details, opening hours, city, country and optional coordinates.
 * A Store is built either from a PaasContent's named fields or from a JSON string given to the
 * three-argument constructor. serializeObject writes the fields back out under the same camelCase
 * keys that the JSON constructor reads, so the two forms round-trip. The content constructor
 * stores that JSON through setObjectSerialization, and toString returns the same JSON.
 */
package com.jalmenia.appid8083.entities;

import org.json.JSONException;
import org.json.JSONObject;

public class Store extends PaasEntity
{
	private static final long serialVersionUID = 1L;
	public static final String CLASS_NAME = "Store";
	private String title;
	private String address;
	private String postalCode;
	private String businessHours;
	private String infos;
	private String tel;
	private String email;
	private Double latitude;
	private Double longitude;
	private String city;
	private String country;
	
	public Store()
	{
		// The id -1 and the null serialization skip JSON parsing, so every field starts as null.
		this(-1, CLASS_NAME, null);
	}
	
	public Store(
			PaasContent content)
	{
		// Chaining with a null serialization leaves all fields null before the content fields fill
		// them in.
		this(-1, CLASS_NAME, null);		
	
		if(content.getFields() != null)
			for (PaasContent.ContentField field : content.getFields()) 
			{
				// Content names are snake_case or differ from the JSON keys (business_hours,
				// postal_code, informations). Unknown names are ignored, and a repeated name
				// overwrites the earlier value.
				if (field.getName().equals("title")) {
					title = field.getValue();
				} else if (field.getName().equals("address")) {
					address = field.getValue();
				} else if (field.getName().equals("country")) {
					setCountry(field.getValue());
				} else if (field.getName().equals("city")) {
					city = field.getValue();
				} else if (field.getName().equals("business_hours")) {
					businessHours = field.getValue();
				} else if (field.getName().equals("email")) {
					email = field.getValue();
				} else if (field.getName().equals("informations")) {
					infos = field.getValue();
				} else if (field.getName().equals("location") && field.getValue().contains(",")) {
					String tmp[] = field.getValue().split(",");
					String tmplat = tmp[0];
					String tmplong = tmp[1];
					
					// Every character except digits, '.' and '-' is dropped, so " lat:48.85"
					// becomes "48.85". An empty result makes parseDouble throw out of the
					// constructor.
					tmplat = tmplat.replaceAll("[^\\d.-]", "");
					tmplong = tmplong.replaceAll("[^\\d.-]", "");
					
					latitude = Double.parseDouble(tmplat);
					longitude = Double.parseDouble(tmplong);
				} else if (field.getName().equals("tel")) {
					tel = field.getValue();
				} else if (field.getName().equals("postal_code")) {
					postalCode = field.getValue();
				}
			}

		// This runs after the loop, so the stored serialization reflects every parsed field.
		setObjectSerialization(serializeObject());
	}
	
	public Store(int id, String className, String serialization)
	{
		super(id,className,serialization);		
		if(serialization != null)
		{
			try {
				JSONObject rep = new JSONObject(serialization);
				// optString gives "" for a missing key, so absent text fields load as empty
				// strings rather than null.
				title = rep.optString("title");
				address = rep.optString("address");
				postalCode = rep.optString("postalCode");
				businessHours = rep.optString("businessHours");
				infos = rep.optString("infos");
				tel = rep.optString("tel");
				email = rep.optString("email");
				city = rep.optString("city");
				country = rep.optString("country");
				// Coordinates are read as strings and parsed back to Double. A missing key leaves
				// the coordinate null.
				latitude = rep.has("latitude") ? Double.parseDouble(rep.optString("latitude")) : null;
				longitude = rep.has("longitude") ? Double.parseDouble(rep.optString("longitude")) : null;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	public String getTitle() 
	{
		return title;
	}

	public void setTitle(String title) 
	{
		this.title = title;
	}

	public String getAddress() { return address;}
	public void setAddress(String address) { this.address = address; }
	
	public String getPostalCode() 
	{
		return postalCode;
	}

	public void setPostalCode(String postalCode)
	{
		this.postalCode = postalCode;
	}

	public String getBusinessHours() 
	{
		return businessHours;
	}

	public void setBusinessHours(String businessHours)
	{
		this.businessHours = businessHours;
	}

	public String getInfos() 
	{
		return infos;
	}

	public void setInfos(String infos)
	{
		this.infos = infos;
	}

	public String getTel()
	{
		return tel;
	}

	public void setTel(String tel)
	{
		this.tel = tel;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email) 
	{
		this.email = email;
	}

	public Double getLatitude() 
	{
		return latitude;
	}

	public void setLatitude(Double latitude)
	{
		this.latitude = latitude;
	}

	public Double getLongitude() 
	{
		return longitude;
	}

	public void setLongitude(Double longitude)
	{
		this.longitude = longitude;
	}

	public String getCity()
	{
		return city;
	}

	public void setCity(String city) 
	{
		this.city = city;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
	
	/**
	 * The keys must match those read in the JSON constructor. A JSONException is swallowed, so
	 * whatever was added before it is still returned.
	 */
	private String serializeObject()
	{
		JSONObject ret = new JSONObject();
		try {
			ret.put("title", title);
			ret.put("address", address);
			ret.put("postalCode",postalCode);
			ret.put("businessHours", businessHours);
			ret.put("infos", infos);
			ret.put("tel", tel);
			ret.put("email", email);
			ret.put("city",city);
			ret.put("country",country);
			ret.put("longitude", longitude);
			ret.put("latitude", latitude);
		} catch (JSONException e) {}
		return ret.toString();		
	}
	
	@Override
	public String toString() 
	{	
		return serializeObject();
	}

	/**
	 * A readable field dump, separate from the JSON form returned by toString.
	 */
	public String toStrings() {
		return "Store [title=" + title + ", address=" + address
				+ ", postalCode=" + postalCode + ", businessHours="
				+ businessHours + ", infos=" + infos + ", tel=" + tel
				+ ", email=" + email + ", city=" + city + ", country="
				+ country + ", latitude=" + latitude + ", longitude="
				+ longitude + "]";
	}
	
}
