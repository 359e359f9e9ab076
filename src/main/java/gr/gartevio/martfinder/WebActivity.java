package gr.gartevio.martfinder;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/** Shows the "url" extra in a WebView under a top bar with the "title" extra. */
public class WebActivity extends Activity {

	@Override protected void onCreate(Bundle b) {
		super.onCreate(b);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.addView(Ui.topBar(this, getIntent().getStringExtra("title"), null));
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient()); // links stay inside the app
		root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		web.loadUrl(getIntent().getStringExtra("url"));
		Ui.insets(root);
		setContentView(root);
	}
}
