/*
 * Lists the product categories of a catalogue whose root playlist id comes from the module's
 * "source" parameter. When the root has no contents, onStart shows a progress dialog and runs
 * RefreshAsyncTask. That task saves the action bar title, rebuilds and prunes the tree off the
 * main thread, then chooses the screen. If the first category holds non-empty sub-playlists, the
 * pull-to-refresh list shows the sorted categories; otherwise this fragment is swapped for a
 * ProductCatDetailsFragment of the whole catalogue. Tapping a category pushes its details on the
 * back stack, and the action bar search filters the adapter on each text change.
 */
package com.jalmenia.appid8083.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.aramobile.lib.ActionBar;
import com.aramobile.lib.PullToRefreshBase;
import com.aramobile.lib.PullToRefreshListView;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.activities.FragMenuActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.entities.AbsContent;
import com.jalmenia.appid8083.entities.PaasContent;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.entities.PaasPlaylist;
import com.jalmenia.appid8083.ui.adapters.PlaylistAdapter;
import com.jalmenia.appid8083.utils.AlertHelper;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ProductsFragment extends BaseFragment {
	private PlaylistAdapter adapter;
	private Dialog progressDialog;
	private PullToRefreshListView productListV;
	/**
	 * Static, so shared by all instances: saved from the action bar in onPreExecute and put back
	 * in onResume.
	 */
	private static String titleActionBar;
	/**
	 * Static; set by onPostExecute, and onResume restores the title only while it is false.
	 */
	private static boolean hasSubCategories;

	protected ArrayList<PaasPlaylist> list;

	/**
	 * Each text change runs the adapter's filter with the whole current text, so it relies on
	 * adapter having been set in onCreateView or onPostExecute.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			adapter.getFilter().filter(s);
		}
	};

	/**
	 * Root playlist of the catalogue; null when init could not build it, in which case onStart
	 * still shows the progress dialog and the task only dismisses it, listing nothing.
	 */
	private PaasPlaylist productsList;

	@Override
	protected void init(PaasModule module) {
		super.init(module);

		try {
			// Any exception here, such as a non-numeric source value, is swallowed and leaves
			// productsList null.
			int id = Integer.parseInt(module.getParam("source").getValue());
			productsList = new PaasPlaylist(id, null, null);
		} catch (Exception x) {
		}

	}

	@SuppressLint("NewApi") @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ViewGroup ret = (ViewGroup) inflater.inflate(R.layout.frag_product, null);

		productListV = (PullToRefreshListView) ret.findViewById(R.id.product_list);

		ret.setBackgroundColor(Color.parseColor(getPriBgColor()));
		productListV.setBackgroundColor(Color.parseColor(getPriBgColor()));
		TextView refreshText = (TextView) ret.findViewById(R.id.pull_to_refresh_text);
		if (refreshText != null)
			refreshText.setTextColor(Color.parseColor(getPriFontColor()));

		TextView refreshSubText = (TextView) ret.findViewById(R.id.pull_to_refresh_sub_text);
		if (refreshSubText != null)
			refreshSubText.setTextColor(Color.parseColor(getPriFontColor()));

		View header = ret.findViewById(R.id.pull_to_refresh_header);
		if (header != null)
			header.setBackgroundColor(Color.parseColor(getPriBgColor()));

		header = ret.findViewById(R.id.pull_header);
		if (header != null)
			header.setBackgroundColor(Color.parseColor(getPriBgColor()));

		productListV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override public void onRefresh() {
				// A pull runs the same task as onStart; when the root already has contents,
				// doInBackground does nothing and onPostExecute rebuilds the screen from the data
				// in memory.
				new RefreshAsyncTask().execute();
			}
		});
		productListV.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped category opens in a details fragment added to the back stack, so back
				// returns to this list; executePendingTransactions applies the replace at once.
				PaasPlaylist plist = (PaasPlaylist) parent.getItemAtPosition(position);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ProductCatDetailsFragment newFrag = new ProductCatDetailsFragment(plist);
				ft.addToBackStack(null);
				ft.replace(R.id.realtabcontent, newFrag, "categoryDetailsFragment");
				ft.commit();
				getFragmentManager().executePendingTransactions();
			}
		});

		ArrayList<ActionBar.Action> actlist = new ArrayList<ActionBar.Action>();
		actlist.add(new ActionBar.SearchAction(new BitmapDrawable(Utils.getResources(), Utils.changeColor(BitmapFactory.decodeResource(Utils.getResources(), R.drawable.ico_search), Color.parseColor(BaseFragment.getPriFontColor()))), Color.parseColor(BaseFragment.getPriFontColor()), filterTextWatcher));
		setActions(actlist);

		if (productsList != null && productsList.getContents() != null) {
			// Built only when absent or empty, keeping non-empty playlists not named unclassified
			// in any letter case; a list kept from an earlier view is reused with its sort order.
			if (list == null || list.size() == 0) {
				list = new ArrayList<PaasPlaylist>();
				for (AbsContent content : productsList.getContents())
					if (content instanceof PaasPlaylist && ((PaasPlaylist) content).getContents().size() > 0 && !content.getName().equalsIgnoreCase("unclassified")) {
						list.add((PaasPlaylist) content);
					}
			}
			adapter = new PlaylistAdapter(list);
			productListV.getRefreshableView().setAdapter(adapter);
			productListV.onRefreshComplete();
		}
		return ret;
	}

	@Override public void onStart() {
		super.onStart();
		// The task runs on start only when there is no root or it has no contents yet.
		if (productsList == null || productsList.getContents().size() == 0) {
			// Created once per instance and reused; not cancelable, so it stays up until
			// onPostExecute dismisses it.
			if (progressDialog == null)
				progressDialog = new AlertHelper(getActivity()).setCancelable(false).setTitle(R.string.new_loading).setMessage(R.string.pleasewait).createProgress();
			if (progressDialog != null && !progressDialog.isShowing())
				progressDialog.show();
			new RefreshAsyncTask().execute();
		}
	}

	@Override public void onResume() {
		super.onResume();
		if (getApplication().getLayout().equals("tabbar")) {
			if (FragTabActivity.actionBar != null && !hasSubCategories) {
				FragTabActivity.actionBar.setTitle(titleActionBar);
			}
		} else {
			if (FragMenuActivity.actionBar != null && !hasSubCategories) {
				FragMenuActivity.actionBar.setTitle(titleActionBar);
			}
		}
	}

	private class RefreshAsyncTask extends AsyncTask<Object, Object, Object> {
		@Override protected void onPreExecute() {
			super.onPreExecute();
			if (BaseFragment.getApplication().getLayout().equals("tabbar")) {
				if (FragTabActivity.actionBar != null) {
					titleActionBar = FragTabActivity.actionBar.getTitle();
				}
			} else {
				if (FragMenuActivity.actionBar != null) {
					titleActionBar = FragMenuActivity.actionBar.getTitle();
				}
			}

		}

		@Override protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A fragment its screen dropped while loading (the screen was turned) does no more.
			if (!isAdded())
				return;

			// With a null or empty root nothing on screen changes; only the progress dialog is
			// dismissed below.
			if (productsList != null && productsList.getContents() != null && productsList.getContents().size() > 0) {

				AbsContent mCategory;

				mCategory = productsList.getContents().get(0);

				// Only the first top-level item is inspected. Example: root [Shoes: [Boots:
				// [item]]] gives true and a category list; root [Shoes: [item]] gives false and
				// the flat details screen.
				hasSubCategories = ((mCategory != null && mCategory instanceof PaasPlaylist) && (((PaasPlaylist) mCategory).getContents() != null && ((PaasPlaylist) mCategory).getContents().size() > 0) && (((PaasPlaylist) mCategory).getContents().get(0) instanceof PaasPlaylist && ((PaasPlaylist) ((PaasPlaylist) mCategory).getContents().get(0)).getContents() != null && ((PaasPlaylist) ((PaasPlaylist) mCategory).getContents().get(0)).getContents().size() > 0));

				if (hasSubCategories) {

					list = new ArrayList<PaasPlaylist>();
					for (AbsContent content : productsList.getContents())
						if (content instanceof PaasPlaylist && ((PaasPlaylist) content).getContents().size() > 0 && !content.getName().equalsIgnoreCase("unclassified")) {
							list.add((PaasPlaylist) content);
						}

					Collections.sort(list, new Comparator<AbsContent>() {
						@Override public int compare(AbsContent lhs, AbsContent rhs) {
							// Orders names with compareTo, so uppercase sorts before lowercase,
							// and puts "others" in any letter case last. Example: apple, Others,
							// Banana become Banana, apple, Others.
							return (lhs.getName().equalsIgnoreCase("others") && rhs.getName().equalsIgnoreCase("others")) ? 0 : lhs.getName().equalsIgnoreCase("others") ? 1 : rhs.getName().equalsIgnoreCase("others") ? -1 : lhs.getName().compareTo(rhs.getName());
						}
					});
					adapter = new PlaylistAdapter(list);
					productListV.getRefreshableView().setAdapter(adapter);
					productListV.onRefreshComplete();

				} else {
					// Flat catalogue: this fragment is replaced without a back stack entry, so
					// back does not return to an empty list. It is replaced even while its screen
					// is stopped.
					FragmentTransaction ft = getFragmentManager().beginTransaction();

					// Sorts the root's own contents in place, so the details fragment receives
					// them ordered.
					Collections.sort(productsList.getContents(), new Comparator<AbsContent>() {
						@Override public int compare(AbsContent lhs, AbsContent rhs) {
							return (lhs.getName().equalsIgnoreCase("others") && rhs.getName().equalsIgnoreCase("others")) ? 0 : lhs.getName().equalsIgnoreCase("others") ? 1 : rhs.getName().equalsIgnoreCase("others") ? -1 : lhs.getName().compareTo(rhs.getName());
						}
					});
					ProductCatDetailsFragment newFrag = new ProductCatDetailsFragment(productsList);
					ft.replace(R.id.realtabcontent, newFrag, "categoryDetailsFragment");
					ft.commitAllowingStateLoss();

					// The cast relies on the "tabbar" layout meaning the host is a
					// FragTabActivity, which is handed the new fragment as its current tab
					// fragment.
					if (BaseFragment.getApplication().getLayout().equals("tabbar")) {
						((FragTabActivity) getActivity()).setCurrentTabFragment(newFrag);
					}

					getFragmentManager().executePendingTransactions();
				}
			}
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		}

		@Override protected Object doInBackground(Object... params) {
			// Runs on a worker thread. Only an empty root is replaced: a new PaasPlaylist is built
			// from the same server id and its contents pruned; a root with contents is left
			// untouched.
			if (productsList != null && productsList.getContents().size() == 0) {
				productsList = new PaasPlaylist(productsList.getServerid());
				productsList.setContents(removeUnclassified(productsList.getContents()));
			}
			return null;
		}

		/**
		 * Returns a new list while changing nested playlists in place: PaasContent items stay,
		 * playlists are pruned recursively and kept only if still non-empty, other types are
		 * dropped, and each level is sorted. It tests type and emptiness, not names.
		 */
		private ArrayList<AbsContent> removeUnclassified(ArrayList<AbsContent> list) {
			ArrayList<AbsContent> ret = new ArrayList<AbsContent>();
			for (AbsContent item : list) {
				if (item instanceof PaasContent) {
					ret.add(item);
				} else if (item instanceof PaasPlaylist) {

					if (((PaasPlaylist) item).getContents().size() > 0) {
						((PaasPlaylist) item).setContents(removeUnclassified(((PaasPlaylist) item).getContents()));
					} else if (((PaasPlaylist) item).getContents().size() > 0) {
						((PaasPlaylist) item).setContents(removeUnclassified(((PaasPlaylist) item).getContents()));
					}
					// Checked after pruning, so a playlist holding only empty playlists goes too:
					// A[B[]] prunes B, leaving A empty, so A is dropped.
					if (((PaasPlaylist) item).getContents().size() > 0) {
						ret.add(item);
					}
				}
			}

			Collections.sort(ret, new Comparator<AbsContent>() {
				@Override public int compare(AbsContent lhs, AbsContent rhs) {
					return (lhs.getName().equalsIgnoreCase("others") && rhs.getName().equalsIgnoreCase("others")) ? 0 : lhs.getName().equalsIgnoreCase("others") ? 1 : rhs.getName().equalsIgnoreCase("others") ? -1 : lhs.getName().compareTo(rhs.getName());
				}
			});

			return ret;
		}
	}
}
