/*
 * Runs the app's network work. image() downloads on the shared cached pool IO and hands the bitmap
 * back through ui(), which posts to the main looper. ai() starts no thread and blocks for the
 * whole request, so it belongs on a background thread such as IO.
 */
package gr.gartevio.martfinder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/** Background work. The AI endpoint is the system property martfinder.ai.url, its key martfinder.ai.key. */
public final class Net {
	public static final ExecutorService IO = Executors.newCachedThreadPool();

	private Net() {}

	/**
	 * A new Handler each call; the Runnable is queued on the main thread and never runs inline,
	 * even when called from there.
	 */
	public static void ui(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }

	/** Downloads the image on IO and shows it; a failed download leaves the view empty. */
	public static void image(ImageView v, String url) {
		// An empty url, as a catalog entry without an image gives, starts no download.
		if (url.isEmpty()) return;
		IO.execute(() -> {
			try (InputStream in = new URL(url).openStream()) {
				Bitmap b = BitmapFactory.decodeStream(in);
				// decodeStream gives null for data that is not an image, and setImageBitmap(null)
				// then clears the view.
				ui(() -> v.setImageBitmap(b));
			} catch (Exception e) { /* no photo */ }
		});
	}

	/** Asks the AI for a summary (empty question) or an answer; returns its text or a short error. */
	public static String ai(String title, String context, String url, String question) {
		try {
			// AiStub takes the page text between "Κείμενο:\n" and the last newline and the request
			// from the last line, so the tests depend on this layout.
			String user = "Τίτλος: " + title + "\nURL: " + url + "\nΚείμενο:\n" + context + "\n"
					+ (question.isEmpty() ? "Σύνοψη" : "Ερώτηση: " + question);
			JSONObject req = new JSONObject().put("model", "gpt-4o-mini").put("messages", new JSONArray()
					.put(new JSONObject().put("role", "system").put("content", "Απάντησε σύντομα, στα ελληνικά."))
					.put(new JSONObject().put("role", "user").put("content", user)));
			// AiTest points the property at a local server; otherwise the public chat-completions
			// URL is used.
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("martfinder.ai.url",
					"https://api.openai.com/v1/chat/completions")).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(60000);
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			String key = System.getProperty("martfinder.ai.key");
			if (key != null) c.setRequestProperty("Authorization", "Bearer " + key);
			try (OutputStream o = c.getOutputStream()) { o.write(req.toString().getBytes(StandardCharsets.UTF_8)); }
			// getInputStream throws on HTTP error statuses, which the catch turns into the error
			// text; only the first choice's content is read.
			try (InputStream in = c.getInputStream()) {
				return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8))
						.getJSONArray("choices").getJSONObject(0).getJSONObject("message").getString("content");
			}
		} catch (Exception e) {
			// Names only the exception class, e.g. ConnectException when nothing listens, as
			// AiTest checks.
			return "Το AI δεν απάντησε (" + e.getClass().getSimpleName() + ").";
		}
	}
}
