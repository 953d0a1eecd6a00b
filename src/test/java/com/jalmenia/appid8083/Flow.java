/*
 * Static helpers shared by the Robolectric tests, all run on the test thread. until drains the
 * main looper and polls a condition in turns, so results that background threads post to the
 * looper are delivered between polls. The screen helpers build on one another. launch starts the
 * stub server and the launcher, and login fills the form and waits for an answer. appGrid waits
 * for a filled grid, tapApp finds an app by id and returns the intent it started, and openApp
 * builds the shell activity from that intent.
 */
package com.jalmenia.appid8083;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;
import android.widget.EditText;

import com.aramobile.lib.ActionBar;
import com.aramobile.lib.PullToRefreshGridView;
import com.jalmenia.appid8083.activities.AppListActivity;

import stubserver.StubServer;

/** Test helpers: the replacement server, waiting for background work, and reading the screen. */
public class Flow {

	public static void startServer() {
		try {
			StubServer.start();
		} catch (Exception e) {
			// Checked exceptions are wrapped so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	public static void until(Callable<Boolean> condition) {
		// Ten seconds in all. Each round drains the looper, checks and sleeps 20 ms, so a
		// condition is tried at most about 500 times.
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				idle();
				if (condition.call())
					return;
				if (System.currentTimeMillis() > end)
					throw new AssertionError("timed out waiting");
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until no progress dialog shows (the screens' downloads are over). */
	public static void untilNoProgress() {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Dismissed dialogs stay in the shown list, so isShowing is checked as well.
				for (Dialog d : ShadowDialog.getShownDialogs())
					if (d instanceof ProgressDialog && d.isShowing())
						return false;
				return true;
			}
		});
	}

	/** Every visible text under the view, in order. */
	public static List<String> texts(View root) {
		List<String> ret = new ArrayList<String>();
		collect(root, ret);
		return ret;
	}

	private static void collect(View v, List<String> into) {
		// Both invisible and gone views stop the walk, and their children are not visited.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped, so an unset label adds nothing.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), into);
	}

	public static List<String> screen(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The launcher, shown. */
	public static AppListActivity launch() {
		startServer();
		// setup takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(AppListActivity.class).setup().get();
	}

	public static Fragment fragment(FragmentActivity a, String tag) {
		return a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** Types the credentials and taps login; returns once the login's request has been answered. */
	public static void login(final AppListActivity a, String user, String password) {
		((EditText) a.findViewById(R.id.login_input)).setText(user);
		((EditText) a.findViewById(R.id.password_input)).setText(password);
		a.findViewById(R.id.login_button).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The fragment means the login succeeded, and a toast means it was answered with
				// an error; either ends the wait.
				return fragment(a, "appListFrag") != null
						|| org.robolectric.shadows.ShadowToast.getLatestToast() != null;
			}
		});
	}

	/** Logs in as the demo user and waits for the app grid to fill. */
	public static AdapterView<?> appGrid(final AppListActivity a) {
		login(a, "demo", "demo123");
		until(new Callable<Boolean>() {
			public Boolean call() {
				View grid = a.findViewById(R.id.app_grid);
				// The grid counts as filled once its adapter holds at least one item.
				return grid != null && ((PullToRefreshGridView) grid).getRefreshableView().getAdapter() != null
						&& ((PullToRefreshGridView) grid).getRefreshableView().getAdapter().getCount() > 0;
			}
		});
		return ((PullToRefreshGridView) a.findViewById(R.id.app_grid)).getRefreshableView();
	}

	/** Taps the app in the grid and returns the intent of the shell it starts. */
	public static Intent tapApp(final AppListActivity a, int appId) {
		AdapterView<?> grid = appGrid(a);
		int pos = 0;
		// Items are compared as Integer objects, and the id must be in the grid for the scan to
		// stop.
		while (!Integer.valueOf(appId).equals(grid.getItemAtPosition(pos)))
			pos++;
		tapRow(grid, pos);
		final Intent[] started = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				started[0] = shadowOf(a).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/** Logs in, opens the app and returns its shell, created and shown. */
	public static <T extends FragmentActivity> T openApp(Class<T> shell, int appId) {
		Intent intent = tapApp(launch(), appId);
		// Fails the test when the app opens a shell of another class.
		if (!intent.getComponent().getClassName().equals(shell.getName()))
			throw new AssertionError("opened " + intent.getComponent());
		T ret = Robolectric.buildActivity(shell, intent).setup().get();
		// Drains work the shell posted while starting.
		idle();
		return ret;
	}

	/** Runs what is queued on the main looper. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the row at the position of the list or grid. */
	public static void tapRow(AdapterView<?> list, int pos) {
		// The row view is built fresh by the adapter, and the position doubles as the item id
		// given to the click listener.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		idle();
	}

	/** Opens the bar's search field and types the text. */
	public static void search(ActionBar bar, String text) {
		EditText field = null;
		for (View v : descendants(bar)) {
			// The same walk clicks the search action and remembers the last EditText found in the
			// bar.
			if (v.getTag() instanceof ActionBar.SearchAction)
				v.performClick();
			if (v instanceof EditText)
				field = (EditText) v;
		}
		field.setText(text);
	}

	private static List<View> descendants(View v) {
		List<View> ret = new ArrayList<View>();
		ret.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				ret.addAll(descendants(((ViewGroup) v).getChildAt(i)));
		return ret;
	}

	/** The last shown dialog that is not a progress dialog. */
	public static AlertDialog lastAlert() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks backwards so the newest match wins. ProgressDialog extends AlertDialog, which is
		// why it must be excluded explicitly.
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog))
				return (AlertDialog) shown.get(i);
		return null;
	}
}
