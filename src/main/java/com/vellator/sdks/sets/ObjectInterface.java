/*
 * Table and column names for the objects table, used by ObjStore as its ContentValues keys and in
 * its where clause; by extending BaseColumns it also provides _ID and _COUNT.
 */
package com.vellator.sdks.sets;

import android.provider.BaseColumns;

public interface ObjectInterface  extends BaseColumns {
    
    /**
     * Nombre de la tabla Objects
     */
    public final static String TABLE_OBJECTS = "tableObjects";

    
    /**
     * Columnas Object 
     */
    public final static String K_OBJ_APPID =  "app_id" ;
    /**
     * The object id column, separate from the BaseColumns _ID column.
     */
    public final static String K_OBJ_ID =  "id" ;
    public final static String K_OBJ_NAME = "name";	
    public final static String K_OBJ_DESC = "description"; 
    public final static String K_OBJ_TEXT = "text"; 
    public final static String K_OBJ_NAVI = "navi"; 
    public final static String K_OBJ_IMPR = "impr";
    public final static String K_OBJ_CLCK = "clck";
    public final static String K_OBJ_MDIA = "mdia";
    public final static String K_OBJ_ECOM = "ecom"; 
    /**
     * Same text as the JSON key under which ObjStore writes the pipe-joined levels.
     */
    public final static String K_OBJ_EVENT_ENAB =  "enabled";
    public final static String K_OBJ_TEXT_SUP = "text_supported"; 
    public final static String K_OBJ_NAVI_SUP = "navi_supported"; 
    public final static String K_OBJ_IMPR_SUP = "impr_supported";
    public final static String K_OBJ_CLCK_SUP = "clck_supported";
    /**
     * The column text is "media_supported", while the constant and the ObjStore field use mdia.
     */
    public final static String K_OBJ_MDIA_SUP = "media_supported";
    public final static String K_OBJ_ECOM_SUP = "ecom_supported"; 
    /**
     * Same text as the JSON key under which ObjStore writes the pipe-joined support values.
     */
    public final static String K_OBJ_EVENT_SUP =  "supported";
    public final static String K_OBJ_MORE_INFO = "more_info"; 

}
