package com.jalmenia.appid8083.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.aramobile.lib.ActionBar;
import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.fragment.LoginFragment;
import com.jalmenia.appid8083.utils.Utils;

/**
 * The app viewer's start: the action bar over main_container_layout, whose root screen is the
 * login. The app list, the reset and info screens are pushed over it, so logout pops back to it.
 */
public class AppListActivity extends FragmentActivity {
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.setContext(this);
		startService(new Intent(this, CacheCleaningService.class));

		setContentView(R.layout.act_applist);
		actionBar = (ActionBar) findViewById(R.id.applist_actionbar);
		showActionBar(false);

		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.main_container_layout, new LoginFragment(), "loginFrag");
			ft.commit();
		}
	}

	public ActionBar getCustomActionBar() {
		return actionBar;
	}

	public void showActionBar(boolean show) {
		actionBar.setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
