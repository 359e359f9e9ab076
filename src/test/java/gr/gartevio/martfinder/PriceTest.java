/*
 * Checks the price lines ProductActivity shows just above the "Χαρακτηριστικά" heading, and Ui's
 * price parsing and formatting. At 24% VAT, 12,40 gross gives 10,00 net and 10 net gives 12,40
 * gross; the discount line takes 10% and 12% off 12,40, giving 11,16 and 10,91.
 */
package gr.gartevio.martfinder;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PriceTest {
	static List<String> prices(String json) {
		List<String> t = Screens.texts(Screens.open(json));
		int i = t.indexOf("Χαρακτηριστικά");
		// The three texts right before the heading; without the heading indexOf gives -1 and
		// subList throws.
		return t.subList(i - 3, i);
	}

	@Test public void computesTheMissingPriceWithVat() {
		assertEquals(List.of("10,00 € χωρίς ΦΠΑ (υπολογισμένο)", "12,40 € με ΦΠΑ 24%"),
				prices("{loggedIn:true,priceGross:'12,40 €'}").subList(0, 2));
		assertEquals(List.of("10,00 € χωρίς ΦΠΑ", "12,40 € με ΦΠΑ 24% (υπολογισμένο)",
				"Με έκπτωση 10%: 11,16 € · 12%: 10,91 € (με ΦΠΑ)"), prices("{loggedIn:true,priceNet:'10'}"));
		// Net and gross are swapped in the input, yet the lines must show 10,00 net and 12,40
		// gross.
		assertEquals(List.of("10,00 € χωρίς ΦΠΑ", "12,40 € με ΦΠΑ 24%"),
				prices("{loggedIn:true,priceNet:'12,40',priceGross:'10'}").subList(0, 2));
	}

	@Test public void usesConfiguredVat() {
		// commit() writes at once, before the activity reads the setting; 10 net at 13% gives
		// 11,30.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("vat", "0.13").commit();
		assertEquals("11,30 € με ΦΠΑ 13% (υπολογισμένο)", prices("{loggedIn:true,priceNet:'10'}").get(1));
	}

	@Test public void sitePriceOrUnknown() {
		List<String> t = prices("{gaPrice:'10.00'}");
		assertEquals("Τιμή site: 10,00 €", t.get(0));
		assertTrue(t.get(1).endsWith(": 12,40 € με ΦΠΑ 24% (υπολογισμένο)"));
		assertTrue(prices("{}").contains("Συνδέσου για να δεις τιμή"));
		assertTrue(prices("{loggedIn:true}").contains("Η τιμή δεν βρέθηκε στη σελίδα — δες την στο site."));
	}

	@Test public void readsSitePrices() {
		assertEquals(1234.56, Ui.money("1.234,56"), 0);
		assertNull(Ui.money("κατόπιν παραγγελίας"));
		assertEquals("1.234,50", Ui.euro(1234.5));
	}
}
