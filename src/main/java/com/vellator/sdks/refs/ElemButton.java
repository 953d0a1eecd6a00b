/*
 * Reads a button's label, link, image and placement from a JSON parameter object. An empty or
 * absent bttn_frame makes the button full display, with size and position left at 0. Otherwise the
 * pipe-split frame is converted by UtilDimension, with width and height set before the positions
 * that depend on them.
 */
package com.vellator.sdks.refs;

import android.net.Uri;

import com.vellator.sdks.refs.interfaces.IElement;
import com.vellator.sdks.refs.util.UtilDimension;

import org.json.JSONObject;

public class ElemButton implements IElement {
    private String text;
    private String url;
    private String image;

    private int width;
    private int height;

    private int posX;
    private int posY;

    private boolean isFull;

    public ElemButton(JSONObject params){
        text = params.optString("bttn_text");
        url = params.optString("bttn_url");
        image = params.optString("bttn_image");

        if(params.optString("bttn_frame").equals("")){
            isFull = true;
        }else{
            setLayoutParams(params.optString("bttn_frame").split("\\|"));
        }
    }

    /**
     * Needs at least six frame parts, or an ArrayIndexOutOfBoundsException is thrown.
     */
    private void setLayoutParams(String[] values){
        width = UtilDimension.getWidth(values[2]);
        height = UtilDimension.getHeight(values[3]);
        posX = UtilDimension.getTop(values[0], values[4], height);
        posY = UtilDimension.getLeft(values[1], values[5], width);
    }

    public String getText(){
        return text;
    }

    /**
     * Parses the stored string on each call; a missing bttn_url gives an empty Uri.
     */
    public Uri getUrl(){
        return Uri.parse(url);
    }

    public String getImage(){return image;}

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
