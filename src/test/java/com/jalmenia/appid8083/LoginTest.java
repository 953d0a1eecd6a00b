/*
 * Drives the login screen of AppListActivity under Robolectric: each test launches it through
 * Flow, acts on its views, and checks fragments by tag, toasts, dialogs, shared preferences and
 * CloudClient's static access token. Tests share no fields; what carries from one activity to the
 * next is stored in the "lastLogin" preferences. The reset test uses the helper reset. It records
 * the latest dialog before clicking, then waits for a newer AlertDialog that is not a
 * ProgressDialog, so it gets the result and not the spinner shown while the request runs.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.webkit.WebView;
import android.widget.EditText;

import com.jalmenia.appid8083.activities.AppListActivity;
import com.jalmenia.appid8083.utils.net.CloudClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void goodCredentialsOpenTheAppList() {
		AppListActivity a = Flow.launch();
		Flow.login(a, "demo", "demo123");
		assertNotNull(Flow.fragment(a, "appListFrag"));
		// A token proves the session was authenticated, not only that the list fragment was
		// swapped in.
		assertNotNull(CloudClient.getAccessToken());
	}

	@Test
	public void badCredentialsShowTheError() {
		AppListActivity a = Flow.launch();
		Flow.login(a, "demo", "wrong");
		assertNull(Flow.fragment(a, "appListFrag"));
		// The error comes as a toast, so the check reads the latest toast text rather than a
		// dialog.
		assertEquals(a.getString(R.string.login_error_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lastLoginComesBackFromPrefsWithoutThePassword() {
		Flow.login(Flow.launch(), "demo", "demo123");
		// A fresh activity refills its fields only from the "lastLogin" preferences, so these
		// checks show what the earlier login stored: the login is kept and no "password" key
		// exists.
		AppListActivity again = Robolectric.buildActivity(AppListActivity.class).setup().get();
		assertEquals("demo", ((EditText) again.findViewById(R.id.login_input)).getText().toString());
		assertEquals("", ((EditText) again.findViewById(R.id.password_input)).getText().toString());
		assertFalse(again.getSharedPreferences("lastLogin", Context.MODE_PRIVATE).contains("password"));
	}

	@Test
	public void infoButtonShowsViewerInfos() {
		AppListActivity a = Flow.launch();
		a.findViewById(R.id.viewer_infos_btn).performClick();
		// Idling runs the fragment transaction the click queued, so the WebView exists before it
		// is looked up.
		Flow.idle();
		WebView web = (WebView) Flow.fragment(a, "webDetailsFragment").getView().findViewById(R.id.web_webview);
		assertEquals("file:///android_asset/viewerinfos.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(a.getString(R.string.infos), a.getCustomActionBar().getTitle());
	}

	@Test
	public void resetPasswordTellsKnownFromUnknownEmail() {
		AppListActivity a = Flow.launch();
		a.findViewById(R.id.forgotten_pwd_label).performClick();
		Flow.idle();
		// Both calls happen on the same reset screen: the failure dialog is left open and the next
		// click still reaches the form.
		assertEquals(a.getString(R.string.reset_password_failure_title), shadowOf(reset(a, "nobody@example.com")).getTitle());
		AlertDialog ok = reset(a, "demo@example.com");
		assertEquals(a.getString(R.string.reset_password_success_title), shadowOf(ok).getTitle());
		// The neutral button must close ResetFragment and bring back the login form, which is
		// shown by login_button being found.
		ok.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Flow.idle();
		assertNull(Flow.fragment(a, "ResetFragment"));
		assertNotNull(a.findViewById(R.id.login_button));
	}

	/** Sends the e-mail from the reset screen and returns the result dialog. */
	private static AlertDialog reset(AppListActivity a, String email) {
		// Capturing the current dialog keeps the wait from accepting an older result dialog. The
		// ProgressDialog exclusion is needed because ProgressDialog extends AlertDialog.
		final Dialog before = ShadowDialog.getLatestDialog();
		((EditText) a.findViewById(R.id.reset_input)).setText(email);
		a.findViewById(R.id.reset_pwd_button).performClick();
		Flow.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}
}
