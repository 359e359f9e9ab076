/*
 * Tests ProductActivity's AI summary and questions against AiStub, run as a separate java process
 * on a free local port that martfinder.ai.url points Net.ai at. AiStub answers from the PRODUCT
 * text: a summary gives its first three sentences; a question gives the sentences sharing most
 * words longer than two letters.
 */
package gr.gartevio.martfinder;

import static gr.gartevio.martfinder.Screens.*;
import static org.junit.Assert.*;

import android.widget.EditText;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs against the AI stand-in, started here from stubs/. */
@RunWith(RobolectricTestRunner.class)
public class AiTest {
	static Process stub;
	/**
	 * Four sentences, so the three-sentence summary leaves out the colour one.
	 */
	static final String PRODUCT = "{title:'T',pageText:'Ισχύς 800 W. Βάρος 2 κιλά. Εγγύηση 2 χρόνια. Χρώμα μπλε.'}";

	/**
	 * Binding port 0 yields a free port, released again when the socket closes.
	 */
	static int freePort() throws Exception { try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); } }

	@BeforeClass public static void startStub() throws Exception {
		int port = freePort();
		stub = new ProcessBuilder("java", "stubs/AiStub.java", "" + port).redirectErrorStream(true).start();
		// Blocks until the server prints its line, which it does only after start(), so no request
		// comes before it listens.
		new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine(); // it says when it listens
		System.setProperty("martfinder.ai.url", "http://localhost:" + port + "/");
	}

	@AfterClass public static void stopStub() { stub.destroy(); }

	@Test public void summarises() throws Exception {
		ProductActivity a = open(PRODUCT);
		tap(a, "✨");
		settle(a);
		assertTrue(texts(a).contains("Ισχύς 800 W. Βάρος 2 κιλά. Εγγύηση 2 χρόνια."));
	}

	@Test public void answersQuestionByButtonAndKeyboard() throws Exception {
		ProductActivity a = open(PRODUCT);
		// No clickable text starts so, so Screens.tap types it into the field and sends it with
		// the keyboard action.
		tap(a, "Πόση εγγύηση έχει;");
		settle(a);
		// Only "Εγγύηση 2 χρόνια." shares a word (εγγύηση) with the question; πόση and έχει occur
		// in no sentence.
		assertTrue(texts(a).contains("❓ Πόση εγγύηση έχει;\n\nΕγγύηση 2 χρόνια."));
		// Typed directly, then sent with the button whose text starts with "AI"; "Τι" is too short
		// to count, so χρώμα alone picks the colour sentence.
		all(a).forEach(v -> { if (v instanceof EditText q) q.setText("Τι χρώμα;"); });
		tap(a, "AI");
		settle(a);
		assertTrue(texts(a).contains("❓ Τι χρώμα;\n\nΧρώμα μπλε."));
	}

	@Test public void refusesBlankAndBusy() throws Exception {
		ProductActivity a = open(PRODUCT);
		tap(a, "  ");
		assertEquals("Γράψε ερώτηση", ShadowToast.getTextOfLatestToast());
		tap(a, "✨");
		// The second tap comes before settle, while the first answer is still pending.
		tap(a, "✨");
		assertEquals("Περίμενε την προηγούμενη απάντηση…", ShadowToast.getTextOfLatestToast());
		settle(a);
	}

	@Test public void showsErrorWhenServiceIsDown() throws Exception {
		String url = System.getProperty("martfinder.ai.url");
		// Nothing listens on a freshly freed port, so the connection fails; the finally restores
		// the URL for the other tests.
		System.setProperty("martfinder.ai.url", "http://localhost:" + freePort() + "/");
		try {
			ProductActivity a = open(PRODUCT);
			tap(a, "✨");
			settle(a);
			assertTrue(texts(a).contains("Το AI δεν απάντησε (ConnectException)."));
		} finally { System.setProperty("martfinder.ai.url", url); }
	}
}
