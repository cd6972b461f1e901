/*
 * Shows the SysConfig.Discover page in a WebView with JavaScript enabled and keeps every link
 * inside that view. Page script can call a bridge named "jump" to open WebViewActivity with a URL
 * and title. onPageStarted records the current page URL, and the bridge checks it so that only
 * pages on the Discover host can trigger a jump.
 */
package com.fenleza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norvinia.R;

import constant.SysConfig;

@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
public class MainDiscoverActivity extends Activity {

	private Context mContext;
	private View mView;
	private WebView myWebView;
	// Written on the UI thread in onPageStarted and read by the bridge method, which WebView calls
	// on its own JavaScript thread.
	private volatile String mPageUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_discover);
		mContext = MainDiscoverActivity.this;
		myWebView = (WebView)findViewById(R.id.main_discover_webview);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.getSettings().setAllowFileAccess(true);
		myWebView.setWebChromeClient(new WebChromeClient());
		myWebView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		myWebView.addJavascriptInterface(new JsInterface(), "jump");
		myWebView.loadUrl(SysConfig.Discover);
	}

	private void showExitDialog() {
		AlertDialog.Builder build = new AlertDialog.Builder(mContext);
		build.setMessage("确定退出？");
		build.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton("取消", null).show();
	}
	
	@Override
	public void onBackPressed() {
		showExitDialog();
	}
	
	// Compares hosts case-insensitively. If the Discover URL has no host, only the schemes are
	// compared, and a null page URL is always rejected.
	private boolean isDiscoverPage(String url) {
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(SysConfig.Discover);
		String host = base.getHost();
		return host != null ? host.equalsIgnoreCase(page.getHost())
				: TextUtils.equals(base.getScheme(), page.getScheme());
	}
	
	final class JsInterface {  
        @JavascriptInterface
        public void Jump(String url,String title) {  
        	if (!isDiscoverPage(mPageUrl)) {
        		return;
        	}
        	Intent i = new Intent(mContext,WebViewActivity.class);
        	i.putExtra("Url", url);
        	i.putExtra("Title", title);
        	startActivity(i);
        }  
    }
}
