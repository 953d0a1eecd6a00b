/*
 * Holds a cloud playlist as a tree: its contents list mixes PaasContent items with nested
 * PaasPlaylist objects. The int constructor fetches the playlist over CloudClient, parses the
 * response with extractFromJson and copies the name, structure and contents from the parsed copy.
 * extractFromJson calls itself for each sub-playlist, so nesting of any depth is rebuilt.
 */
package com.jalmenia.appid8083.entities;

import com.jalmenia.appid8083.utils.Pair;
import com.jalmenia.appid8083.utils.net.CloudClient;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         Base structure for a Cloud Playlist. It contains the list of
 *         contents and sub-playlists of a playList in PaaS Cloud
 * 
 */
public class PaasPlaylist extends AbsContent {

	// CONSTANTS

	/**
	 * Content constant for type
	 */
	public static final int TYPE = 0;

	// INTERNALS

	private ArrayList<AbsContent> contents = new ArrayList<AbsContent>();

	// CONSTRUCTOR

	public PaasPlaylist(int serverId, String name, String typeStructure) {
		super();
		this.setServerid(serverId);
		this.name = name;
		this.typeStructure = typeStructure;
		this.setType(TYPE);
	}
	
	/**
	 * Constructor loading the playlist from the cloud
	 */
	public PaasPlaylist(int playListId) {
		this.setServerid(playListId);
		this.setType(TYPE);
		ArrayList<Pair<String, Object>> params = new ArrayList<Pair<String, Object>>();
		params.add(new Pair<String, Object>("level", 1));
		params.add(new Pair<String, Object>("contents", 1));
		params.add(new Pair<String, Object>("format", "json"));
		CharArrayWriter result = new CharArrayWriter();
		// On any failure the error is only printed, leaving the name unset and the contents an
		// empty list.
		try {
			// The access token is fetched inside the try, so a failure to get it is caught like a
			// request failure.
			params.add(new Pair<String, Object>("access_token", CloudClient.getAccessToken()));
			CloudClient.makeRequest("GET", "playlists/" + this.getServerid(), params, result);
			JSONObject response = new JSONObject(result.toString());
			// A reply without "status" throws and is caught; any status other than "ok" leaves the
			// object unfilled.
			if (response.getString("status").equals("ok")) {
				PaasPlaylist playlist = PaasPlaylist.extractFromJson(response.getJSONObject("playlists"));
				this.setName(playlist.getName());
				this.setTypeStructure(playlist.getTypeStructure());
				this.setContents(playlist.getContents());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// METHODS
	/**
	 * @return the contents
	 */
	public ArrayList< AbsContent> getContents() {
		return contents;
	}

	/**
	 * @param contents
	 *            the contents to set
	 */
	public void setContents(ArrayList< AbsContent> contents) {
		this.contents = contents;
	}

	public static PaasPlaylist extractFromJson(JSONObject raw) throws JSONException {

		// "id" is required and getInt throws if it is missing, while a missing name becomes an
		// empty string; typeStructure starts null.
		PaasPlaylist ret = new PaasPlaylist(raw.getInt("id"), raw.optString("name"), null);

		JSONArray items = raw.optJSONArray("contents");
		if (items != null) {
			for (int x = 0; x < items.length(); x++) {
				// A fresh field list per item keeps the fields of one content from leaking into
				// the next.
				ArrayList<PaasContent.ContentField> contentFields = new ArrayList<PaasContent.ContentField>();
				PaasContent content = new PaasContent(items.getJSONObject(x).getInt("id"), items.getJSONObject(x).optString("name"), null);
				JSONArray fields = items.getJSONObject(x).optJSONArray("fields");
				if (fields != null) {
					for (int j = 0; j < fields.length(); j++) {
						PaasContent.ContentField field = new PaasContent.ContentField();
						// The field's content id is read from the key "i", which defaults to 0
						// when absent.
						field.setContentId(fields.getJSONObject(j).optInt("i"));
						field.setName(fields.getJSONObject(j).optString("name"));
						field.setValue(fields.getJSONObject(j).optString("value"));
						contentFields.add(field);
					}

				}
				content.setFields(contentFields);
				ret.getContents().add(content);

			}
		}
		// Sub-playlists are appended after all plain contents, so in the list every item comes
		// before any nested playlist.
		items = raw.optJSONArray("playlists");
		if (items != null) {
			for (int x = 0; x < items.length(); x++) {
				ret.getContents().add(extractFromJson(items.getJSONObject(x)));
			}
		}
		return ret;

	}

}
