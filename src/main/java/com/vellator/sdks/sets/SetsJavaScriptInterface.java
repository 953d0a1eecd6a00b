package com.vellator.sdks.sets;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

public class SetsJavaScriptInterface {
	String TAG = getClass().getName();
	Context mContext;
	WebView webView;
	
	public SetsJavaScriptInterface(Context c) {
		mContext = c;
	}
	public SetsJavaScriptInterface(Context c, WebView webView) {
		mContext = c;
		this.webView=webView;
	}
 

	
    @JavascriptInterface
    public void trackEventClck(String name, String moreInfo) {
    	Sets.trackEventClck(name);
    }

	@JavascriptInterface
 	public void trackEventText(String name, String moreInfo) {
    	// The event name is passed twice, once as the name and once as the second argument.
    	Sets.trackEventText(name, name, moreInfo);
	}

	@JavascriptInterface
	public void trackEventEcom(String name, String moreInfo, String url, String orderId) {
		Sets.trackEventEcom(name, url, orderId, moreInfo);
	}

	@JavascriptInterface
	public void trackEventNavi(String name, int naviLev) {
		// The name is reused as the last argument after the navigation level.
		Sets.trackEventNavi(name, naviLev, name);
	}

	@JavascriptInterface
	public void trackEventMdia(String name, String url) {
		// Fixed values 0 and an empty string fill the extra media arguments.
		Sets.trackEventMdia(name, url, 0, "", name);
	}


	/**
	 * @return the webView
	 */
	public WebView getWebView() {
		return webView;
	}


	/**
	 * @param webView the webView to set
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
	}


}
