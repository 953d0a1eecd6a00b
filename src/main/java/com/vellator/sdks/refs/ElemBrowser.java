/*
 * Holds a browser action's URL and schema, read with optString, so a missing key gives an empty
 * string.
 */
package com.vellator.sdks.refs;

import com.vellator.sdks.refs.interfaces.IElement;

import org.json.JSONObject;

public class ElemBrowser implements IElement{
	private String url;
	private String schema;

	public ElemBrowser(JSONObject params){
		url = params.optString("brws_url");
		schema = params.optString("brws_schema");
	}

	public String getUrl(){
		return url;
	}

	public String getSchema(){
		return schema;
	}
}
