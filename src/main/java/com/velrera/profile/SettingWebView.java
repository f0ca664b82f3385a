package com.velrera.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrera.startup.R;
import com.velrera.util.BaseFragment;

/**
 * Shows the help, policy or terms page that Settings opens.
 */
public class SettingWebView extends BaseFragment {

	private final String url;

	public SettingWebView(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_web_view, container, false);
		WebView webView = (WebView) view.findViewById(R.id.setting_web_view);
		// Links open inside this view rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
		return view;
	}
}
