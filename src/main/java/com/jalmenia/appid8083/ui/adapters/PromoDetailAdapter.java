/*
 * Adapter over a list of promotions that reads the app's primary and secondary colors once, when
 * it is built. getCount and getItem read the list directly, so the list must not be null. getView
 * inflates the promotion detail layout when no recycled view is given and returns the view without
 * filling in any item data.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.PromoItem;
import com.jalmenia.appid8083.entities.PromoLocItem;
import com.jalmenia.appid8083.fragment.BaseFragment;

import java.util.ArrayList;

public class PromoDetailAdapter extends BaseAdapter {
	
	static String tag="PROMO_DETAIL";
	private String colorFont ;
	private int priBCol;
	private int priFCol;
	private int secFCol;
	private int secBCol;
	private PromoLocItem promoLoc;

	private ArrayList<PromoItem> listData;
	private LayoutInflater layoutInflater;
    Dialog dialog;
	
	public PromoDetailAdapter(Context aContext, ArrayList<PromoItem> listData) {
		this.listData = listData;
		layoutInflater = LayoutInflater.from(aContext);
		
		// The color strings come from BaseFragment and are parsed once here, so a later color
		// change does not reach this adapter.
		colorFont = BaseFragment.getPriFontColor();
		this.priBCol= Color.parseColor(BaseFragment.getPriBgColor());
		this.priFCol= Color.parseColor(colorFont);
		this.secFCol= Color.parseColor(BaseFragment.getSecFontColor());
		this.secBCol= Color.parseColor(BaseFragment.getSecBgColor());
	}
	
	@Override
	public int getCount() {
		return listData.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.promo_detail_adapter, null);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		return convertView;
	}
	
	/**
	 * Slots for the views of one detail row; getView reads it back from a recycled view's tag.
	 */
	static class ViewHolder{
		TextView nameView;
		TextView labelView;
		TextView brandView;
		TextView validezView;
		ImageView imageView;
		Button botonCanjear;
		Button botonLlegar;
		WebView descView;
		WebView dirView;

	}
}
