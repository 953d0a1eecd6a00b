/*
 * Holds one scheduled item, built either from server JSON or from a database row, and turns it
 * back into JSON text or ContentValues with the same keys. Both constructors end in loadElement,
 * which reads the type code and builds exactly one typed sub-object from the params object; its
 * getter returns it and the other five getters return null. The id field tracks the local database
 * row, where -1 means not yet stored. hasExpired and isInArea answer the time and place checks
 * against end, lat, lon and radio.
 */
package com.vellator.sdks.refs;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import com.vellator.sdks.refs.interfaces.IElement;

import org.json.JSONException;
import org.json.JSONObject;

public class Element implements IElement {
    private ElemNotification notification = null;
    private ElemBanner banner = null;
    private ElemButton button = null;
    private ElemWindow window = null;
	private ElemBrowser browser = null;
	private ElemMedia media = null;

    /**
     * Local database row id: -1 for an element built from JSON, or the _id column for one read
     * from a cursor.
     */
    private long id;
    /**
     * Server-side id, taken from the JSON id key and stored in the id column; it is separate from
     * the row id above.
     */
    private long elementId;
    private long start;
    private long end;
    private long session;

    private String name;

    private String status;
    private String type;

    private double lat;
    private double lon;

    private int radio;
    private int notified;
    private int urgent;

    private JSONObject params;

    public int getNotified() {
        return notified;
    }

    public void setNotified(int notified) {
        this.notified = notified;
    }

    public long getSession() {
        return session;
    }

