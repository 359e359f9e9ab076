/*
 * Tests ProductActivity opened through Screens with a JSON "product" extra: the texts it shows,
 * the barcode it stores in Catalog, the catalog image and a History entry on each opening, and the
 * copy, share, search, login and open-on-site actions. Started activities are read from
 * Robolectric's shadow instead of running, and Screens.web builds the WebActivity of an intent to
 * read its title and loaded URL.
 */
package gr.gartevio.martfinder;

import static gr.gartevio.martfinder.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductActivityTest {
	/**
	 * The Robolectric application, whose files dir and preferences are the ones the activity reads
	 * and writes.
	 */
	final Context app = RuntimeEnvironment.getApplication();

	@Test public void showsProductAndSurvivesBrokenExtra() {
		List<String> t = texts(open("{title:'T',code:'C1',ean:'52',attrs:{b:'2',a:''},categories:['A','B','C']}"));
		assertEquals("Κωδικός C1   (πάτα για αντιγραφή)", t.get(2));
		int b = t.indexOf("b:  2");
		assertEquals(List.of("b:  2", "a:  —", "Κατηγορία:  A › B › C", "Barcode συσκευασίας:  52"), t.subList(b, b + 4));
		// An unparsable extra must still open the screen, as an unknown product.
		assertTrue(texts(open("not json")).contains("Άγνωστο προϊόν"));
	}

	@Test public void learnsBarcodeForSku() throws Exception {
		open("{sku:'A1',ean:'5201234567890'}");
		JSONArray stored = new JSONArray(Files.readString(new File(app.getFilesDir(), "catalog.json").toPath()));
		// Catalog.learn writes the file on each call, so it can be read right after open().
		assertEquals("{\"sku\":\"A1\",\"ean\":\"5201234567890\"}", stored.get(0).toString());
	}

	@Test public void catalogImageIsShownAndEachOpeningRecorded() throws Exception {
		// A file: URI lets Net.image read a local PNG through URL.openStream without network.
		String img = new File("src/main/res/drawable/themart_logo.png").toURI().toString();
		// Written before the first open(), as Catalog.get reads the file only when it builds a new
		// instance.
		Files.writeString(new File(app.getFilesDir(), "catalog.json").toPath(), "[{sku:'A1',image:'" + img + "'}]");
		open("{title:'old'}");
		ImageView v = (ImageView) all(open("{title:'T',sku:'A1'}")).stream().filter(x -> x instanceof ImageView).findFirst().get();
		// The download runs on Net.IO and posts to the main looper, so await idles the looper
		// until the bitmap is set.
		await(() -> v.getDrawable() != null);
		JSONArray h = new JSONArray(app.getSharedPreferences("history", 0).getString("items", ""));
		assertEquals(2, h.length());
		assertEquals("old", h.getJSONObject(1).getString("title"));
		// Newest entry first; its image is the catalog's, since this product JSON has none.
		assertEquals(img, h.getJSONObject(0).getString("image"));
	}

	@Test public void copiesCode() {
		tap(open("{code:'C1'}"), "Κωδικός");
		assertEquals("C1", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText());
		assertEquals("Αντιγράφηκε: C1", ShadowToast.getTextOfLatestToast());
	}

	@Test public void sharesTitleCodeAndUrl() {
		ProductActivity a = open("{title:'T',code:'C1',url:'u'}");
		tap(a, "Κοινοποίηση");
		// The started intent wraps the send intent in EXTRA_INTENT, as a chooser does.
		Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("T\nΚωδικός: C1\nu", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test public void searchesGoogleOrToastsWithoutBrowser() {
		ProductActivity a = open("{title:'T',brand:'B'}");
		tap(a, "Αναζήτηση στο Google");
		// Title and brand are joined by a space, encoded as %20.
		assertEquals("https://www.google.com/search?q=T%20B&udm=50", shadowOf(a).getNextStartedActivity().getDataString());
		// From here Robolectric checks that a started activity resolves; with no browser installed
		// startActivity throws and the screen must toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(a, "Αναζήτηση στο Google");
		assertEquals("Δεν βρέθηκε browser", ShadowToast.getTextOfLatestToast());
	}

	@Test public void loginOpensLoginPageOnlyWhenLoggedOut() {
		ProductActivity a = open("{}");
		tap(a, "Σύνδεση");
		assertEquals("[Σύνδεση] https://www.themart.gr/customer/account/login/", web(shadowOf(a).getNextStartedActivity()));
		assertFalse(texts(open("{loggedIn:true}")).contains("Σύνδεση για να δεις τιμή"));
	}

	@Test public void opensProductOrHomePageOnSite() {
		ProductActivity a = open("{title:'T',url:'https://www.themart.gr/p'}");
		tap(a, "Άνοιγμα");
		assertEquals("[T] https://www.themart.gr/p", web(shadowOf(a).getNextStartedActivity()));
		a = open("{title:'T'}");
		tap(a, "Άνοιγμα");
		// Without a url the site's home page opens.
		assertEquals("[T] https://www.themart.gr/", web(shadowOf(a).getNextStartedActivity()));
	}
}
