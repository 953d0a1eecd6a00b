/*
 * Turns a config XML string into a PaasApplication tree in a single forward pass of an Android
 * pull parser. The application element creates the tree. Each module element is attached to it and
 * becomes the current module, and each param element joins that current module until the module's
 * end tag clears it. Any parse or number error throws away the whole result.
 */
package com.jalmenia.appid8083.utils.xml;

import android.util.Xml;

import com.jalmenia.appid8083.entities.ModuleParam;
import com.jalmenia.appid8083.entities.PaasApplication;
import com.jalmenia.appid8083.entities.PaasModule;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

/**
 * Reads an application config:
 * <pre>
 * &lt;application id=".." name=".." layout=".." currency=".." language=".." version=".."
 *     pribgcol=".." prifontcol=".." secbgcol=".." secfontcol=".." icon=".." splash=".." logo=".."&gt;
 *   &lt;module type=".." order=".."&gt;
 *     &lt;param name=".." type=".." type_struct=".." value=".."/&gt;
 *   &lt;/module&gt;
 * &lt;/application&gt;
 * </pre>
 * Unknown elements and attributes are ignored.
 */
public class XMLHelper {

	/**
	 * Returns the application with its modules and their params, or null when the text is not a
	 * readable config.
	 */
	public static PaasApplication parseConfig(String config) {
		PaasApplication app = null;
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(config));
			PaasModule module = null;
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (tag.equals("application")) {
						app = new PaasApplication();
						// A missing or non-numeric id throws here, and the catch below then
						// returns null for the whole config rather than a partial application.
						app.setId(Integer.parseInt(parser.getAttributeValue(null, "id")));
						app.setName(parser.getAttributeValue(null, "name"));
						app.setPriBgColor(parser.getAttributeValue(null, "pribgcol"));
						app.setPriFontColor(parser.getAttributeValue(null, "prifontcol"));
						app.setSecBgColor(parser.getAttributeValue(null, "secbgcol"));
						app.setSecFontColor(parser.getAttributeValue(null, "secfontcol"));
						app.setIcon(parser.getAttributeValue(null, "icon"));
						app.setSplash(parser.getAttributeValue(null, "splash"));
						app.setLogo(parser.getAttributeValue(null, "logo"));
						app.setVersion(parser.getAttributeValue(null, "version"));
						app.setLanguage(parser.getAttributeValue(null, "language"));
						app.setCurrency(parser.getAttributeValue(null, "currency"));
						app.setLayout(parser.getAttributeValue(null, "layout"));
					} else if (tag.equals("module") && app != null) {
						// Modules seen before any application element are skipped. A later
						// application element starts a fresh object and leaves the earlier modules
						// behind.
						module = new PaasModule();
						module.setType(parser.getAttributeValue(null, "type"));
						// The order attribute is required the same way as the id: without it the
						// whole parse fails.
						module.setOrder(Integer.parseInt(parser.getAttributeValue(null, "order")));
						app.addModule(module);
					} else if (tag.equals("param") && module != null) {
						// Only reached while a module is open, so a param outside any module is
						// dropped.
						ModuleParam param = new ModuleParam();
						param.setName(parser.getAttributeValue(null, "name"));
						param.setType(parser.getAttributeValue(null, "type"));
						param.setTypeStruct(parser.getAttributeValue(null, "type_struct"));
						param.setValue(parser.getAttributeValue(null, "value"));
						module.addParam(param);
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("module")) {
					// Clearing the current module keeps a param that follows the module's end tag
					// from joining that module.
					module = null;
				}
				event = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Malformed or truncated text, such as an unclosed module tag, lands here and yields
			// null even when an application was already built.
			app = null;
		}
		return app;
	}
}
