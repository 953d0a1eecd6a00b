/*
 * Reads a window's URLs, title, message, storage flag, notification id and placement from a JSON
 * parameter object, and keeps that object's JSON text for toString. Without a wndw_frame the
 * window is full display. Otherwise the pipe-split frame sets its size and position.
 */
package com.vellator.sdks.refs;

import com.vellator.sdks.refs.interfaces.IElement;
import com.vellator.sdks.refs.util.UtilDimension;

import org.json.JSONObject;

public class ElemWindow implements IElement {
    private String url;
    private String alt_url;

    private String recivedData;

    private boolean isFull;
    private int storage;
    private int notifId;

    private String title;
	private String desc;

    private int width;
    private int height;
    private int posX;
    private int posY;

    public ElemWindow(JSONObject params){
        recivedData = params.toString();

        url = params.optString("wndw_url");
        alt_url = params.optString("wndw_url_alt");
        storage = params.optInt("wndw_storage");
        notifId = params.optInt("wndw_nid");

		title = params.optString("wndw_title");
		desc = params.optString("wndw_msg");

        if(params.optString("wndw_frame").equals("")){
            isFull = true;
        }else{
            setLayoutParams(params.optString("wndw_frame").split("\\|"));
        }
    }

    /**
     * Accepts two frame formats. With more than four parts, parts 0/4 and 1/5 go through
     * UtilDimension along with the height and width. With four parts, parts 0 and 1 are read as
     * plain integers: for example "10|20|300|200" gives posX 10 and posY 20, while width and
     * height still come from UtilDimension. Fewer than four parts, or exactly five, throw
     * ArrayIndexOutOfBoundsException, and a non-numeric part 0 or 1 in the short form throws
     * NumberFormatException.
     */
    private void setLayoutParams(String[] values){
        if (values[2] != null) {
            width = UtilDimension.getWidth(values[2]);
        }
        if (values[3] != null) {
            height = UtilDimension.getHeight(values[3]);
        }
        if (values.length > 4) {
            if (values[0] != null && values[4] != null) {
                posX = UtilDimension.getTop(values[0], values[4], height);
            }
            if (values[1] != null && values[5] != null) {
                posY = UtilDimension.getLeft(values[1], values[5], width);
            }

        } else {
            posX = Integer.valueOf(values[0]);
            posY = Integer.valueOf(values[1]);
        }
    }

    public String getURL() {
        return url;
    }

    public String getAlternativeURL() {
        return alt_url;
    }

    /**
     * Only a wndw_storage of exactly 1 counts; a missing key reads as 0.
     */
    public boolean isStorable(){
        return (storage == 1);
    }

    public int getNotificationId(){
        return notifId;
    }

    public boolean isFullDisplay(){
        return isFull;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return desc;
	}

    @Override
    public String toString() {
        return recivedData;
    }
}
