package gr.gartevio.martfinder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens ProductActivity as the app does and reads or taps its views, for the tests and the start. */
final class Screens {
	static ProductActivity open(String json) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ProductActivity.class).putExtra("product", json);
		return Robolectric.buildActivity(ProductActivity.class, i).setup().get();
	}

	/** Runs the main looper until background work makes the condition hold. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int n = 0; n < 1000 && !done.getAsBoolean(); n++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** Waits until no progress bar shows. */
	static void settle(Activity a) throws InterruptedException {
		await(() -> all(a).stream().noneMatch(v -> v instanceof ProgressBar && v.isShown()));
	}

	static List<View> all(Activity a) {
		List<View> out = new ArrayList<>();
		walk(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void walk(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), out);
	}

	/** The shown texts, top to bottom; an empty field gives its hint. */
	static List<String> texts(Activity a) {
		List<String> out = new ArrayList<>();
		for (View v : all(a))
			if (v instanceof TextView t && v.isShown()) {
				CharSequence s = t.length() == 0 ? t.getHint() : t.getText();
				if (s != null && s.length() > 0) out.add(s.toString());
			}
		return out;
	}

	/** Clicks the first clickable text that starts so, else sends the text as a question with the keyboard. */
	static void tap(Activity a, String text) {
		for (View v : all(a))
			if (v instanceof TextView t && t.hasOnClickListeners() && t.getText().toString().startsWith(text)) { t.performClick(); return; }
		for (View v : all(a))
			if (v instanceof EditText q) { q.setText(text); q.onEditorAction(EditorInfo.IME_ACTION_SEND); }
	}

	/** Starts the WebActivity of the intent; gives its texts and loaded url. */
	static String web(Intent i) {
		WebActivity w = Robolectric.buildActivity(WebActivity.class, i).setup().get();
		for (View v : all(w)) if (v instanceof WebView web) return texts(w) + " " + shadowOf(web).getLastLoadedUrl();
		return null;
	}
}
