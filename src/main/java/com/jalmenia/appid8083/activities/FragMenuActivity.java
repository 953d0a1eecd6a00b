package com.jalmenia.appid8083.activities;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aramobile.lib.ActionBar;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.ui.adapters.TabBarAdapter;
import com.jalmenia.appid8083.utils.Utils;

import java.util.ArrayList;

/**
 * The shell of a side-menu application: the module list slides over the content from the bar's
 * menu button; picking a module shows it in realtabcontent. The cart row carries the cart badge.
 */
public class FragMenuActivity extends ShellActivity {
	public static ActionBar actionBar;

	private ViewGroup rootLayout;
	private ListView lateralMenu;
	private LateralMenuAdapter menuAdapter;
	private ArrayList<BaseFragment> moduleFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		moduleFragments = startShell("menu", R.layout.act_menu);
		rootLayout = (ViewGroup) findViewById(R.id.menu_root);
		actionBar = (ActionBar) findViewById(R.id.menu_actionbar);
		actionBar.setBackgroundColor(Color.parseColor(BaseFragment.getPriBgColor()));
		actionBar.setTitleColor(Color.parseColor(BaseFragment.getPriFontColor()));
		actionBar.setHomeAction(new ActionBar.Action() {
			@Override
			public void performAction(View view) {
				showLateralMenu(lateralMenu.getVisibility() != View.VISIBLE);
			}

			@Override
			public Drawable getDrawable() {
				return getResources().getDrawable(android.R.drawable.ic_menu_sort_by_size);
			}

			@Override
			public int getColor() {
				return Color.parseColor(BaseFragment.getPriFontColor());
			}
		});

		lateralMenu = (ListView) findViewById(R.id.lateral_menu);
		lateralMenu.setBackgroundColor(Color.parseColor(BaseFragment.getSecBgColor()));
		menuAdapter = new LateralMenuAdapter();
		lateralMenu.setAdapter(menuAdapter);
		lateralMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showModule(position);
				showLateralMenu(false);
			}
		});

		if (moduleFragments.size() > 0)
			showModule(0);

		ShellSupport.startRefs(this, rootLayout);
	}

	/**
	 * Drops the screens pushed over the current module and shows the module at position, titled
	 * by it. The module already on screen stays (r7's replace would remove and re-add it).
	 */
	private void showModule(int position) {
		FragmentManager fm = getSupportFragmentManager();
		fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		if (!moduleFragments.get(position).isAdded()) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(R.id.realtabcontent, moduleFragments.get(position), "module" + position);
			ft.commit();
			fm.executePendingTransactions();
		}
		actionBar.setTitle(TabBarAdapter.getMenuText(moduleFragments.get(position).getModule()));
	}

	private void showLateralMenu(boolean show) {
		if (show)
			menuAdapter.notifyDataSetChanged();
		lateralMenu.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Redraws the side list, so the cart row shows the current number of products.
	 */
	public void updateLateralMenu() {
		menuAdapter.notifyDataSetChanged();
	}

	@Override
	void onOrdered() {
		updateLateralMenu();
	}

	@Override
	ActionBar getBar() {
		return actionBar;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.settings_menu_item)
			showLateralMenu(false);
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Back closes an open side list first.
	 */
	@Override
	public void onBackPressed() {
		if (lateralMenu.getVisibility() == View.VISIBLE)
			showLateralMenu(false);
		else
			super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateLateralMenu();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (actionBar == findViewById(R.id.menu_actionbar))
			actionBar = null;
	}

	/**
	 * A row per module: icon, menu text and, on the Cart row, the number of products in the cart.
	 */
	private class LateralMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return moduleFragments.size();
		}

		@Override
		public Object getItem(int position) {
			return moduleFragments.get(position).getModule();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			if (row == null)
				row = getLayoutInflater().inflate(R.layout.menu_item, parent, false);
			PaasModule mod = moduleFragments.get(position).getModule();

			TextView text = (TextView) row.findViewById(R.id.menu_item_text);
			text.setText(TabBarAdapter.getMenuText(mod));
			text.setTextColor(Color.parseColor(BaseFragment.getSecFontColor()));

			ShellSupport.showMenuIcon((ImageView) row.findViewById(R.id.menu_item_icon), mod);

			TextView badge = (TextView) row.findViewById(R.id.menu_item_badge);
			if (mod.getType().equalsIgnoreCase("Cart") && Utils.getCart().size() > 0) {
				Utils.updateMenuBadge(badge);
				badge.setVisibility(View.VISIBLE);
			} else {
				badge.setVisibility(View.GONE);
			}
			return row;
		}
	}
}
