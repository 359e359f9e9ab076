package gr.gartevio.martfinder;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;

/** The app's catalog: a JSON array of {sku, ean, image} in files/catalog.json. */
public final class Catalog {

	public static final class Entry {
		public String image;
	}

	private static Catalog shared;
	private final Context app;
	private final File file;
	private final JSONArray items;

	private Catalog(Context app) {
		this.app = app;
		file = new File(app.getFilesDir(), "catalog.json");
		JSONArray a;
		try { a = new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)); }
		catch (Exception e) { a = new JSONArray(); } // none stored yet
		items = a;
	}

	/** One catalog for the application, loaded once. */
	public static Catalog get(Context c) {
		if (shared == null || shared.app != c.getApplicationContext()) shared = new Catalog(c.getApplicationContext());
		return shared;
	}

	/** Stores the barcode in the SKU's entry, added when the SKU is new. */
	public void learn(String ean, String sku) {
		try {
			JSONObject o = find(sku);
			if (o == null) items.put(o = new JSONObject().put("sku", sku));
			o.put("ean", ean);
			Files.write(file.toPath(), items.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) { throw new RuntimeException(e); }
	}

	public Entry bySku(String sku) {
		JSONObject o = find(sku);
		if (o == null) return null;
		Entry e = new Entry();
		e.image = o.optString("image");
		return e;
	}

	private JSONObject find(String sku) {
		for (int i = 0; i < items.length(); i++) {
			JSONObject o = items.optJSONObject(i);
			if (o != null && sku.equals(o.optString("sku"))) return o;
		}
		return null;
	}
}
