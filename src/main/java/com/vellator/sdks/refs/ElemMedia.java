/*
 * Reads a media item's id, URL, type and placement from a JSON parameter object, and a missing
 * string key gives an empty string. Without a media_frame the item is full display and its size
 * and position stay 0. Otherwise the frame is split on the pipe character and converted by
 * UtilDimension.
 */
package com.vellator.sdks.refs;

import com.vellator.sdks.refs.interfaces.IElement;
import com.vellator.sdks.refs.util.UtilDimension;

import org.json.JSONObject;

public class ElemMedia implements IElement{
	private String id;
	private String url;
	private String type;

	private int width;
	private int height;
	private int posX;
	private int posY;

	private boolean isFull;
	
	public ElemMedia(JSONObject params){
		id = params.optString("media_id");
        url = params.optString("media_url");
        type = params.optString("media_type");

        if(params.optString("media_frame").equals("")){
            isFull = true;
        }else{
            setLayoutParams(params.optString("media_frame").split("\\|"));
        }
	}

    /**
     * Parts 2 and 3 give width and height first, since the position calls for parts 0/4 and 1/5
     * take them as input. Fewer than six parts throws ArrayIndexOutOfBoundsException.
     */
    private void setLayoutParams(String[] values){
        width = UtilDimension.getWidth(values[2]);
        height = UtilDimension.getHeight(values[3]);
        posX = UtilDimension.getTop(values[0], values[4], height);
        posY = UtilDimension.getLeft(values[1], values[5], width);
    }

	public String getId(){
		return id;
	}

    public String getURL() {
        return url;
    }

	public String getType(){
		return type;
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

    public boolean isFullDisplay(){
        return isFull;
    }

}
