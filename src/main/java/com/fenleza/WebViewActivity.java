/*
 * Shows a web page in its own activity: the header shows the Title extra, the back button finishes
 * the activity, and the WebView loads the Url extra with JavaScript on.
 */
package com.fenleza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norvinia.R;

/**
 * 网页：extras "Url" 和 "Title"（轮播图、发现页的 jump 桥打开）。
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		((TextView) findViewById(R.id.webview_title)).setText(getIntent().getStringExtra("Title"));
		findViewById(R.id.webview_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webview_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Setting a WebChromeClient lets the page's JavaScript alert dialogs appear.
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL in this same view and returning true keeps link clicks inside
				// the activity instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
		});
		String url = getIntent().getStringExtra("Url");
		// Without a Url extra the page stays blank; only the title and back button do anything.
		if (url != null) {
			webView.loadUrl(url);
		}
	}
}
