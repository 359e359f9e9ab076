/*
 * Shows one product that arrives as a JSON string extra. On create it reads the fields, records
 * the barcode and a history entry, then builds the whole screen in code: a scrolling body plus a
 * question row fixed below it. priceView fills in a missing net or gross price from the configured
 * VAT rate. The summary button and the question row both go through askAi, which runs one request
 * at a time on a background executor and posts the answer back to the UI thread, with the
 * aiRunning flag as the guard.
 */
package gr.gartevio.martfinder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Product detail: photo, price (both prices computed with VAT when only one is known), the
 * attribute table, action buttons (open on site, share, Google AI search), and an AI summary
 * over the product page text with a box to ask questions about it.
 */
public class ProductActivity extends Activity {

	/**
	 * Parsed product extra. Any parse failure leaves an empty object, so every later optString
	 * falls back to an empty string and the screen still builds.
	 */
	private JSONObject product;
	private String title, url, sku, code, image, pageText;
	private ScrollView scroll;
	private TextView aiOut;
	private ProgressBar aiBusy;
	/**
	 * True while an AI request is in flight. It is set and cleared only on the UI thread, so askAi
	 * refuses a second request until the first answer arrives.
	 */
	private boolean aiRunning;

	@Override protected void onCreate(Bundle b) {
		super.onCreate(b);
		try {
			product = new JSONObject(getIntent().getStringExtra("product"));
		} catch (Exception e) { product = new JSONObject(); }
		title = product.optString("title");
		url = product.optString("url");
		sku = product.optString("sku");
		code = product.optString("code");
		image = product.optString("image");
		pageText = product.optString("pageText");
		String ean = product.optString("ean");
		if (!ean.isEmpty()) Catalog.get(this).learn(ean, sku); // remember the barcode for this SKU
		// The product page may not carry an image; the catalog entry for the SKU may, so fall back to it.
		if (image.isEmpty()) {
			Catalog.Entry ent = Catalog.get(this).bySku(sku);
			if (ent != null) image = ent.image;
		}
		// History is written before the layout is built, so every opening of a product is
		// recorded, using the fallback image if one was found.
		new History(this).add(title, url, image, code);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.addView(Ui.topBar(this, title.isEmpty() ? "Προϊόν" : title, null));

		scroll = new ScrollView(this);
		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		int pad = dp(16);
		body.setPadding(pad, dp(12), pad, dp(24));
		scroll.addView(body);
		// Height 0 with weight 1 lets the scroll view take all the space left after the top bar
		// and the question row, which keeps the row pinned at the bottom.
		root.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

		ImageView imgView = new ImageView(this);
		imgView.setAdjustViewBounds(true);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgView.setBackgroundColor(Color.parseColor("#F8FAFC"));
		imgView.setContentDescription(title);
		body.addView(imgView, new LinearLayout.LayoutParams(MATCH_PARENT, dp(220)));
		Net.image(imgView, image);

		TextView ttl = Ui.label(this, title.isEmpty() ? "Άγνωστο προϊόν" : title, 20, true, Ui.INK);
		ttl.setPadding(0, dp(12), 0, 0);
		ttl.setTextIsSelectable(true);
		body.addView(ttl);

		if (!code.isEmpty()) {
			TextView co = Ui.label(this, "Κωδικός " + code + "   (πάτα για αντιγραφή)", 14, false, Ui.MUTED);
			co.setOnClickListener(v -> copy("Κωδικός", code));
			body.addView(co);
		}

		body.addView(priceView());

		// A missing loggedIn flag reads as false, so the login button shows unless the data says
		// otherwise.
		if (!product.optBoolean("loggedIn")) {
			Button login = Ui.outline(this, "Σύνδεση για να δεις τιμή");
			login.setOnClickListener(v -> web("https://www.themart.gr/customer/account/login/", "Σύνδεση"));
			body.addView(login, Ui.topMargin(this, 4));
		}

		body.addView(section("Χαρακτηριστικά"));
		JSONObject attrs = product.optJSONObject("attrs");
		if (attrs != null) {
			// Rows follow the key order the JSON object yields. An empty value is shown as a dash
			// by kv.
			Iterator<String> it = attrs.keys();
			while (it.hasNext()) {
				String k = it.next();
				body.addView(kv(k, attrs.optString(k)));
			}
		}
		// Category breadcrumb, joined with "›".
		JSONArray catCrumb = product.optJSONArray("categories");
		if (catCrumb != null && catCrumb.length() > 0) {
			StringBuilder cats = new StringBuilder();
			// The separator is skipped before the first item, so ["A", "B", "C"] becomes "A › B ›
			// C".
			for (int i = 0; i < catCrumb.length(); i++) cats.append(i == 0 ? "" : " › ").append(catCrumb.optString(i));
			body.addView(kv("Κατηγορία", cats.toString()));
		}
		if (!ean.isEmpty()) body.addView(kv("Barcode συσκευασίας", ean));

		body.addView(section("Ενέργειες"));
		body.addView(action("Άνοιγμα στο themart.gr", () -> web(url.isEmpty() ? "https://www.themart.gr/" : url, title)));
		body.addView(action("Κοινοποίηση", this::share));
		body.addView(action("Αναζήτηση στο Google (AI)", this::googleAi));

		body.addView(section("AI"));
		Button ask = Ui.primary(this, "✨  Σύνοψη AI");
		ask.setOnClickListener(v -> askAi(""));
		body.addView(ask, Ui.topMargin(this, 4));
		aiBusy = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
		aiBusy.setIndeterminate(true);
		aiBusy.setVisibility(View.GONE);
		body.addView(aiBusy, Ui.topMargin(this, 8));
		aiOut = Ui.label(this, "", 15, false, Ui.BODY);
		aiOut.setTextIsSelectable(true);
		aiOut.setLineSpacing(0, 1.15f);
		aiOut.setPadding(dp(12), dp(10), dp(12), dp(10));
		aiOut.setBackground(Ui.round(this, Ui.SOFT, 12));
		aiOut.setVisibility(View.GONE);
		body.addView(aiOut, Ui.topMargin(this, 8));

		// Question box for asking the AI about this product.
		LinearLayout askRow = new LinearLayout(this);
		askRow.setPadding(dp(10), dp(8), dp(10), dp(8));
		askRow.setBackgroundColor(Ui.SOFT);
		askRow.setGravity(Gravity.CENTER_VERTICAL);
		EditText q = new EditText(this);
		q.setHint("Ρώτα το AI για το προϊόν…");
		q.setSingleLine(true); q.setInputType(InputType.TYPE_CLASS_TEXT); q.setImeOptions(EditorInfo.IME_ACTION_SEND);
		q.setTextColor(Ui.INK);
		q.setBackground(Ui.stroke(this, Ui.LINE));
		q.setPadding(dp(14), dp(10), dp(14), dp(10));
		// Blank or whitespace-only input only shows a toast. Otherwise the field is cleared right
		// after askAi, even when askAi refuses because a request is still running.
		Runnable send = () -> { String s = q.getText().toString().trim(); if (s.isEmpty()) Toast.makeText(this, "Γράψε ερώτηση", Toast.LENGTH_SHORT).show(); else { askAi(s); q.setText(""); } };
		q.setOnEditorActionListener((v, act, ev) -> { if (act == EditorInfo.IME_ACTION_SEND) { send.run(); return true; } return false; });
		askRow.addView(q, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
		Button go = Ui.primary(this, "AI");
		go.setOnClickListener(v -> send.run());
		LinearLayout.LayoutParams gp = new LinearLayout.LayoutParams(dp(64), WRAP_CONTENT);
		gp.leftMargin = dp(8);
		askRow.addView(go, gp);
		// The row is added to root, not body, so it stays visible outside the scroll view.
		root.addView(askRow, new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

		Ui.insets(root);
		setContentView(root);
	}

	private View priceView() {
		LinearLayout box = new LinearLayout(this);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setPadding(0, dp(10), 0, dp(6));
		// A null from Ui.money is what marks a price as unknown in the branches below.
		Double net = Ui.money(product.optString("priceNet"));
		Double gross = Ui.money(product.optString("priceGross"));
		double vat = MainActivity.vat(this);
		// vat is a fraction, so a rate of 0.24 is shown as 24.
		int vatPct = (int) Math.round(vat * 100);

		// Only the site price from the page data is known (no net/gross price, e.g. logged out).
		Double gaPrice = Ui.money(product.optString("gaPrice"));
		// Reached only when neither net nor gross is known. The gross shown assumes the site price
		// is net: 10.00 at 0.24 VAT gives 12.40.
		if (net == null && gross == null && gaPrice != null) {
			box.addView(Ui.label(this, "Τιμή site: " + Ui.euro(gaPrice) + " €", 18, true, Ui.BLUE));
			TextView g = Ui.label(this, String.format(Ui.EL,
					"Χωρίς σύνδεση, από τα δεδομένα της σελίδας\u00b7 πιθανότατα χωρίς ΦΠΑ.\n"
					+ "Αν είναι καθαρή: %s € με ΦΠΑ %d%% (υπολογισμένο)", Ui.euro(gaPrice * (1 + vat)), vatPct), 13, false, Ui.MUTED);
			g.setPadding(0, dp(4), 0, 0);
			box.addView(g);
			return box;
		}
		if (net == null && gross == null) {
			box.addView(Ui.label(this, product.optBoolean("loggedIn")
					? "Η τιμή δεν βρέθηκε στη σελίδα — δες την στο site."
					: "Συνδέσου για να δεις τιμή", 16, true, Ui.BLUE));
			return box;
		}
		// Prefer whichever field is present; compute the other from the configured VAT.
		if (net != null && gross != null && net > gross) { Double t = net; net = gross; gross = t; }
		// At most one of these can be true here, because the branch above returned when both were
		// null.
		boolean netCalc = (net == null), grossCalc = (gross == null);
		// Example with vat 0.24: a gross of 12.40 gives a net of 10.00, and a net of 10.00 alone
		// gives a gross of 12.40.
		if (netCalc) net = gross / (1 + vat);
		if (grossCalc) gross = net * (1 + vat);

		box.addView(Ui.label(this, Ui.euro(net) + " € χωρίς ΦΠΑ" + (netCalc ? " (υπολογισμένο)" : ""), 18, true, Ui.BLUE));
		box.addView(Ui.label(this, Ui.euro(gross) + " € με ΦΠΑ " + vatPct + "%" + (grossCalc ? " (υπολογισμένο)" : ""), 16, true, Ui.INK));
		TextView n = Ui.label(this, String.format(Ui.EL,
				"Με έκπτωση 10%%: %s € \u00b7 12%%: %s € (με ΦΠΑ)",
				Ui.euro(net * 0.90 * (1 + vat)), Ui.euro(net * 0.88 * (1 + vat))), 13, false, Ui.MUTED);
		n.setPadding(0, dp(4), 0, 0);
		box.addView(n);
		return box;
	}

	/** themart.gr page text → AI summary / answer, shown in-app. Questions are chat-style. */
	private void askAi(String question) {
		// A second tap while busy is refused with a toast rather than queued.
		if (aiRunning) { Toast.makeText(this, "Περίμενε την προηγούμενη απάντηση…", Toast.LENGTH_SHORT).show(); return; }
		aiRunning = true;
		aiBusy.setVisibility(View.VISIBLE);
		aiOut.setVisibility(View.VISIBLE);
		aiOut.setText(question.isEmpty() ? "Ετοιμάζω σύνοψη…" : "❓ " + question + "\n\nΣκέφτομαι…");
		// Without page text, the AI gets a short context of title, brand, code and SKU joined by
		// spaces. Missing fields just leave extra spaces.
		final String context = !pageText.isEmpty() ? pageText
				: (title + " " + product.optString("brand") + " " + code + " " + sku);
		// Net.ai runs on the IO executor, and its result is handed back through Net.ui before any
		// view is touched.
		Net.IO.execute(() -> {
			String out = Net.ai(title, context, url, question);
			Net.ui(() -> {
				// The flag is cleared before the finishing check so it never stays set. The views
				// of a closing activity are left alone.
				aiRunning = false;
				if (isFinishing() || isDestroyed()) return;
				aiBusy.setVisibility(View.GONE);
				aiOut.setText(question.isEmpty() ? out : "❓ " + question + "\n\n" + out);
				// Posting defers the scroll until the new text has been laid out, so getBottom
				// reflects the answer's height.
				scroll.post(() -> scroll.smoothScrollTo(0, aiOut.getBottom()));
			});
		});
	}

	/** Opens a Google search for the product (udm=50) in the browser. */
	private void googleAi() {
		// The query is title and brand, trimmed. When both are empty it falls back to a fixed
		// query.
		String q = (title + " " + product.optString("brand")).trim();
		if (q.isEmpty()) q = "themart.gr";
		String google = "https://www.google.com/search?q=" + Uri.encode(q) + "&udm=50";
		// The catch covers the case where no app can handle the view intent.
		try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(google))); }
		catch (Exception e) { Toast.makeText(this, "Δεν βρέθηκε browser", Toast.LENGTH_SHORT).show(); }
	}

	private void share() {
		Intent s = new Intent(Intent.ACTION_SEND);
		s.setType("text/plain");
		s.putExtra(Intent.EXTRA_SUBJECT, title);
		// The text always ends with the url line, even when url is empty. The code line appears
		// only when a code exists.
		s.putExtra(Intent.EXTRA_TEXT, title + (code.isEmpty() ? "" : "\nΚωδικός: " + code) + "\n" + url);
		startActivity(Intent.createChooser(s, "Κοινοποίηση"));
	}

	private void copy(String label, String text) {
		((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(label, text));
		Toast.makeText(this, "Αντιγράφηκε: " + text, Toast.LENGTH_SHORT).show();
	}

	private void web(String target, String name) {
		// The target and display name travel as the url and title extras.
		Intent i = new Intent(this, WebActivity.class);
		i.putExtra("url", target);
		i.putExtra("title", name);
		startActivity(i);
	}

	private Button action(String label, Runnable r) {
		Button b = Ui.outline(this, label);
		b.setOnClickListener(v -> r.run());
		// Layout params are set on the button itself, so callers can add it with a plain addView.
		b.setLayoutParams(Ui.topMargin(this, 8));
		return b;
	}

	private TextView section(String t) {
		TextView v = Ui.label(this, t, 16, true, Ui.INK);
		v.setPadding(0, dp(18), 0, dp(6));
		return v;
	}

	private TextView kv(String k, String v) {
		// Null or empty values render as a dash so each row keeps its label visible.
		TextView r = Ui.label(this, k + ":  " + (v == null || v.isEmpty() ? "—" : v), 14, false, Ui.BODY);
		r.setPadding(0, dp(3), 0, dp(3));
		return r;
	}

	private int dp(int v) { return Ui.dp(this, v); }
}
