/*
 * Robolectric tests below the screens. They cover the persistence statics, the HTTP client's URL
 * joining, the config parser fed from the stub server, and the module fragment factory. Storage
 * tests build entities in memory, persist them and read them back by id. Network tests start the
 * stub server and wait on Flow.until for results posted to the main looper.
 */
package com.jalmenia.appid8083;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalmenia.appid8083.activities.AppListActivity;
import com.jalmenia.appid8083.entities.AbsContent;
import com.jalmenia.appid8083.entities.ModuleParam;
import com.jalmenia.appid8083.entities.PaasApplication;
import com.jalmenia.appid8083.entities.PaasContent;
import com.jalmenia.appid8083.entities.PaasEntity;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.entities.Store;
import com.jalmenia.appid8083.fragment.BaseFragment;
import com.jalmenia.appid8083.utils.Delegate;
import com.jalmenia.appid8083.utils.Utils;
import com.jalmenia.appid8083.utils.net.CloudClient;
import com.jalmenia.appid8083.utils.xml.XMLHelper;

import java.io.CharArrayWriter;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules under the screens: the content statics through BigCP, CloudClient's URLs, the config
 * reader, the module fragments.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Before
	public void setUp() {
		// The statics under test reach the application through Utils, so it is set again before
		// each test.
		Utils.setContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void contentStaticsWorkThroughBigCP() {
		PaasModule mod = new PaasModule();
		mod.setType("About");
		// A module is saved first so the end of the test can show that flushing contents leaves
		// modules alone.
		PaasModule.persist(mod);
		ArrayList<AbsContent> list = new ArrayList<AbsContent>(Arrays.asList(content(7, "a"), content(9, "b")));
		// bulkPersist reports how many rows it wrote, here 2 for two contents.
		assertEquals(2, AbsContent.bulkPersist(list));
		assertEquals("b", AbsContent.get(9).getName());

		// Deleting id 7 must leave id 9 in place.
		AbsContent.delete(AbsContent.get(7));
		assertNull(AbsContent.get(7));
		assertNotNull(AbsContent.get(9));

		AbsContent.flush();
		assertTrue(AbsContent.getAll().isEmpty());
		// flush empties only contents, so the About module saved above is still the single module.
		assertEquals(1, PaasModule.getAll().size());
	}

	@Test
	public void storeWithAnEmptyLocationIsKeptAndReadBack() {
		PaasContent content = new PaasContent(201, "Centre store", null);
		ArrayList<PaasContent.ContentField> fields = new ArrayList<PaasContent.ContentField>();
		fields.add(field("title", "Centre store"));
		// An empty location string must not break storing; the latitude reads back as null rather
		// than 0.
		fields.add(field("location", ""));
		content.setFields(fields);
		// persist returns the id that get takes, and get hands back a Store again.
		Store back = (Store) PaasEntity.get(PaasEntity.persist(new Store(content)));
		assertEquals("Centre store", back.getTitle());
		assertNull(back.getLatitude());
	}

	@Test
	public void cloudClientJoinsPathsWithSlashOrQuery() {
		Flow.startServer();
		// A path may start with a slash and carry a query string; the delegate receives the joined
		// URL.
		CloudClient.init("demo", "demo123");
		final String[] got = new String[2];
		CloudClient.get("/applications?format=json", null, null, new Delegate() {
			public void onSuccess(String url, Object result) {
				got[0] = url;
				got[1] = result.toString();
			}

			public void onError(String url, Exception e) {
				got[0] = url;
				got[1] = e.toString();
			}
		});
		Flow.until(() -> got[0] != null);
		// The leading slash is dropped when the path is joined to cloud_url, so the expected URL
		// is cloud_url followed directly by the path.
		assertEquals(Utils.getContext().getString(R.string.cloud_url) + "applications?format=json", got[0]);
		assertTrue(got[1], got[1].contains("\"Demo cafe\""));
	}

	@Test
	public void parseConfigReadsTheSampleConfig() throws Exception {
		Flow.startServer();
		CloudClient.init("demo", "demo123");
		CharArrayWriter w = new CharArrayWriter();
		CloudClient.makeRequest("GET", "applications/8083/config", null, w);
		// The endpoint answers JSON whose config field holds the XML text.
		PaasApplication app = XMLHelper.parseConfig(new JSONObject(w.toString()).getString("config"));
		assertEquals(8083, app.getId());
		assertEquals("tabbar", app.getLayout());
		assertEquals("#1E3A5F", app.getPriBgColor());
		assertEquals(8, app.getModules().size());
		// Modules keep document order; the fifth one is About, with order 5.
		PaasModule about = app.getModules().get(4);
		assertEquals("About", about.getType());
		assertEquals(5, about.getOrder());
		// The pull parser decodes attribute entities once. The value therefore comes back still
		// holding the escaped markup, which means the sample stores it escaped twice.
		assertEquals("&lt;p&gt;Demo shop has sold clothes and accessories in Madrid since 1990.&lt;/p&gt;",
				about.getParam("description").getValue());
		// A truncated document makes the parser throw, so the result is null rather than a partial
		// application.
		assertNull(XMLHelper.parseConfig("<application id=\"8083\"><module"));
	}

	@Test
	public void moduleWithoutIsActiveGetsNoFragment() {
		PaasModule mod = new PaasModule();
		mod.setType("About");
		// Without an is_active param the factory returns null.
		assertNull(BaseFragment.newInstance(mod));
	}

	@Test
	public void aboutLinksOpenOnce() {
		AppListActivity a = Flow.launch();
		PaasModule mod = new PaasModule();
		mod.setType("About");
		// With is_active set to 1 the factory does return a fragment.
		ModuleParam active = new ModuleParam();
		active.setName("is_active");
		active.setValue("1");
		mod.addParam(active);
		BaseFragment about = BaseFragment.newInstance(mod);
		// The fragment has to be committed and the looper run before its view and web view exist.
		a.getSupportFragmentManager().beginTransaction().replace(R.id.main_container_layout, about).commit();
		Flow.idle();
		WebView web = (WebView) about.getView().findViewById(R.id.web_webview);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// another app's link opens there only; a web link loads here only
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:600000000"));
		// The non-web link is handed to a started activity, with the link as its data.
		assertEquals("tel:600000000", shadowOf(a).getNextStartedActivity().getDataString());
		// shouldOverrideUrlLoading returns true for both links, so the client handles each one
		// itself.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://example.com/"));
		assertEquals("http://example.com/", shadowOf(web).getLastLoadedUrl());
	}

	private static PaasContent.ContentField field(String name, String value) {
		PaasContent.ContentField ret = new PaasContent.ContentField();
		ret.setName(name);
		ret.setValue(value);
		return ret;
	}

	private static AbsContent content(int id, String name) {
		AbsContent c = new AbsContent();
		c.setId(id);
		c.setName(name);
		c.setTypeStructure("text");
		return c;
	}
}
