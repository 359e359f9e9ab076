/*
 * Builds the screens' views in code (a top bar, labels, filled and outlined buttons, rounded
 * backgrounds), sizing everything in dp through dp(). Also reads site prices with money() and
 * writes them back with euro() in Greek style. All members are static; the colours are ARGB
 * constants shared by the screens.
 */
package gr.gartevio.martfinder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/** The screens' building blocks, built in code, and the price format of the site. */
public final class Ui {
	public static final int INK = 0xFF0F172A, BODY = 0xFF334155, MUTED = 0xFF64748B,
			SOFT = 0xFFF1F5F9, LINE = 0xFFCBD5E1, BLUE = 0xFF1D4ED8;
	/**
	 * Greek locale, so euro() uses a comma for decimals and a dot for thousands.
	 */
	public static final Locale EL = new Locale("el", "GR");

	private Ui() {}

	/** The title in a bar at the top, with an optional view at its end. */
	public static View topBar(Activity a, String title, View end) {
		LinearLayout bar = new LinearLayout(a);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(SOFT);
		bar.setPadding(dp(a, 16), dp(a, 12), dp(a, 16), dp(a, 12));
		// Width 0 with weight 1 gives the title all space left after the end view, pushing that
		// view to the right edge.
		bar.addView(label(a, title, 18, true, INK), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		if (end != null) bar.addView(end);
		return bar;
	}

	public static TextView label(Context c, String text, int sp, boolean bold, int color) {
		TextView t = new TextView(c);
		t.setText(text);
		t.setTextSize(sp);
		t.setTextColor(color);
		if (bold) t.setTypeface(Typeface.DEFAULT_BOLD);
		return t;
	}

	public static Button primary(Context c, String text) {
		Button b = button(c, text, Color.WHITE);
		b.setBackground(round(c, BLUE, 10));
		return b;
	}

	public static Button outline(Context c, String text) {
		Button b = button(c, text, INK);
		b.setBackground(stroke(c, LINE));
		return b;
	}

	private static Button button(Context c, String text, int color) {
		Button b = new Button(c);
		b.setText(text);
		b.setAllCaps(false);
		b.setTextColor(color);
		return b;
	}

	public static LinearLayout.LayoutParams topMargin(Context c, int dp) {
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		p.topMargin = dp(c, dp);
		return p;
	}

	public static Drawable round(Context c, int color, int radiusDp) {
		GradientDrawable d = new GradientDrawable();
		d.setColor(color);
		d.setCornerRadius(dp(c, radiusDp));
		return d;
	}

	/** White with a thin border of the colour. */
	public static Drawable stroke(Context c, int color) {
		// The cast holds because round() always builds a GradientDrawable; each call makes a new
		// one, so views never share a stroke.
		GradientDrawable d = (GradientDrawable) round(c, Color.WHITE, 10);
		d.setStroke(dp(c, 1), color);
		return d;
	}

	/** Keeps edge-to-edge content clear of the system bars. */
	public static void insets(View root) {
		// Pads the root by the system-bar insets and consumes them, so children see none; this
		// replaces any padding set before.
		root.setOnApplyWindowInsetsListener((v, in) -> {
			Insets i = in.getInsets(WindowInsets.Type.systemBars());
			v.setPadding(i.left, i.top, i.right, i.bottom);
			return WindowInsets.CONSUMED;
		});
	}

	/** Reads a site price ("12,40 €", "1.234,56", "12.4"); null when there is none. */
	public static Double money(String s) {
		// Keeps only digits, commas and dots: "12,40 €" becomes "12,40".
		String n = s.replaceAll("[^0-9,.]", "");
		// A comma means Greek style, so dots are thousand separators: "1.234,56" becomes
		// "1234.56"; without a comma, "12.4" stays as it is.
		if (n.contains(",")) n = n.replace(".", "").replace(',', '.');
		// Text with no digits leaves "" and valueOf throws, giving null, as for "κατόπιν
		// παραγγελίας".
		try { return Double.valueOf(n); } catch (NumberFormatException e) { return null; }
	}

	/** Greek style, two decimals: 1234.5 gives "1.234,50". */
	public static String euro(double v) { return String.format(EL, "%,.2f", v); }

	/**
	 * dp times screen density, rounded: 16 dp at density 2.75 gives 44 px.
	 */
	public static int dp(Context c, int v) { return Math.round(v * c.getResources().getDisplayMetrics().density); }
}
