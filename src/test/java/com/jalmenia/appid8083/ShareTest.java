/*
 * Drives the app's sharing helpers and image cache after launching it with Flow.launch(). It
 * checks that Utils.urlShorten yields a link that redirects back, and that shortener errors
 * surface as exceptions. It checks that the tweet dialog posts and toasts, and that Utils.postFB
 * reuses or renews a stored Facebook token. It also covers the share list rows, the cache-cleaning
 * service and Utils.fetchImage. Tests that read the Twitter or Facebook static counters reset
 * them, or record them first, because those values outlive a single test.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.jalmenia.appid8083.activities.CacheCleaningService;
import com.jalmenia.appid8083.ui.adapters.ShareListAdapter;
import com.jalmenia.appid8083.utils.Utils;
import com.jalmenia.appid8083.utils.net.BitlyAndroid;
import com.twitter.standin.Twitter;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing (short URL, tweet, Facebook feed, share menu) and the image cache, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * Serves twice: as the URL that is shortened, and as the exact Location header expected back
	 * from the short link.
	 */
	private static final String LONG = "http://example.com/products/11?from=share";

	@Test
	public void shortUrlRedirectsToTheLongOne() throws Exception {
		Activity a = Flow.launch();
		String s = Utils.urlShorten(LONG);
		assertTrue(s, s.startsWith(a.getString(R.string.bitly_url) + "s/"));
		HttpURLConnection c = (HttpURLConnection) new URL(s).openConnection();
		// Without this the connection would follow the redirect, and the 301 code and Location
		// header could not be read.
		c.setInstanceFollowRedirects(false);
		// 301 is a permanent redirect, so the short link must point straight at LONG and not
		// through another hop.
		assertEquals(301, c.getResponseCode());
		assertEquals(LONG, c.getHeaderField("Location"));
	}

	@Test
	public void shortUrlErrorsThrow() throws Exception {
		Flow.launch();
		try {
			// An empty URL must fail with the service's own error code in the message, not return
			// some link.
			Utils.urlShorten("");
			fail("missing URL shortened");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("MISSING_ARG_URI"));
		}
		try {
			// Same call path with a wrong key, so a rejected login must also surface as an
			// exception naming the error.
			new BitlyAndroid("appviewer", "wrong").getShortUrl(LONG);
			fail("bad login shortened");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("INVALID_LOGIN"));
		}
	}

	/** Opens the tweet dialog with the text, taps Send and waits for the toast. */
	private static Dialog tweet(Activity a, String text) {
		Utils.tweet(a, text);
		// Utils.tweet has just opened the dialog, so the latest dialog is that one.
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.tweet_send_btn).performClick();
		// Polls with Flow.until until any toast exists instead of reading it right after the
		// click; callers then compare which message it was.
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		return d;
	}

	@Test
	public void tweetSignsInAndPostsAtMost140Chars() {
		Activity a = Flow.launch();
		// Clears posts and flags left by earlier tests, so getPosts holds only what this test
		// sent.
		Twitter.reset();
		// 150 characters, 10 over the limit; the assertion below expects only the first 140 to be
		// posted.
		char[] c = new char[150];
		Arrays.fill(c, 'x');
		Dialog d = tweet(a, new String(c));
		assertEquals(a.getString(R.string.twitter_confirmation_dialog_succeed_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(new String(c, 0, 140)), Twitter.getPosts());
		// The sign-in done during the send leaves an access token in the "twitter" preferences.
		assertNotNull(a.getSharedPreferences("twitter", Context.MODE_PRIVATE).getString("access_token", null));
		assertFalse(d.isShowing());
	}

	@Test
	public void failedTweetShowsTheError() {
		Activity a = Flow.launch();
		Twitter.reset();
		Twitter.setPostFailing(true);
		// Stores a token up front, so the failure comes from the post and not from missing
		// sign-in.
		a.getSharedPreferences("twitter", Context.MODE_PRIVATE).edit().putString("access_token", "t1").commit();
		tweet(a, "hello");
		assertEquals(a.getString(R.string.twitter_confirmation_dialog_error_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(Twitter.getPosts().isEmpty());
		// Resets again so the failing flag does not carry into later tests.
		Twitter.reset();
	}

	/**
	 * Writes the token and expiry that Utils.postFB reads, then posts a fixed feed item. The
	 * result is returned in a one-element array because the anonymous listener cannot assign a
	 * local. Callers read got[0] right after the call, so onComplete must have run before postFB
	 * returned.
	 */
	private static Bundle[] postFB(Activity a, String token, long expires) {
		a.getSharedPreferences("facebook", Context.MODE_PRIVATE).edit().putString("access_token", token)
				.putLong("access_expires", expires).commit();
		final Bundle[] got = new Bundle[1];
		Utils.postFB("Red shoes", "http://example.com/p/1", "<b>Nice</b> shoes", "http://example.com/i.png", a,
				new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
						got[0] = values;
					}

					public void onFacebookError(FacebookError e) {
					}

					public void onError(DialogError e) {
					}

					public void onCancel() {
					}
				});
		return got;
	}

	@Test
	public void facebookFeedWithStoredToken() {
		Activity a = Flow.launch();
		int signIns = Facebook.getAuthorizeCount();
		// An expiry one hour ahead (3600000 ms), so the stored token is still valid.
		Bundle[] got = postFB(a, "stored", System.currentTimeMillis() + 3600000L);
		// An unchanged authorize count shows no new sign-in happened.
		assertEquals(signIns, Facebook.getAuthorizeCount());
		assertNotNull(got[0].getString("post_id"));
		assertEquals("feed", Facebook.getLastDialogAction());
		Bundle p = Facebook.getLastDialogParameters();
		assertEquals("Red shoes", p.getString("name"));
		assertEquals("http://example.com/p/1", p.getString("link"));
		assertEquals("http://example.com/i.png", p.getString("picture"));
		// The "<b>Nice</b> shoes" passed in arrives with its tags stripped.
		assertEquals("Nice shoes", p.getString("description"));
		// The caption is a single space, not empty.
		assertEquals(" ", p.getString("caption"));
	}

	@Test
	public void facebookFeedSignsInWhenTheTokenExpired() {
		Activity a = Flow.launch();
		int signIns = Facebook.getAuthorizeCount();
		// An expiry 1 ms after the epoch is long past, which forces one sign-in.
		Bundle[] got = postFB(a, "old", 1);
		assertEquals(signIns + 1, Facebook.getAuthorizeCount());
		assertNotNull(got[0].getString("post_id"));
		SharedPreferences prefs = a.getSharedPreferences("facebook", Context.MODE_PRIVATE);
		// The renewed sign-in replaces the old token and stores an expiry in the future.
		assertFalse("old".equals(prefs.getString("access_token", null)));
		assertTrue(prefs.getLong("access_expires", 0) > System.currentTimeMillis());
	}

	@Test
	public void shareMenuHasFourRows() {
		Activity a = Flow.launch();
		ShareListAdapter adapter = new ShareListAdapter();
		ListView parent = new ListView(a);
		int[] names = { R.string.facebook, R.string.twitter, R.string.email, R.string.more };
		int[] icons = { R.drawable.btn_share_facebook, R.drawable.btn_share_twitter, R.drawable.btn_share_email,
				R.drawable.ic_tab_more_selected };
		// 18sp converted to pixels for this display; row text sizes are compared with a 0.01 px
		// tolerance.
		float medium = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, a.getResources().getDisplayMetrics());
		assertEquals(4, adapter.getCount());
		for (int i = 0; i < 4; i++) {
			TextView row = (TextView) adapter.getView(i, null, parent);
			assertEquals(a.getString(names[i]), row.getText().toString());
			// Index 0 of the compound drawables is the left one, which holds each row's icon.
			assertEquals(icons[i], shadowOf(row.getCompoundDrawables()[0]).getCreatedFromResId());
			assertEquals(medium, row.getTextSize(), 0.01f);
		}
	}

	@Test
	public void cacheCleaningDeletesFilesOlderThanADay() throws Exception {
		Activity a = Flow.launch();
		File old = new File(Utils.getCacheDir(), "old");
		File recent = new File(Utils.getCacheDir(), "recent");
		Utils.getCacheDir().mkdirs();
		assertTrue(old.createNewFile() && recent.createNewFile());
		// 25 hours old, just over a day, so the service must delete it; the "recent" file at 23
		// hours must stay.
		old.setLastModified(System.currentTimeMillis() - 25 * 3600000L);
		recent.setLastModified(System.currentTimeMillis() - 23 * 3600000L);
		// Uses the intent the launcher started for the service, then runs one start command with
		// flags 0 and start id 1.
		Robolectric.buildService(CacheCleaningService.class, shadowOf(a).getNextStartedService()).create()
				.startCommand(0, 1);
		final File f = old;
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return !f.exists();
			}
		});
		assertTrue(recent.exists());
	}

	@Test
	public void imageIgnoresEmptyUrlsAndIsCachedOnDisk() {
		Activity a = Flow.launch();
		// The image URL comes from the cloud URL resource, with "api/" replaced by the image path.
		String url = a.getString(R.string.cloud_url).replace("api/", "images/app_8083.png");
		final ImageView view = new ImageView(a);
		Utils.fetchImage(url, view, true);
		// null, the text "null" and "" must be ignored without throwing or blanking the view, so
		// the real URL's image still lands.
		Utils.fetchImage(null, view, true);
		Utils.fetchImage("null", view, true);
		Utils.fetchImage("", view, true);
		Flow.until(new Callable<Boolean>() {
			public Boolean call() {
				return view.getDrawable() != null;
			}
		});
		// The cached file is named by the md5 of the URL inside Utils.getCacheDir().
		assertTrue(new File(Utils.getCacheDir(), Utils.md5(url)).exists());
	}
}
