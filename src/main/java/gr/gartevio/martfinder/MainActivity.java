package gr.gartevio.martfinder;

import android.app.Activity;
import android.content.Context;

/** The main screen is out of scope; only its VAT setting is here. */
public class MainActivity extends Activity {

	/** The VAT rate as a fraction, 0.24 unless set. */
	public static double vat(Context c) {
		return Double.parseDouble(c.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("vat", "0.24"));
	}
}
