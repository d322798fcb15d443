/*
 * Shows the web page whose address arrives in the "URL" intent extra, with JavaScript turned on.
 * onCreate sets the layout, then initView finds and configures the WebView, then initData loads
 * the page.
 */
package com.gardetor.android.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gardetor.android.activities.base.BaseActivity;
import com.mitatec.android.activities.R;

/**
 * 在WebView中打开intent extra "URL"给出的网页
 */
public class WebViewAct extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// initView must run before initData, because initData loads the page into the webView
		// field that initView assigns.
		initView();
		initData();
	}

	@Override
	protected void initView() {
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initData() {
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
