/*
 * Robolectric tests of the launcher's app grid, run against the stub server. They cover the demo
 * user's grid contents and pull-to-refresh, both logout paths, and the error dialog for an app
 * whose config the server refuses. Each test launches the activity, logs in through Flow and polls
 * with Flow.until, because the network work finishes on background threads and posts back to the
 * main looper.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.aramobile.lib.PullToRefreshGridView;
import com.jalmenia.appid8083.activities.AppListActivity;
import com.jalmenia.appid8083.utils.net.CloudClient;

import java.io.CharArrayWriter;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	@Test
	public void gridShowsTheUsersAppsAndPullReloadsIt() {
		AppListActivity a = Flow.launch();
		final AdapterView<?> grid = Flow.appGrid(a);
		// Grid items are the apps' numeric ids, not app objects.
		assertEquals(Arrays.asList(8083, 8084), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1)));
		assertEquals(2, grid.getCount());
		// A rendered cell shows exactly one text, the app's name.
		assertEquals(Arrays.asList("Demo shop"), Flow.texts(grid.getAdapter().getView(0, null, grid)));

		// Kept to detect the reload, which sets a new adapter instead of refilling the old one.
		final Adapter before = grid.getAdapter();
		final PullToRefreshGridView pull = (PullToRefreshGridView) a.findViewById(R.id.app_grid);
		// The pull gesture goes down near the top, drags to y 400 in two moves and releases there,
		// a drag long enough to start a refresh.
		touch(pull, MotionEvent.ACTION_DOWN, 5);
		touch(pull, MotionEvent.ACTION_MOVE, 40);
		touch(pull, MotionEvent.ACTION_MOVE, 400);
		touch(pull, MotionEvent.ACTION_UP, 400);
		// The refresh is over only when the adapter has changed and the view has left its
		// refreshing state.
		Flow.until(() -> grid.getAdapter() != before && !pull.isRefreshing());
		assertEquals(2, grid.getCount());
	}

	@Test
	public void logoutButtonDropsTheToken() {
		AppListActivity a = Flow.launch();
		Flow.appGrid(a);
		a.findViewById(R.id.logout_btn).performClick();
		assertLoggedOut(a);
	}

	@Test
	public void logoutMenuItemDropsTheToken() {
		AppListActivity a = Flow.launch();
		Flow.appGrid(a);
		shadowOf(a).clickMenuItem(R.id.logout_menu_item);
		assertLoggedOut(a);
	}

	@Test
	public void refusedConfigShowsTheServersMessage() {
		final AppListActivity a = Flow.launch();
		// The guest account sees a single app, and that app is the one tapped below.
		Flow.login(a, "guest", "guest123");
		Flow.until(() -> ((PullToRefreshGridView) a.findViewById(R.id.app_grid)).getRefreshableView().getCount() == 1);
		AdapterView<?> grid = ((PullToRefreshGridView) a.findViewById(R.id.app_grid)).getRefreshableView();
		Flow.tapRow(grid, 0);
		Flow.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& a.getString(R.string.error).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("The application \"Draft app\" is not published yet", shadowOf(error).getMessage());
		// No activity was started, so the refused config keeps the user on the list.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Back at the login screen, and the server refuses the old token. */
	private static void assertLoggedOut(final AppListActivity a) {
		// Logout is checked three ways: the list fragment is gone, the login button is back, and a
		// request with the stored token fails.
		Flow.until(() -> Flow.fragment(a, "appListFrag") == null && a.findViewById(R.id.login_button) != null
				&& !CloudClient.makeRequest("GET", "applications", null, new CharArrayWriter()));
		// The token is still held locally after logout; only the server stops accepting it.
		assertNotNull(CloudClient.getAccessToken());
	}

	private static void touch(PullToRefreshGridView view, int action, float y) {
		long now = SystemClock.uptimeMillis();
		// x stays at 50 and only y changes. Down time and event time are the same instant, since
		// no real timing is needed.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 50, y, 0));
	}
}
