/*
 * Inflates either the app's row layout or the SDK's default, and fills two text views from each
 * window's title and description. The two view ids are resolved on every call, by name in the
 * app's package once setPackageName has been called, and otherwise from the SDK's own R class. An
 * app layout can therefore declare its own views under the same two names.
 */
package com.vellator.sdks.refs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the stored windows shown by RefsPromos: the title and the message of each window. The
 * list given is kept, not copied, so the owner refills it and calls notifyDataSetChanged. A row's
 * id is the window's notification id (wndw_nid), which RefsPromos hands to Refs.showWindow.
 */
public class PromoAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The row layout the app gave; 0 uses the SDK's refs_promo_item.
	 */
	private int layoutResId;
	private ArrayList<ElemWindow> promoList;
	private String packageName;

	public PromoAdapter(Context context, int layoutResId,
			ArrayList<ElemWindow> promoList) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.promoList = promoList;
	}

	/**
	 * The package where the ids of the views refs_promo_title and refs_promo_message are looked up
	 * by name. Without it the SDK's own ids are used.
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	@Override
	public int getCount() {
		return promoList.size();
	}

	@Override
	public Object getItem(int position) {
		return promoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return promoList.get(position).getNotificationId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused as they are and only new rows are inflated. The parent is
		// passed without attaching, so the list view applies the layout params.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					layoutResId != 0 ? layoutResId : R.layout.refs_promo_item,
					parent, false);
		}

		ElemWindow promo = promoList.get(position);

		// Ids are looked up again for every row, recycled or not, so a package name set later
		// takes effect on the next redraw.
		TextView title = (TextView) convertView.findViewById(getViewId(
				"refs_promo_title", R.id.refs_promo_title));
		TextView message = (TextView) convertView.findViewById(getViewId(
				"refs_promo_message", R.id.refs_promo_message));

		title.setText(promo.getTitle());
		message.setText(promo.getDescription());

		return convertView;
	}

	private int getViewId(String name, int sdkId) {
		if (packageName == null) {
			return sdkId;
		}
		// getIdentifier searches the id resources of the given package by name, so the names must
		// match exactly.
		return context.getResources().getIdentifier(name, "id", packageName);
	}
}
