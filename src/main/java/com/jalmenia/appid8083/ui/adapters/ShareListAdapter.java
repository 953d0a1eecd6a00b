/*
 * Supplies a fixed list of four share choices. Each row is white medium-size text, 80 px tall,
 * with an icon on its left. The parent is painted with a rounded panel built once in the
 * constructor. getView picks each row's text and icon from resources by position and reuses a
 * recycled TextView when one is given.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmenia.appid8083.R;

public class ShareListAdapter extends BaseAdapter {

	/**
	 * Two rounded layers with 10 px corners: white at the bottom and black on top, inset 3 px on
	 * every side, so the parent shows black with a white 3 px border.
	 */
	private LayerDrawable parentBG;
	
	public ShareListAdapter() {
		Drawable[] layers = new Drawable[2];

        layers[1] = new PaintDrawable(Color.BLACK);
        ((PaintDrawable) layers[1]).setCornerRadius(10f);
        
        layers[0] = new PaintDrawable(Color.WHITE);
        ((PaintDrawable) layers[0]).setCornerRadius(10f);
        
		parentBG = new LayerDrawable(layers);
		parentBG.setLayerInset(1, 3, 3, 3, 3);
	}
	
    @Override
    public int getCount() {
        // Fixed at four rows, matching cases 0 to 3 in getView.
        return 4;
    }
    
    @Override
    public Object getItem(int position) {
        // The item is the position itself, boxed as an Integer.
        return position;
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// Set on every call, always to the same shared drawable.
    	parent.setBackgroundDrawable(parentBG);
        if (convertView == null) {
        	convertView = new TextView(parent.getContext());
        }

        ((TextView)convertView).setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 80));
        ((TextView)convertView).setTextAppearance(parent.getContext(), android.R.style.TextAppearance_Medium);
    	((TextView)convertView).setTextColor(Color.WHITE);
    	((TextView)convertView).setGravity(Gravity.LEFT);
    	
    	
    	convertView.setPadding(20, 20, 20, 20);
    	// Each case sets the text and left icon from resources with 15 px between them; the case
    	// order is the order on screen.
    	switch(position){
    		case 0:
    			((TextView)convertView).setText(R.string.facebook);
    			((TextView)convertView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_share_facebook, 0, 0, 0);
    			((TextView)convertView).setCompoundDrawablePadding(15);
    			break;
    		case 1:
    			((TextView)convertView).setText(R.string.twitter);
    			((TextView)convertView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_share_twitter, 0, 0, 0);
    			((TextView)convertView).setCompoundDrawablePadding(15);
    			break;
    		case 2:
    			((TextView)convertView).setText(R.string.email);
    			((TextView)convertView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_share_email, 0, 0, 0);
    			((TextView)convertView).setCompoundDrawablePadding(15);
    			break;
    		case 3:
    			((TextView)convertView).setText(R.string.more);
    			((TextView)convertView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tab_more_selected, 0, 0, 0);
    			((TextView)convertView).setCompoundDrawablePadding(15);
    			break;
    	}

        return convertView;
    }
}
