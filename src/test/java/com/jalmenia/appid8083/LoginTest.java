package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jalmenia.appid8083.activities.AppListActivity;
import com.jalmenia.appid8083.activities.FragTabActivity;
import com.jalmenia.appid8083.utils.net.CloudClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void goodCredentialsOpenTheAppList() {
		AppListActivity a = Flow.launch();
		Flow.login(a, "demo", "demo123");
		assertNotNull(Flow.fragment(a, "appListFrag"));
		assertNotNull(CloudClient.getAccessToken());
	}

	@Test
	public void badCredentialsShowTheError() {
		AppListActivity a = Flow.launch();
		Flow.login(a, "demo", "wrong");
		assertNull(Flow.fragment(a, "appListFrag"));
		assertEquals(a.getString(R.string.login_error_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensTabShell() {
		FragTabActivity shell = Flow.openApp(FragTabActivity.class, 8083);
		System.out.println(Flow.screen(shell));
		assertTrue(Flow.screen(shell).size() > 0);
	}
}
