package com.jalmenia.appid8083.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aramobile.lib.ActionBar;
import com.google.android.gms.maps.model.LatLng;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.PaasApplication;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.fragment.SettingsFragment;
import com.jalmenia.appid8083.ui.adapters.TabBarAdapter;
import com.jalmenia.appid8083.utils.Utils;
import com.vellator.sdks.refs.Refs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * What the two shells (FragTabActivity, FragMenuActivity) share: the module fragments, the module
 * indexes other screens jump to, the device position, the refs session and the bar's actions.
 */
class ShellSupport {

	/**
	 * One fragment per module, sorted by order. The modules kept are the ones MoreFragment keeps (no
	 * splash screen, some params, a fragment class), so a position here is a position there.
	 */
	static ArrayList<BaseFragment> newModuleFragments() {
		ArrayList<BaseFragment> ret = new ArrayList<BaseFragment>();
		ArrayList<PaasModule> modules = PaasModule.getAll();
		Collections.sort(modules, new Comparator<PaasModule>() {
			@Override
			public int compare(PaasModule m1, PaasModule m2) {
				return m1.getOrder() - m2.getOrder();
			}
		});
		for (PaasModule mod : modules) {
			if (!mod.getType().equalsIgnoreCase("splashscreen") && mod.getAllParams().size() > 0) {
				BaseFragment frag = BaseFragment.newInstance(mod);
				if (frag != null)
					ret.add(frag);
			}
		}
		return ret;
	}

	/**
	 * Shows the module's "menu_icon" in view: the app's drawable of that name, else the image at
	 * that URL; the view is hidden when the module has no icon.
	 */
	static void showMenuIcon(ImageView view, PaasModule module) {
		if (module.getParam("menu_icon") == null) {
			view.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		TabBarAdapter.showIcon(view, module.getParam("menu_icon").getValue());
	}

	/**
	 * Positions and names of the Promo and LoyaltyCard modules (-1 and "" without one), which the
	 * promo and card screens use to jump to each other.
	 */
	static void setModuleIndexes(ArrayList<BaseFragment> fragments) {
		Utils.promoModuleIndex = -1;
		Utils.promoModuleName = "";
		Utils.loyaltyModuleIndex = -1;
		Utils.loyaltyModuleName = "";
		for (int i = 0; i < fragments.size(); i++) {
			PaasModule mod = fragments.get(i).getModule();
			if (mod.getType().equalsIgnoreCase("Promo") && Utils.promoModuleIndex < 0) {
				Utils.promoModuleIndex = i;
				Utils.promoModuleName = TabBarAdapter.getMenuText(mod);
			} else if (mod.getType().equalsIgnoreCase("LoyaltyCard") && Utils.loyaltyModuleIndex < 0) {
				Utils.loyaltyModuleIndex = i;
				Utils.loyaltyModuleName = TabBarAdapter.getMenuText(mod);
			}
		}
	}

	/**
	 * Utils.latlng from the newest last known location of the enabled providers; unchanged when
	 * there is none or the location permission is not granted.
	 */
	static void setLastLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getProviders(true)) {
				Location loc = lm.getLastKnownLocation(provider);
				if (loc != null && (best == null || loc.getTime() > best.getTime()))
					best = loc;
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		if (best != null)
			Utils.latlng = new LatLng(best.getLatitude(), best.getLongitude());
	}

	/**
	 * Starts the refs session of the open application and, when the shell was opened from a push
	 * notification (GCMIntentService puts the message id, a String, or 0 as "notifId"), shows that
	 * window over root.
	 */
	static void startRefs(Activity activity, ViewGroup root) {
		Refs.startSession(activity.getApplicationContext(), true, true, PaasApplication.get().getId(), 0);
		Bundle extras = activity.getIntent().getExtras();
		if (extras != null && extras.get("notifId") != null) {
			int notifId = Integer.parseInt(extras.get("notifId").toString());
			if (notifId != 0)
				Refs.showWindow(notifId, root);
		}
	}

	/**
	 * Puts the fragment's actions and action buttons on the bar in place of the previous ones,
	 * then the button that opens the options menu (Settings): the window has no bar of its own.
	 */
	static void showActions(final ActionBar bar, Fragment fragment) {
		bar.removeAllActions();
		if (fragment instanceof BaseFragment) {
			BaseFragment frag = (BaseFragment) fragment;
			if (frag.getActions() != null)
				bar.addActions(frag.getActions());
			if (frag.getActionsButton() != null)
				bar.addActions(frag.getActionsButton());
		}
		bar.addAction(new ActionBar.Action() {
			@Override
			public Drawable getDrawable() {
				return bar.getResources().getDrawable(android.R.drawable.ic_menu_preferences);
			}

			@Override
			public int getColor() {
				return Color.parseColor(BaseFragment.getPriFontColor());
			}

			@Override
			public void performAction(View view) {
				((Activity) view.getContext()).openOptionsMenu();
			}
		});
	}

	/**
	 * Shows SettingsFragment in the content area (back returns to the screen below).
	 */
	static void openSettings(FragmentActivity activity, ActionBar bar) {
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.realtabcontent, new SettingsFragment(), "settingsFragment");
		ft.addToBackStack(null);
		ft.commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		bar.setTitle(R.string.settings);
	}
}
