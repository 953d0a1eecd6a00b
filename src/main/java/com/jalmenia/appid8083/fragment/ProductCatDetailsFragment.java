/*
 * Shows one catalogue category either as a pull-to-refresh list of its subcategories or as a
 * two-column grid of its products, and opens a paged product view when an item is tapped. The
 * constructor sorts the category's contents and fixes which of the two modes applies. onCreateView
 * builds only that mode's view, fills its adapter and wires pull-to-refresh to rebuild the
 * category on a background thread, then swaps in a new adapter on the UI thread. Whichever adapter
 * is current is kept in the shared filterable field, so the action-bar search always filters what
 * is on screen. Taps reach onClick in list mode, or the grid's item listener in grid mode, and
 * each one pushes a ProductPagerFragment onto the back stack.
 */
package com.jalmenia.appid8083.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.TextView;

import com.aramobile.lib.ActionBar;
import com.aramobile.lib.PullToRefreshBase;
import com.aramobile.lib.PullToRefreshGridView;
import com.aramobile.lib.PullToRefreshListView;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.AbsContent;
import com.jalmenia.appid8083.entities.PaasContent;
import com.jalmenia.appid8083.entities.PaasPlaylist;
import com.jalmenia.appid8083.entities.Product;
import com.jalmenia.appid8083.ui.adapters.ProductGridAdapter;
import com.jalmenia.appid8083.ui.adapters.ProductSubCatAdapter;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The category is kept only in a field set by the constructor, not in fragment arguments, so an
 * instance made through the no-arg constructor has no category: it shows nothing and goes back.
 */
@SuppressLint("ValidFragment")
public class ProductCatDetailsFragment extends BaseFragment implements ProductSubCatAdapter.ProductClickListener {

	/**
	 * The category on screen; a pull-to-refresh replaces this reference with a newly built
	 * playlist rather than changing the old one.
	 */
	private PaasPlaylist mCategory;
	private ProductSubCatAdapter adapter;
	private ProductGridAdapter adapt;
	private PullToRefreshGridView mGrid;
	private PullToRefreshListView productListV;
	/**
	 * Set once in the constructor and never recomputed, so a refresh that changes the category's
	 * shape still keeps the mode chosen here.
	 */
	private boolean hasSubCategories;
	/**
	 * Built on the first grid load and reused on later loads of this instance.
	 */
	private Dialog progressDialog;

	public ProductCatDetailsFragment() {
		super();

	}

