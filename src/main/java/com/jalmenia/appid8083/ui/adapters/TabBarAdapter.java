/*
 * Each module row shows its text via getMenuText and its icon via showIcon, using a ViewHolder to
 * reuse rows. The two static helpers can be called without an adapter. setTextColor parses a
 * colour string and redraws all rows with it.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.ModuleParam;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;

/**
 * Rows of modules, each with the module's "menu_icon" and its "menu_text", as the tab bar would
 * show them. The icon is a drawable of the app when one has that name, else an image URL.
 */
public class TabBarAdapter extends BaseAdapter {

	private ArrayList<PaasModule> modules;
	/**
	 * Black until setTextColor is called.
	 */
	private int textColor = Color.BLACK;

	public TabBarAdapter(ArrayList<PaasModule> modules) {
		this.modules = modules;
	}

	/**
	 * @param color
	 *            a colour Color.parseColor accepts, such as "#RRGGBB"
	 */
	public void setTextColor(String color) {
		// Color.parseColor throws IllegalArgumentException for a string it does not know, leaving
		// the old colour in place.
		this.textColor = Color.parseColor(color);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return modules == null ? 0 : modules.size();
	}

	@Override
	public Object getItem(int position) {
		return modules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_bar_item, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.tab_bar_icon);
			holder.textView = (TextView) convertView.findViewById(R.id.tab_bar_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PaasModule module = modules.get(position);
		holder.textView.setText(getMenuText(module));
		holder.textView.setTextColor(textColor);

		// Cleared first because rows are recycled: without it, a module with no icon would keep
		// the previous row's icon.
		holder.iconView.setImageDrawable(null);
		ModuleParam icon = module.getParam("menu_icon");
		if (icon != null && icon.getValue() != null)
			showIcon(holder.iconView, icon.getValue());
		return convertView;
	}

	/**
	 * The module's "menu_text", or its type when it has none.
	 */
	public static String getMenuText(PaasModule module) {
		// A module of type "news" with no "menu_text" shows "news"; a "menu_text" parameter whose
		// value is null returns null.
		if (module.getParam("menu_text") != null)
			return module.getParam("menu_text").getValue();
		return module.getType();
	}

	/**
	 * Shows icon in view: the app's drawable of that name, else the image at that URL.
	 */
	public static void showIcon(ImageView view, String icon) {
		// getIdentifier returns 0 when the app has no drawable of that name, as happens for a URL,
		// and that sends the value to Utils.fetchImage.
		int resId = view.getResources().getIdentifier(icon, "drawable", view.getContext().getPackageName());
		if (resId != 0)
			view.setImageResource(resId);
		else
			Utils.fetchImage(icon, view, true);
	}

	static class ViewHolder {
		ImageView iconView;
		TextView textView;
	}
}
