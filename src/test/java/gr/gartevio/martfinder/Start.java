/*
 * Runs the product screen from the command line under Robolectric: reads the JSON file named by
 * -Dproduct, taps each |-separated entry of -Dtap, waits for background work, then prints the
 * shown texts, the latest toast and every activity started.
 */
package gr.gartevio.martfinder;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start (run by name): opens -Dproduct, taps each of -Dtap (split at |), prints what shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test public void run() throws Exception {
		ProductActivity a = Screens.open(Files.readString(Path.of(System.getProperty("product"))));
		// Empty pieces, such as the single "" an unset -Dtap splits into, are skipped.
		for (String t : System.getProperty("tap", "").split("\\|")) if (!t.isEmpty()) Screens.tap(a, t);
		Screens.settle(a);
		Screens.texts(a).forEach(System.out::println);
		if (ShadowToast.getTextOfLatestToast() != null) System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity removes each intent it returns, so the loop ends once all are
		// printed.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			// An intent with a component is the app's WebActivity; the others print their action
			// with the shared text or data URL.
			if (i.getComponent() != null) System.out.println("[WebActivity] " + Screens.web(i));
			else {
				Intent in = i.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("[" + i.getAction() + "] " + (in != null ? in.getStringExtra(Intent.EXTRA_TEXT) : i.getDataString()));
			}
		}
	}
}
