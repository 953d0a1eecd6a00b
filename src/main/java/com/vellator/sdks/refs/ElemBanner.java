/*
 * Reads a banner's image, link and placement from a JSON parameter object for the getters. Without
 * a frame the banner is full display and its size and position stay 0. Otherwise the frame is
 * split on the pipe character and turned into pixels by UtilDimension.
 */
package com.vellator.sdks.refs;

import com.vellator.sdks.refs.interfaces.IElement;
import com.vellator.sdks.refs.util.UtilDimension;

import org.json.JSONObject;

public class ElemBanner implements IElement {
    private String image;
    private String url;

    private int width;
    private int height;

    private int posX;
    private int posY;

    private boolean isFull;

    public ElemBanner(JSONObject params){
        url = params.optString("bnnr_url");
        image = params.optString("bnnr_img");

        if(params.optString("bnnr_frame").equals("")){
            isFull = true;
        }else{
            setLayoutParams(params.optString("bnnr_frame").split("\\|"));
        }
    }

    /**
     * The frame must have at least six parts, or an ArrayIndexOutOfBoundsException is thrown.
     * Width and height come from parts 2 and 3 and are set first, because the position calls for
     * parts 0/4 and 1/5 take them as input.
     */
    private void setLayoutParams(String[] values){
        width = UtilDimension.getWidth(values[2]);
        height = UtilDimension.getHeight(values[3]);
        posX = UtilDimension.getTop(values[0], values[4], height);
        posY = UtilDimension.getLeft(values[1], values[5], width);
    }

    public String getURL() {
        return url;
    }

    public String getImage(){
        return image;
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
