/*
 * Holds one tracked object: an app id, an object id, a name and description, six event levels
 * (text, navi, impr, clck, mdia, ecom), each paired with a support value and an enabled flag, and
 * a more_info text. It can be built from a database row (ContentValues), from explicit values,
 * from defaults plus a name, or from JSON. It converts back to ContentValues, to a parameterised
 * where clause with its argument array, and to JSON. The enabled flags are computed when the
 * object is built and the setters do not recompute them. A static app id set through SetParams is
 * shared by all instances and read by the default and JSON construction paths.
 */
package com.vellator.sdks.sets;

import android.content.ContentValues;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjStore implements Comparator<ObjStore>, ObjectInterface {
		public final static long NEW_OBJECT = -1;
		
		
		
        private  long appId;
		private long objectId;
		private String name;
		private String description;
		private int text;
		private int navi;
		private int impr;
		private int clck;
		private int mdia;
		private int ecom;
		
		private int textSupport;
		private int naviSupport;
		private int imprSupport;
		private int clckSupport;
		private int mdiaSupport;
		private int ecomSupport;
		
		/**
		 * For every level but navi, the flag is set when the level and support share a set bit:
		 * text 2 with support 1 gives 2 & 1 = 0, so false. naviEnabled depends on naviSupport
		 * alone.
		 */
		private boolean textEnabled;
		private boolean naviEnabled;
		private boolean imprEnabled;
		private boolean clckEnabled;
		private boolean mdiaEnabled;
		private boolean ecomEnabled;
		private String moreInfo;
		
		/**
	     * Inicio Manage de appId global
	     */
        static long _appID;
		/**
		 * Must run before the default or JSON constructors to give them the right app id; until it
		 * runs they take 0, the default value of a static long.
		 */
		public static void SetParams( long appid ) { _appID = appid; }
		
		
		/**
		 * Sets every level and support to 1, so all six flags start true, and copies the shared
		 * app id.
		 */
		private void initDefValues(){
			
			appId = _appID;
			text = 1;
			navi = 1;
			impr = 1;
			clck = 1;
			mdia = 1;
			ecom = 1;
			textSupport = 1;
			naviSupport = 1;
			imprSupport = 1;
			clckSupport = 1;
			mdiaSupport = 1;
			ecomSupport = 1;
			
			textEnabled = (text & textSupport) > 0;
			naviEnabled = naviSupport > 0;
			imprEnabled = (impr & imprSupport) > 0;
			clckEnabled = (clck & clckSupport) > 0;
			mdiaEnabled = (mdia & mdiaSupport) > 0;
			ecomEnabled = (ecom & ecomSupport) > 0;
	
		}
		
		/**
		 * getAsLong and getAsInteger return null for a missing key, and unboxing null into these
		 * primitive fields throws NullPointerException. Every column except name, description and
		 * more_info must therefore be present.
		 */
		public ObjStore(ContentValues val){
			
			appId = val.getAsLong(K_OBJ_APPID);
			objectId = val.getAsLong(K_OBJ_ID);
			name = val.getAsString(K_OBJ_NAME);
			description = val.getAsString(K_OBJ_DESC);
			text = val.getAsInteger(K_OBJ_TEXT);
			navi = val.getAsInteger(K_OBJ_NAVI);
			impr = val.getAsInteger(K_OBJ_IMPR);
			clck = val.getAsInteger(K_OBJ_CLCK);
			mdia = val.getAsInteger(K_OBJ_MDIA);
			ecom = val.getAsInteger(K_OBJ_ECOM);		
			
			textSupport = val.getAsInteger(K_OBJ_TEXT_SUP);
			naviSupport = val.getAsInteger(K_OBJ_NAVI_SUP);
			imprSupport = val.getAsInteger(K_OBJ_IMPR_SUP);
			clckSupport = val.getAsInteger(K_OBJ_CLCK_SUP);
			mdiaSupport = val.getAsInteger(K_OBJ_MDIA_SUP);
			ecomSupport = val.getAsInteger(K_OBJ_ECOM_SUP);
			
			textEnabled = (text & textSupport) > 0;
			naviEnabled = naviSupport > 0;
			imprEnabled = (impr & imprSupport) > 0;
			clckEnabled = (clck & clckSupport) > 0;
			mdiaEnabled = (mdia & mdiaSupport) > 0;
			ecomEnabled = (ecom & ecomSupport) > 0;
			
			moreInfo = val.getAsString( K_OBJ_MORE_INFO );
			
		}
		
		/**
		 * Takes each value as given; the flags follow the same bit rules as the ContentValues
		 * constructor.
		 */
		public ObjStore( long app, long obj, String nam, String desc, int txt, int nav, int imp, int clk, int med, int ecm, int txtSup, int navSup, int impSup, int clkSup, int medSup, int ecmSup, String more  ){
			
			appId = app;
			objectId = obj; 
			name = nam;
			description = desc;
			text = txt;
			navi = nav;
			impr = imp;
			clck = clk;
			mdia = med;
			ecom = ecm;
			textSupport = txtSup;
			naviSupport = navSup;
			imprSupport = impSup;
			clckSupport = clkSup;
			mdiaSupport = medSup;
			ecomSupport = ecmSup;
			
			textEnabled = (text & textSupport) > 0;
			naviEnabled = naviSupport > 0;
			imprEnabled = (impr & imprSupport) > 0;
			clckEnabled = (clck & clckSupport) > 0;
			mdiaEnabled = (mdia & mdiaSupport) > 0;
			ecomEnabled = (ecom & ecomSupport) > 0;
			moreInfo = more;
		}
		
		
		/**
		 * Uses the same formula as InfoActivity.getHashCode on the app id's decimal text followed
		 * by the name. For app id 1 and name "A": cc = "1A", res = 49*31 + 65 = 1584, charSum =
		 * 114 % 9 + 1 = 7, id = 70000001584. The same app id and name always give the same id.
		 */
		public void generateObjectId(){
			int res = 0;
			int charSum = 0;
			
			String cc = String.valueOf( appId ) + name;
			
			for (int i = 0; i < cc.length(); i++){
				res = res * 31 + cc.charAt(i);
				charSum += cc.charAt(i);
			}
			
			charSum = charSum % 9 + 1;
			
			objectId = Math.abs(res) + charSum * 10000000000L;
			
		}
		
		
		/**
		 * Creates a default object with levels and supports of 1 and the shared app id, then
		 * derives the id from the app id and name.
		 */
		public ObjStore( String name, String description ){	
			initDefValues();
			
			this.name = name;
			this.description = description;
			this.generateObjectId();
		}
	
		public ObjStore( String name, String description, int naviLevel ){			
			initDefValues();
			this.name = name;
			this.description = description;

			// navi is set after initDefValues, so naviEnabled, already computed from naviSupport,
			// does not depend on naviLevel.
			navi = naviLevel;
			
			this.generateObjectId();
		}
		
		
		/**
		 * On malformed JSON the stack trace is printed and every field keeps its Java default (0,
		 * null, false), including appId, which stays 0 instead of _appID.
		 */
		public ObjStore(String jsonEncodedObj){
			JSONObject jsonObj = null;
			
			try {
				jsonObj = new JSONObject(jsonEncodedObj);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}

			this.fillFieldsFromJson(jsonObj);             
			 
			
		}
		
		/**
		 * A null object leaves every field at its Java default.
		 */
		public ObjStore(JSONObject jsonObj){
			
			if(jsonObj!=null){
			    this.fillFieldsFromJson(jsonObj);    
			}
			
		}

		
		/**
		 * A missing key but description throws a JSONException and stops the fill, leaving the remaining
		 * fields unset. Non-numeric parts in "enabled" or "supported" throw NumberFormatException,
		 * which is not caught here.
		 */
		private void fillFieldsFromJson( JSONObject jsonObj ){
			/**
	    	 *	Fill objStore data with jsonObj data 
	    	 */
			try {
				this.appId = _appID;
				this.objectId =  jsonObj.getLong("id");
				this.name =  jsonObj.getString("name");
				this.description =  jsonObj.optString("description", null);
				
				String enabled = jsonObj.getString("enabled");
				// Expects the pipe-joined text written by toJsonObject, seven parts with a
				// trailing 0, such as "1|2|1|1|1|1|0", which gives text 1 and navi 2. With six or
				// fewer parts, the levels keep their earlier values.
				String[] res = enabled.split("\\|");	
				
				if(res!=null && res.length>6){
					this.text =   Integer.parseInt(res[0]);
					this.navi =  Integer.parseInt(res[1]);
					this.impr =  Integer.parseInt(res[2]);
					this.clck =  Integer.parseInt(res[3]);
					this.mdia =  Integer.parseInt(res[4]);
					this.ecom =  Integer.parseInt(res[5]);
				}
				
				String supported = jsonObj.getString("supported");
				res = supported.split("\\|");	
				
				if(res != null && res.length > 6){
					this.textSupport = Integer.parseInt( res[0]);
					this.naviSupport = Integer.parseInt( res[1]);
					this.imprSupport = Integer.parseInt( res[2]);
					this.clckSupport = Integer.parseInt( res[3]);
					this.mdiaSupport = Integer.parseInt( res[4]);
					this.ecomSupport = Integer.parseInt( res[5]);
				}
				
				
				
				// Here a flag needs both values positive rather than a shared bit, so text 2 with
				// support 1 counts as enabled here.
				this.textEnabled = (text > 0 && textSupport > 0);
				this.naviEnabled = (navi > 0 && naviSupport > 0);
				this.imprEnabled = (impr > 0 && imprSupport > 0);
				this.clckEnabled = (clck > 0 && clckSupport > 0);
				this.mdiaEnabled = (mdia > 0 && mdiaSupport > 0);
				this.ecomEnabled = (ecom > 0 && ecomSupport > 0);
				
				this.moreInfo =jsonObj.getString("more_info");
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
				
			
		}
		
		/**
		  * Compare two objects. If all stored fields except the name are equal return true
		 */
		public boolean isEqual( ObjStore ev){
			// appId and objectId are compared as well; description and moreInfo are compared
			// null-safely, but ev itself must not be null.
			return (this.appId == ev.appId && 
					this.objectId == ev.objectId &&
					(this.description == null ? ev.description == null : this.description.equals(ev.description)) &&
					this.text == ev.text &&
					this.navi == ev.navi &&
					this.impr == ev.impr &&
					this.clck == ev.clck &&
					this.mdia == ev.mdia &&
					this.ecom == ev.ecom &&
					this.textSupport == ev.textSupport &&
					this.naviSupport == ev.naviSupport &&
					this.imprSupport == ev.imprSupport &&
					this.clckSupport == ev.clckSupport &&
					this.mdiaSupport == ev.mdiaSupport &&
					this.ecomSupport == ev.ecomSupport &&
					(this.moreInfo == null ? ev.moreInfo == null : this.moreInfo.equals(ev.moreInfo)) );
		}
		
		// GET series
		public long getAppId() { return appId; }
		
		public long getObjectId( ){	return objectId; }

		public String getName(){ return name;}

		public String getDescription(){ return description;	}

		/**
		 * Returns the bitwise AND of level and support; level 3 with support 1 gives 1.
		 */
		public int getText(){return text & textSupport;} 
		
		/**
		 * Returns naviSupport; the raw navi level is read through getNaviLevel.
		 */
		public int getNavi(){return naviSupport;}

		public int getImpr(){return impr & imprSupport;}

		public int getClck(){return clck & clckSupport;	}

		public int getMdia(){return mdia & mdiaSupport;	}

		public int getEcom(){return ecom & ecomSupport;}
		
		public int getNaviLevel( ){ return navi; }
		
		public boolean isTextEnab(){return textEnabled; }
		
		public boolean isNaviEnab(){return naviEnabled; }
		
		public boolean isImprEnab(){return imprEnabled; }
		
		public boolean isClckEnab(){return clckEnabled; }
		
		public boolean isMdiaEnab(){return mdiaEnabled; }
		
		public boolean isEcomEnab(){return ecomEnabled; }

		
		// SET series
		
		public void setAppId( long id ) { appId = id; }
				
		public void setObjectId( long id ){	objectId = id; }	
		
		public void setName( String obj ){ name = obj;}

		public void setDescription( String obj ){ description = obj;	}

		/**
		 * Level and support setters change only the stored number and leave the enabled flag as it
		 * was.
		 */
		public void setText( int obj ){ text = obj; } 
		
		public void setNavi( int  obj ){ navi = obj; }
		
		public void setImpr( int  obj ){ impr = obj; }

		public void setClck( int  obj ){ clck = obj; }

		public void setMdia( int  obj ){ mdia = obj; }

		public void setEcom( int  obj ){ ecom = obj; }
		
		public void setTextSupport( int  obj ){ textSupport = obj; } 
		
		public void setNaviSupport( int  obj ){ naviSupport = obj; }
		
		public void setImprSupport( int  obj ){ imprSupport = obj; }

		public void setClckSupport( int  obj ){ clckSupport = obj; }

		public void setMdiaSupport( int  obj ){ mdiaSupport = obj; }

		public void setEcomSupport( int  obj ){ ecomSupport = obj; }
		
		public String getMoreInfo(){return moreInfo;}
		
		public void setMoreInfo( String obj ){ moreInfo = obj; }
		

		
		// transform functions	
		public ContentValues toContentValues(){

			// Writes the raw levels rather than the masked getter values, under the same keys the
			// ContentValues constructor reads, so a stored row rebuilds the same object.
			ContentValues cv = new ContentValues();

			cv.put(K_OBJ_NAME , name);
			cv.put(K_OBJ_APPID , appId);
			cv.put(K_OBJ_ID , objectId);
			cv.put(K_OBJ_DESC, description  );
			cv.put(K_OBJ_TEXT, text  );
			cv.put(K_OBJ_NAVI, navi 	);
			cv.put(K_OBJ_IMPR , impr  );
			cv.put(K_OBJ_CLCK , clck  );
			cv.put(K_OBJ_MDIA , mdia  );
			cv.put(K_OBJ_ECOM, ecom );
			cv.put(K_OBJ_TEXT_SUP, textSupport );
			cv.put(K_OBJ_NAVI_SUP, naviSupport );
			cv.put(K_OBJ_IMPR_SUP, imprSupport );
			cv.put(K_OBJ_CLCK_SUP, clckSupport );
			cv.put(K_OBJ_MDIA_SUP, mdiaSupport );
			cv.put(K_OBJ_ECOM_SUP, ecomSupport );
			cv.put(K_OBJ_MORE_INFO, moreInfo );
				
			return cv;
		}
		
		
		/**
		 * These are the 17 values in the same order as the placeholders in toQueryStringUnd and
		 * toQueryString. A null field becomes the text "null", which the two clauses match against
		 * a null description or more_info column.
		 */
		public String[] toQueryStringArray(){
			return new String[] { String.valueOf( appId	) , String.valueOf( objectId), String.valueOf( name),
						String.valueOf( description), String.valueOf( text), String.valueOf(navi), 
						String.valueOf( impr  ) ,String.valueOf( clck ) ,String.valueOf( mdia ) ,
						String.valueOf( ecom  ), String.valueOf( textSupport ),String.valueOf( naviSupport ), 
						String.valueOf( imprSupport),String.valueOf(  clckSupport ), String.valueOf( mdiaSupport ), 
						String.valueOf( ecomSupport ) , String.valueOf(  moreInfo  )   } ;
		}
		
		/**
		 * Matches a row equal in all 17 columns, each ? bound by position from toQueryStringArray;
		 * the clause ends with ';'.
		 */
		public String toQueryStringUnd(){
			return K_OBJ_APPID + "=? and " + K_OBJ_ID + "=? and " + K_OBJ_NAME + "=? and ifnull(" +  K_OBJ_DESC + ",'null')=? and " + K_OBJ_TEXT + "=? and "
			+ K_OBJ_NAVI + "=? and " + K_OBJ_IMPR + "=? and " + K_OBJ_CLCK + "=? and " + K_OBJ_MDIA + "=? and " + K_OBJ_ECOM + "=? and " + K_OBJ_TEXT_SUP + "=? and "
			+ K_OBJ_NAVI_SUP + "=? and " + K_OBJ_IMPR_SUP + "=? and " + K_OBJ_CLCK_SUP + "=? and " + K_OBJ_MDIA_SUP + "=? and " + K_OBJ_ECOM_SUP + "=? and ifnull(" + K_OBJ_MORE_INFO +",'null') =?;";
		}
		
		
		/**
		 * The clause of toQueryStringUnd without its closing ';'; the values are bound from
		 * toQueryStringArray, in the same order.
		 */
		public String toQueryString(){
			String cadena = toQueryStringUnd();
			return cadena.substring(0, cadena.length() - 1);
		}
		
		
		/** 
		 * Return true if the names objects are equal
		 */
		@Override
		public boolean equals(Object   obj){ 
			if (null == obj)
		        return false; 
			if (getClass() != obj.getClass())
		        return false;
			
			final ObjStore other = (ObjStore) obj;
			
			// Equality is decided by the name's String hash alone, so two names with the same hash
			// count as equal.
			if (hashCode() != other.hashCode() ){
		        return false;
		   }
		   return true;
		}
		 
		/**
		 * name must not be null, because equals, hashCode and compare all call name.hashCode().
		 */
		@Override
		public int hashCode(){
		   return name.hashCode();
		}		
		
		@Override
		public String toString(){
			return toJsonObject().toString();
		}
		
		
		/**
		 * Produces the JSON that fillFieldsFromJson reads, with levels and supports each joined by
		 * '|' plus a seventh part "0" so that the length check passes on reading. A null
		 * description or moreInfo is left out, since JSONObject.put with a null value removes the
		 * key.
		 */
		public JSONObject toJsonObject(){
			
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("id", this.objectId);
				jsonObj.put("name", this.name);
				jsonObj.put("description", this.description);
				jsonObj.put("enabled", new StringBuilder(String.valueOf(text)).append("|").append(navi).append("|")
						.append(impr).append("|").append(clck).append("|").append(mdia).append("|")
						.append(ecom).append("|0").toString() );
				jsonObj.put( "supported", new StringBuilder(String.valueOf(textSupport)).append("|").append(naviSupport).append("|")
						.append(imprSupport).append("|").append(clckSupport).append("|").append(mdiaSupport).append("|")
						.append(ecomSupport).append("|0").toString() );
				jsonObj.put("more_info", this.moreInfo);
				
			} catch (JSONException e) {
				e.printStackTrace();
				
			}

			return jsonObj;
		}
		
		
		@Override
		public int compare(ObjStore lhs, ObjStore rhs) {
			// Orders by the name's hash value rather than alphabetically; names with equal hashes
			// compare as 0.
			return Integer.compare(lhs.name.hashCode(), rhs.name.hashCode());
		}
}
