/*
 * Loads the Facebook page for the id passed as "interest_id" into a JavaScript-enabled WebView.
 * The progress indicator is switched on at attach and off when the page finishes loading.
 */
package com.velrera.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velrera.startup.R;
import com.velrera.util.FBFragment;
import com.velrera.util.RLog;

public class InterestWebView extends FBFragment{

	private String profId;
	
	private Communicator communicator;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.interest_web_view, container, false);
		
		WebView myWeb = (WebView) view.findViewById(R.id.webView1);
		// The caller must set this argument key. The id is appended to the page URL as given.
		profId=getArguments().getString("interest_id");
		myWeb.getSettings().setJavaScriptEnabled(true);
		myWeb.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// onAttach runs before onCreateView, so communicator is already set when this
				// callback fires.
				communicator.toggleCircularIndicator(false);
			}
		});
		myWeb.loadUrl("http://www.facebook.com/"+profId);
		RLog.e("page url", "page url"+"http://www.facebook.com/"+profId);
		
		
		
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		communicator=(Communicator) activity;
		
		communicator.setTitle(R.string.interest);
		communicator.toggleEditBtn(false);
		communicator.toggleCircularIndicator(true);
	}
}
