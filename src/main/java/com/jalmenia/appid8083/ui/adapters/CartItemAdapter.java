/*
 * Turns a product list into cart rows, one freshly inflated row per position, each reading its
 * Product straight from items. Quantity edits go out through the MyTextWatcher set by
 * setTextWatcher, with the row's position, so the owner decides what an edit means. A delete click
 * removes the row's product through Utils.removeFromCart, then rebuilds the rows and refreshes
 * whichever shell built the adapter and the cart total. setItems and setDeleteMode both end in
 * notifyDataSetChanged, which rebuilds every row from the current list and mode.
 */
package com.jalmenia.appid8083.ui.adapters;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.fragment.CartFragment;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Cart rows: product name, chosen options, unit price with currency and an editable quantity. In
 * delete mode each row also has a delete button that takes the product out of the cart and
 * refreshes the cart badge of the shell (tab badge or side menu) and the cart total.
 */
public class CartItemAdapter extends BaseAdapter {

	/**
	 * Told about every quantity edit, with the position of the edited row.
	 */
	public interface MyTextWatcher {
		public void afterTextChanged(Editable s, int position);
	}

	/**
	 * Starts empty so getCount is 0 before setItems is called; getCount also treats a null list as
	 * empty.
	 */
	private List<Product> items = new ArrayList<Product>();
	private boolean deleteMode = false;
	private MyTextWatcher textWatcher;
	/**
	 * Each constructor sets only one of these two, and the delete handler checks tabActivity
	 * first.
	 */
	private FragTabActivity tabActivity;
	private FragMenuActivity menuActivity;

	public CartItemAdapter(FragTabActivity activity) {
		this.tabActivity = activity;
	}

	public CartItemAdapter(FragMenuActivity activity) {
		this.menuActivity = activity;
	}

	/**
	 * The list is kept, not copied, so passing Utils.getCart() shows the live cart.
	 */
	public void setItems(List<Product> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		notifyDataSetChanged();
	}

	public void setTextWatcher(MyTextWatcher textWatcher) {
		this.textWatcher = textWatcher;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are not recycled: each one gets its own quantity watcher bound to its position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is ignored on purpose: each row adds its own TextWatcher, so reusing a row
		// would leave listeners from earlier positions reporting on it.
		View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item, null);
		final Product p = items.get(position);
		// The colours are parsed again for every row; Color.parseColor throws
		// IllegalArgumentException on a string it cannot parse.
		int fontCol = Color.parseColor(BaseFragment.getPriFontColor());
		int secFontCol = Color.parseColor(BaseFragment.getSecFontColor());

		TextView name = (TextView) row.findViewById(R.id.cart_item_name);
		name.setText(p.getName());
		name.setTextColor(fontCol);

		// Only options with a chosen value are listed, e.g. "Size: M, Colour: Blue".
		StringBuffer sb = new StringBuffer("");
		for (Product.ProductProperty property : p.getProperties()) {
			if (property.getSelectedValue() != null) {
				if (sb.length() > 0)
					sb.append(", ");
				sb.append(property.getName()).append(": ").append(property.getSelectedValue());
			}
		}
		TextView options = (TextView) row.findViewById(R.id.cart_item_options);
		options.setText(sb.toString());
		options.setTextColor(secFontCol);
		options.setVisibility(sb.length() > 0 ? View.VISIBLE : View.GONE);

		TextView price = (TextView) row.findViewById(R.id.cart_item_price);
		// The price's string form, a space, then the currency, e.g. a price of 12.5 with currency
		// "EUR" shows "12.5 EUR".
		price.setText(p.getPrice() + " " + BaseFragment.getApplication().getCurrency());
		price.setTextColor(fontCol);

		EditText quantity = (EditText) row.findViewById(R.id.cart_item_quantity);
		// The text is set before the listener is added, so filling the row never reports an edit.
		quantity.setText("" + p.getQuantity());
		quantity.setTextColor(fontCol);
		quantity.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// position is the final parameter captured when the row was built; with no watcher
				// set, edits are dropped.
				if (textWatcher != null)
					textWatcher.afterTextChanged(s, position);
			}
		});

		View delete = row.findViewById(R.id.cart_item_delete);
		delete.setVisibility(deleteMode ? View.VISIBLE : View.GONE);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// p is the product captured for this row. The rows only lose it when items is the
				// very list Utils.removeFromCart changes, since notifyDataSetChanged just rebuilds
				// from items.
				Utils.removeFromCart(p);
				notifyDataSetChanged();
				// A tab shell refreshes its cart badge and a menu shell its side menu, never both.
				if (tabActivity != null)
					Utils.updateBadge(tabActivity);
				else if (menuActivity != null)
					menuActivity.updateLateralMenu();
				// Runs after the badge update so the cart screen's total matches the changed cart.
				CartFragment.refreshCart();
			}
		});
		return row;
	}
}
