/*
 * Turns the applications array of a server answer into three parallel lists (ids, names and icon
 * URLs) and serves them to a grid. The constructor fills the lists once, and they share one index
 * per application, so position n in each list refers to the same entry. getView reuses item views
 * through ViewHolder and starts a fresh icon load every time a row is bound.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of the user's applications, each shown as its icon over its name. Built from the answer of
 * GET applications: {"status":"ok","applications":[{"id":..,"name":..,"icon":..}, ...]}. An answer
 * without an "applications" array gives an empty grid.
 */
public class AppListAdapter extends BaseAdapter {

	/**
	 * The three lists always grow together in the constructor, so getCount can read the size of
	 * this one alone.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();
	private ArrayList<String> names = new ArrayList<String>();
	private ArrayList<String> icons = new ArrayList<String>();

	/**
	 * An empty grid.
	 */
	public AppListAdapter() {
	}

	/**
	 * Throws JSONException when an application has no numeric "id".
	 */
	public AppListAdapter(JSONObject res) throws JSONException {
		JSONArray apps = res.optJSONArray("applications");
		if (apps != null) {
			for (int i = 0; i < apps.length(); i++) {
				// getJSONObject throws JSONException when an entry is not an object.
				JSONObject app = apps.getJSONObject(i);
				ids.add(app.getInt("id"));
				// optString gives an empty string when the key is absent, so a missing name or
				// icon does not stop parsing.
				names.add(app.optString("name"));
				icons.add(app.optString("icon"));
			}
		}
	}

	@Override
	public int getCount() {
		return ids.size();
	}

	/**
	 * @return the application id, as an Integer
	 */
	@Override
	public Object getItem(int position) {
		return ids.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The int id widens to long, so the grid's item id equals the application id, e.g. 17
		// becomes 17L.
		return ids.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_list_item, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.app_list_icon);
			holder.nameView = (TextView) convertView.findViewById(R.id.app_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameView.setText(names.get(position));
		// Clears the image a recycled row may still show, so the previous application's icon does
		// not linger while the new one loads.
		holder.iconView.setImageDrawable(null);
		// Starts loading this row's icon URL into the view.
		Utils.fetchImage(icons.get(position), holder.iconView, true);
		return convertView;
	}

	static class ViewHolder {
		ImageView iconView;
		TextView nameView;
	}
}