    public void setSession(long session) {
        this.session = session;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public int getRadio() {
        return radio;
    }

    public void setRadio(int radio) {
        this.radio = radio;
    }

    public int getUrgent() {
        return urgent;
    }

    public void setUrgent(int urgent) {
        this.urgent = urgent;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getParams() {
        return params;
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }

    public void setElementId(long elementId) {
        this.elementId = elementId;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each field is set only when its key is present, so absent keys keep Java defaults (0 or
     * null). params is null when the key is missing or its value is not an object.
     */
    public Element(JSONObject jsData){
        id  = -1;

        if(jsData.has("session")){
            session = jsData.optLong("session",0);
        }

        if(jsData.has("status")){
            status = jsData.optString("status");
        }

        if(jsData.has("id")){
            elementId = jsData.optLong("id",0);
        }

        if(jsData.has("name")){
            name = jsData.optString("name");
        }

        if(jsData.has("start")){
            start = jsData.optLong("start",0);
        }

        if(jsData.has("end")){
            end = jsData.optLong("end",0);
        }

        if(jsData.has("lat")){
            lat = jsData.optDouble("lat",0);
        }

        if(jsData.has("lon")){
            lon = jsData.optDouble("lon",0);
        }

        if(jsData.has("radio")){
            radio = jsData.optInt("radio",0);
        }

        if(jsData.has("notified")){
            notified = jsData.optInt("notified",0);
        }

        if(jsData.has("urgent")){
            urgent = jsData.optInt("urgent");
        }

        if(jsData.has("type")){
            type = jsData.optString("type");
        }

        if(jsData.has("params")){
            params = jsData.optJSONObject("params");
        }

        loadElement(type,params);
    }

    /**
     * Expects a cursor already positioned on a row that has all of these columns. If the params
     * text is not valid JSON, the exception is only printed and params stays null.
     */
    public Element(Cursor c){
        id = c.getLong(c.getColumnIndex("_id"));
        session =  c.getLong(c.getColumnIndex("session"));
        status = c.getString(c.getColumnIndex("status"));
        elementId = c.getLong(c.getColumnIndex("id"));
        name = c.getString(c.getColumnIndex("name"));
        start = c.getLong(c.getColumnIndex("start"));
        end = c.getLong(c.getColumnIndex("end"));
        lat = c.getDouble(c.getColumnIndex("lat"));
        lon = c.getDouble(c.getColumnIndex("lon"));
        radio = c.getInt(c.getColumnIndex("radio"));
        urgent = c.getInt(c.getColumnIndex("urgent"));
        type = c.getString(c.getColumnIndex("type"));
        notified = c.getInt(c.getColumnIndex("notified"));

        try{
            params = new JSONObject(c.getString(c.getColumnIndex("params")));
        }catch (JSONException e){
            e.printStackTrace();
        }
        loadElement(type,params);
    }

    /**
     * Maps the type code to a sub-object: ntfc, bnnr, btnn, wndw and brws each build their own
     * class, and any other code builds an ElemMedia. Exactly one of the six fields ends up
     * non-null.
     */
    private void loadElement(String mType, JSONObject mParams){
        if(mType.equals("ntfc")){
            notification = new ElemNotification(mParams);
        }else if(mType.equals("bnnr")){
            banner = new ElemBanner(mParams);
        }else if(mType.equals("btnn")){
            button = new ElemButton(mParams);
        }else if(mType.equals("wndw")){
            window = new ElemWindow(mParams);
        }else if(mType.equals("brws")){
			browser = new ElemBrowser(mParams);
		}else{
			media = new ElemMedia(mParams);
		}
    }

    @Override
    public String toString(){
        // Returns an empty string if building the JSON throws. The local row id is left out, so
        // the JSON constructor reading this text back sets id to -1.
        String s="";
        try{
            JSONObject objJson = new JSONObject();
            objJson.put("session", session);
            objJson.put("id", elementId);
            objJson.put("name", name);
            objJson.put("status", status);
            objJson.put("start", start);
            objJson.put("end", end);
            objJson.put("lat", lat);
            objJson.put("lon", lon);
            objJson.put("radio", radio);
            objJson.put("urgent", urgent);
            objJson.put("type", type);
            objJson.put("params", params);
            objJson.put("notified", notified);

            s = objJson.toString();
        }catch(JSONException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
        return s;
    }

    /**
     * _id is written only once the row id has been set from a cursor or setId, so a fresh element
     * leaves it out of the values. params must be non-null here.
     */
    public ContentValues toContentValues(){
        ContentValues values = new ContentValues();
        if(id!=-1){
            values.put("_id", id);
        }
        values.put("session",session);
        values.put("status",status);
        values.put("id",elementId);
        values.put("name",name);
        values.put("start",start);
        values.put("end",end);
        values.put("lat",lat);
        values.put("lon",lon);
        values.put("radio",radio);
        values.put("urgent",urgent);
        values.put("type",type);
        values.put("params",params.toString());
        values.put("notified", notified);
        return values;
    }

    /**
     * The argument is the receiver, so a stored null type gives false.
     */
    public boolean isType(String mType){
        return mType.equals(type);
    }

    /**
     * end is in seconds and is scaled to milliseconds before being compared with the clock. For
     * example, end 5 means 5000 ms after the epoch, so the element counts as expired once the
     * clock passes that; a missing end (0) is always expired.
     */
    public boolean hasExpired(){
        Log.i( "ELEMENT EXPIRADO", "end: " + end + "time" + System.currentTimeMillis());
        return (end*1000 < System.currentTimeMillis() );
    }

    public long getId(){
        return id;
    }

    public void setId(long id){
        this.id = id;
    }

    public long getElementId(){
        return elementId;
    }

    public String getName(){
        return name;
    }

    public ElemNotification getNotification(){
        return notification;
    }
    public ElemBanner getBanner(){
        return banner;
    }
    public ElemButton getButton(){
        return button;
    }
    public ElemWindow getWindow(){
        return window;
    }
	public ElemBrowser getBrowser(){return browser;}
	public ElemMedia getMedia(){return media;}

    /**
     * Builds two Location objects and compares their distance in meters with radio. A point
     * exactly radio meters away still counts as inside, and with radio 0 only a distance of 0
     * matches.
     */
    public boolean isInArea(double latitude, double longitude){
        Location userPos = new Location("");
        userPos.setLatitude(latitude);
        userPos.setLongitude(longitude);

        Location elemPos = new Location("");
        elemPos.setLatitude(lat);
        elemPos.setLongitude(lon);
        if(elemPos.distanceTo(userPos)>radio){
            return false;
        } else {
            return true;
        }
    }
}
