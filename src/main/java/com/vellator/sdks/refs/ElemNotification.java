/*
 * Holds a local notification's id, title, text, sound and time, read from a JSON parameter object;
 * missing numbers default to 0 and missing strings to an empty string.
 */
package com.vellator.sdks.refs;

import com.vellator.sdks.refs.interfaces.IElement;

import org.json.JSONObject;

public class ElemNotification implements IElement {
    private String title;
    private String text;
    private String sound;
    private long time;
    private int id;

    public ElemNotification(JSONObject params){
        id = params.optInt("ntfc_id");
        text = params.optString("ntfc_text");
        title = params.optString("ntfc_title");
        sound = params.optString("ntfc_sound");
        time = params.optLong("ntfc_time");
    }

    public int getNotifId(){
        return id;
    }

    public String getText(){
        return text;
    }

    public String getTitle(){
        return title;
    }

    public String getSound(){
        return sound;
    }

    /**
     * Boxes the stored long, so the result is never null, and it is 0 when ntfc_time was absent.
     */
    public Long getTime(){return time;}
}
