/*
 * Playlist rows come from subItems, the list currently shown, while allItems keeps what the
 * constructor got. getFilter hands out one Filter. Its performFiltering runs off the main thread,
 * always scanning allItems. publishResults then swaps subItems on the main thread and tells the
 * list to redraw. The tinted arrow bitmap is built lazily by the first getView and shared by all
 * later rows.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.PaasPlaylist;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists playlists (product categories) as a name with an arrow, and filters them by a case- and
 * accent-insensitive substring of the name.
 */
public class PlaylistAdapter extends BaseAdapter implements Filterable {

	private int priBCol;
	private int priFCol;
	private List<PaasPlaylist> subItems;
	private List<PaasPlaylist> allItems;

	private BitmapDrawable arrowDrawable;

	public PlaylistAdapter(ArrayList<PaasPlaylist> listData) {
		// The colours are parsed once here, so rows keep these colours even if BaseFragment's
		// colours change later.
		this.priBCol = Color.parseColor(BaseFragment.getPriBgColor());
		this.priFCol = Color.parseColor(BaseFragment.getPriFontColor());
		// Filtering replaces only subItems; allItems keeps the full list for later searches.
		this.subItems = listData;
		this.allItems = listData;
	}

	@Override
	public int getCount() {
		return subItems == null ? 0 : subItems.size();
	}

	@Override
	public Object getItem(int position) {
		return subItems == null ? null : subItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled through ViewHolder, so every field below is set again on each call
		// rather than only when the row is created.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.playlist_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.playlist_name);
			holder.arrowView = (ImageView) convertView.findViewById(R.id.playlist_arrow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PaasPlaylist item = (PaasPlaylist) getItem(position);
		holder.nameView.setText(item.getName());
		// One line ending in an ellipsis keeps long names from changing the row height.
		holder.nameView.setLines(1);
		holder.nameView.setEllipsize(TextUtils.TruncateAt.END);
		holder.nameView.setTextColor(priFCol);
		convertView.setBackgroundColor(priBCol);

		// The arrow is tinted with the font colour once and reused by every row.
		if (arrowDrawable == null) {
			// Any failure to decode or tint leaves arrowDrawable null. The row then shows no
			// arrow, and the next getView tries again.
			try {
				Bitmap bmp = BitmapFactory.decodeResource(Utils.getResources(), R.drawable.icon_arrow);
				bmp = Utils.changeColor(bmp, priFCol);
				arrowDrawable = new BitmapDrawable(Utils.getResources(), bmp);
			} catch (Throwable t) {
			}
		}
		holder.arrowView.setImageDrawable(arrowDrawable);
		return convertView;
	}

	static class ViewHolder {
		TextView nameView;
		ImageView arrowView;
	}

	private Filter mFilter = new Filter() {

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// results.values is either allItems itself or a new list, never a copy of subItems.
			subItems = (List<PaasPlaylist>) results.values;
			notifyDataSetChanged();
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// A null or empty constraint gives back the whole list, undoing any earlier search.
			if (prefix == null || prefix.toString().length() <= 0) {
				results.values = allItems;
				results.count = allItems == null ? 0 : allItems.size();
			} else {
				List<PaasPlaylist> ret = new ArrayList<PaasPlaylist>();
				// Both sides go through removeAccents and lowercase with Locale.US, which avoids
				// device-locale rules such as the Turkish dotless i. If removeAccents maps "é" to
				// "e", "CAFE" matches "Café Menu".
				String search = Utils.removeAccents(prefix.toString()).toLowerCase(Locale.US);
				for (PaasPlaylist entry : allItems) {
					if (Utils.removeAccents(entry.getName()).toLowerCase(Locale.US).contains(search))
						ret.add(entry);
				}
				results.values = ret;
				results.count = ret.size();
			}
			return results;
		}
	};

	@Override
	public Filter getFilter() {
		// Always the same Filter instance, so successive searches share it.
		return mFilter;
	}
}