	public ProductCatDetailsFragment(PaasPlaylist category) {
		super();
		this.mCategory = category;

		if (mCategory != null && mCategory.getContents() != null) {
			// Sort by name, with "others" always last
			Collections.sort(mCategory.getContents(), new Comparator<AbsContent>() {

				@Override
				public int compare(AbsContent lhs, AbsContent rhs) {
					// Only "others" is matched without regard to case; all other names use
					// case-sensitive compareTo, so ["apple", "Others", "Zebra"] sorts to ["Zebra",
					// "apple", "Others"], because uppercase letters order before lowercase.
					if (lhs.getName().equalsIgnoreCase("others") && rhs.getName().equalsIgnoreCase("others"))
						return 0;
					else if (lhs.getName().equalsIgnoreCase("others"))
						return 1;
					else if (rhs.getName().equalsIgnoreCase("others"))
						return -1;
					else
						return lhs.getName().compareTo(rhs.getName());
				}
			});
		}
		// List mode needs at least two contents with the first one a PaasPlaylist; only that first
		// element is checked, and it is checked after the sort. A category holding a single
		// subcategory therefore falls to grid mode, whose flattening still lists that
		// subcategory's products.
		hasSubCategories = category == null || mCategory.getContents() == null || mCategory.getContents().size() <= 1 ? false
				: mCategory.getContents().get(0) instanceof PaasPlaylist;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mCategory == null)
			return;
		// The title goes on the static action bar of whichever activity the app layout uses:
		// "tabbar" means FragTabActivity, and any other layout means FragMenuActivity.
		if (getApplication().getLayout().equals("tabbar")) {

			FragTabActivity.actionBar.setTitle(mCategory.getName());

		} else {
			FragMenuActivity.actionBar.setTitle(mCategory.getName());
		}

	}

	/**
	 * Forwards each change in the search text to the current filterable; before any adapter is
	 * assigned, filterable is null and the text is ignored.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (filterable != null) {
				filterable.getFilter().filter(s);
			}
		}

	};
	private Filterable filterable;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// With no category there is nothing to show, so the fragment removes itself from the back
		// stack and supplies no view.
		if (mCategory == null) {
			getFragmentManager().popBackStack();
			return null;
		}
		ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.frag_product, null);

		// The list is hidden by default and shown only in list mode; the grid is looked up and
		// tinted in both modes.
		ret.findViewById(R.id.product_list).setVisibility(View.GONE);
		mGrid = ((PullToRefreshGridView) ret.findViewById(R.id.products_grid));
		mGrid.setBackgroundColor(Color.parseColor(getPriBgColor()));
		if (hasSubCategories) {

			productListV = ((PullToRefreshListView) ret.findViewById(R.id.product_list));
			ret.findViewById(R.id.product_list).setVisibility(View.VISIBLE);
			TextView refreshText = (TextView) ret.findViewById(R.id.pull_to_refresh_text);
			if (refreshText != null) {
				refreshText.setTextColor(Color.parseColor(getPriFontColor()));
			}
			TextView refreshSubText = (TextView) ret.findViewById(R.id.pull_to_refresh_sub_text);
			if (refreshSubText != null) {
				refreshSubText.setTextColor(Color.parseColor(getPriFontColor()));
			}
			View header = ret.findViewById(R.id.pull_to_refresh_header);
			if (header != null)
				header.setBackgroundColor(Color.parseColor(getPriBgColor()));
			header = ret.findViewById(R.id.pull_header);
			if (header != null)
				header.setBackgroundColor(Color.parseColor(getPriBgColor()));
			productListV.setTextColor(Color.parseColor(getPriFontColor()));
			productListV.setBackgroundColor(Color.parseColor(getPriBgColor()));
			// A cache colour hint of 0 together with a transparent divider lets the themed
			// background show through while scrolling and removes the separators between rows.
			productListV.getRefreshableView().setCacheColorHint(0);
			productListV.getRefreshableView().setDivider(new ColorDrawable(Color.TRANSPARENT));
			productListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

				@Override
				public void onRefresh() {

					// The refresh runs in two steps: the background step rebuilds and re-sorts
					// mCategory, then onPostExecute on the UI thread makes a new adapter from it
					// and ends the refresh animation.
					new AsyncTask<Object, Object, Object>() {

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							if (mCategory != null) {
								adapter = new ProductSubCatAdapter(mCategory);
								adapter.setListener(ProductCatDetailsFragment.this);
								productListV.getRefreshableView().setAdapter(adapter);
								filterable = adapter;
							}
							productListV.onRefreshComplete();

						}

						@Override
						protected Object doInBackground(Object... params) {
							// Only a category with a positive server id is rebuilt from that id;
							// any other category keeps its object and is only sorted again.
							if (mCategory != null && mCategory.getServerid() > 0) {
								mCategory = new PaasPlaylist(mCategory.getServerid());

							}
							Collections.sort(mCategory.getContents(), new Comparator<AbsContent>() {

								@Override
								public int compare(AbsContent lhs, AbsContent rhs) {
									if (lhs.getName().equalsIgnoreCase("others") && rhs.getName().equalsIgnoreCase("others"))
										return 0;
									else if (lhs.getName().equalsIgnoreCase("others"))
										return 1;
									else if (rhs.getName().equalsIgnoreCase("others"))
										return -1;
									else
										return lhs.getName().compareTo(rhs.getName());
								}
							});
							return null;
						}
					}.execute();

				}
			});
			// The first list adapter comes straight from the contents the constructor already
			// sorted, with no background load.
			adapter = new ProductSubCatAdapter(mCategory);
			adapter.setListener(this);
			productListV.getRefreshableView().setAdapter(adapter);
			filterable = adapter;

		} else {
			// The background step fills this list, and onPostExecute reads it only after that step
			// has finished.
			final ArrayList<Product> list = new ArrayList<Product>();
			new AsyncTask<Object, Object, Object>() {

				@Override
				protected void onPreExecute() {

					if (progressDialog == null) {
						progressDialog = new AlertHelper(getActivity()).setCancelable(false).setTitle(R.string.new_loading)
								.setMessage(R.string.pleasewait).createProgress();
					}

					if (progressDialog != null && !progressDialog.isShowing())
						progressDialog.show();
				}

				@Override
				protected Object doInBackground(Object... params) {

					// Flattening goes one level deep. Contents [A, Sub{B, C, Sub2{D}}], where A,
					// B, C and D are PaasContent, give products A, B, C; D sits two levels down
					// and is left out.
					for (AbsContent content : mCategory.getContents()) {
						if (content instanceof PaasContent) {
							list.add(new Product((PaasContent) content));
						} else if (content instanceof PaasPlaylist) {
							for (AbsContent item : ((PaasPlaylist) content).getContents()) {
								if (item instanceof PaasContent) {
									list.add(new Product((PaasContent) item));
								}
							}
						}
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					adapt = new ProductGridAdapter(list);
					filterable = adapt;
					mGrid.getRefreshableView().setAdapter(adapt);
					progressDialog.dismiss();

				};

			}.execute();

			// These pull-to-refresh header views are looked up inside the grid widget, not in the
			// inflated root as in list mode.
			TextView refreshText = (TextView) mGrid.findViewById(R.id.pull_to_refresh_text);
			if (refreshText != null) {
				refreshText.setTextColor(Color.parseColor(getPriFontColor()));
			}
			TextView refreshSubText = (TextView) mGrid.findViewById(R.id.pull_to_refresh_sub_text);
			if (refreshSubText != null) {
				refreshSubText.setTextColor(Color.parseColor(getPriFontColor()));
			}
			View header = mGrid.findViewById(R.id.pull_to_refresh_header);
			if (header != null)
				header.setBackgroundColor(Color.parseColor(getPriBgColor()));
			header = mGrid.findViewById(R.id.pull_header);
			if (header != null)
				header.setBackgroundColor(Color.parseColor(getPriBgColor()));
			mGrid.setTextColor(Color.parseColor(getPriFontColor()));
			mGrid.setBackgroundColor(Color.parseColor(getPriBgColor()));
			DisplayMetrics metrics = inflater.getContext().getResources().getDisplayMetrics();
			// Densities above medium (160 dpi) get a 240-pixel column width and others 140; with
			// STRETCH_COLUMN_WIDTH and two columns, each column then stretches to fill the row.
			if (metrics.densityDpi > DisplayMetrics.DENSITY_MEDIUM)
				mGrid.getRefreshableView().setColumnWidth(240);
			else
				mGrid.getRefreshableView().setColumnWidth(140);
			mGrid.getRefreshableView().setVerticalSpacing(5);
			mGrid.getRefreshableView().setHorizontalSpacing(5);
			mGrid.getRefreshableView().setGravity(Gravity.CENTER);
			mGrid.getRefreshableView().setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
			mGrid.getRefreshableView().setNumColumns(2);
			ViewGroup.LayoutParams lp = mGrid.getRefreshableView().getLayoutParams();
			if (lp != null) {
				lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
				lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
				mGrid.getRefreshableView().setLayoutParams(lp);
			}
			mGrid.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long itemId) {
					Log.v("PRODUCT", "productDetailsFragment");
					// The pager receives the adapter's whole product list and starts at the tapped
					// product's index; if indexOf cannot find it, the pager's own default position
					// is kept.
					Product p = (Product) adapterView.getItemAtPosition(position);
					List<Product> l = ((ProductGridAdapter) adapterView.getAdapter()).getProducts();
					FragmentTransaction ft = getFragmentManager().beginTransaction();
					ProductPagerFragment newFrag = new ProductPagerFragment(l);
					int index = l.indexOf(p);
					if (index != -1)
						newFrag.setPosition(index);
					ft.addToBackStack(null);
					ft.replace(R.id.realtabcontent, newFrag, "productDetailsFragment");
					ft.commit();
					// Runs the replace at once instead of at the next pass of the main loop.
					getFragmentManager().executePendingTransactions();
				}
			});

			mGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

				@Override
				public void onRefresh() {

					new AsyncTask<Object, Object, Object>() {

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							if (mCategory != null) {
								// This list and adapter are locals that shadow the fields, so
								// after a grid refresh the adapt field still holds the earlier
								// adapter while filterable points to the new one.
								ArrayList<Product> list = new ArrayList<Product>();
								for (AbsContent content : mCategory.getContents()) {
									if (content instanceof PaasContent) {
										list.add(new Product((PaasContent) content));
									} else if (content instanceof PaasPlaylist) {
										for (AbsContent item : ((PaasPlaylist) content).getContents()) {
											if (item instanceof PaasContent) {
												list.add(new Product((PaasContent) item));
											}
										}
									}
								}
								ProductGridAdapter adapt = new ProductGridAdapter(list);
								mGrid.getRefreshableView().setAdapter(adapt);
								filterable = adapt;
							}
							mGrid.onRefreshComplete();

						}

						@Override
						protected Object doInBackground(Object... params) {
							if (mCategory != null && mCategory.getServerid() > 0) {
								mCategory = new PaasPlaylist(mCategory.getServerid());

							}
							// The sort uses the same rule as the constructor, so refreshed
							// contents keep "others" last.
							Collections.sort(mCategory.getContents(), new Comparator<AbsContent>() {

								@Override
								public int compare(AbsContent lhs, AbsContent rhs) {
									if (lhs.getName().equalsIgnoreCase("others") && rhs.getName().equalsIgnoreCase("others"))
										return 0;
									else if (lhs.getName().equalsIgnoreCase("others"))
										return 1;
									else if (rhs.getName().equalsIgnoreCase("others"))
										return -1;
									else
										return lhs.getName().compareTo(rhs.getName());
								}
							});
							return null;
						}
					}.execute();

				}
			});
			ret.findViewById(R.id.products_grid).setVisibility(View.VISIBLE);
			filterable = adapt;

		}
		// The search icon is tinted with the primary font colour, and the watcher it is given
		// drives filtering of the current adapter.
		ArrayList<ActionBar.Action> list = new ArrayList<ActionBar.Action>();
		list.add(new ActionBar.SearchAction(new BitmapDrawable(Utils.getResources(), Utils.changeColor(BitmapFactory.decodeResource(
				Utils.getResources(), R.drawable.ico_search), Color.parseColor(getPriFontColor()))), Color.parseColor(getPriFontColor()),
				filterTextWatcher));

		setActions(list);

		return ret;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v, int subCatPosition, int pPos, Product product) {
		// Builds the product list that the pager pages through, and pPos indexes into this list.
		// In list mode the list holds the tapped subcategory's direct products and the action-bar
		// title changes to that subcategory's name. Otherwise it holds only the category's direct
		// PaasContent children.
		ArrayList<Product> list = new ArrayList<Product>();
		if (hasSubCategories) {
			// subCatPosition indexes the list adapter, which exists only in list mode, so this
			// branch depends on hasSubCategories being true.
			PaasPlaylist sub = adapter.getItem(subCatPosition);
			if (getApplication().getLayout().equals("tabbar")) {

				FragTabActivity.actionBar.setTitle(sub.getName());

			} else {
				FragMenuActivity.actionBar.setTitle(sub.getName());
			}

			for (AbsContent content : sub.getContents()) {
				if (content instanceof PaasContent) {
					list.add(new Product((PaasContent) content));

				}
			}
		} else {
			for (AbsContent content : mCategory.getContents()) {
				if (content instanceof PaasContent) {
					list.add(new Product((PaasContent) content));
				}
			}
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ProductPagerFragment newFrag = new ProductPagerFragment(list);
		newFrag.setPosition(pPos);
		ft.addToBackStack(null);
		ft.replace(R.id.realtabcontent, newFrag, "productDetailsFragment");
		ft.commit();
		// Running the transaction at once shows the pager before this callback returns.
		getFragmentManager().executePendingTransactions();
	}
}
