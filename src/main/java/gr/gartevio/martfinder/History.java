/*
 * Prepends each opened product, as a JSON object of title, url, image and code, to the "items"
 * array in the private "history" preferences, so index 0 is always the newest.
 */
package gr.gartevio.martfinder;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Products opened, newest first, kept as a JSON array in the "history" preferences. */
public final class History {
	private final SharedPreferences prefs;

	public History(Context c) { prefs = c.getSharedPreferences("history", Context.MODE_PRIVATE); }

	public void add(String title, String url, String image, String code) {
		try {
			JSONArray old = new JSONArray(prefs.getString("items", "[]"));
			JSONArray all = new JSONArray().put(new JSONObject().put("title", title).put("url", url)
					.put("image", image).put("code", code));
			// Old entries are copied after the new one to keep newest-first order; a missing key
			// starts from "[]".
			for (int i = 0; i < old.length(); i++) all.put(old.get(i));
			prefs.edit().putString("items", all.toString()).apply();
		} catch (JSONException e) { throw new IllegalStateException(e); }
	}
}
