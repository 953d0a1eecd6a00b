/*
 * Builds a WebView screen with a progress bar and loads either the URL or the HTML text set
 * beforehand. The chrome client feeds the bar its progress value, and the view client shows the
 * bar at page start and hides it at page end. Link clicks are split by scheme between this view
 * and other apps. The background colour comes from getPriBgColor().
 */
package com.jalmenia.appid8083.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalmenia.appid8083.R;

/**
 * Shows a web page: either a URL given with setUrl (e.g. an asset as file:///android_asset/...)
 * or an HTML text given with setData. Set one before the fragment is shown; a URL wins over data.
 */
public class WvFragment extends BaseFragment
{
	private ProgressBar mProgress;
	private WebView mWebView;
	private String url = null;
	private String data = null;

	public void setUrl(String url) {
		this.url = url;
	}

	public void setData(String data) {
		this.data = data;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Destroys the WebView left from an earlier onCreateView of this same fragment before a
		// new one replaces it.
		if(mWebView != null)
			mWebView.destroy();

		// Inflated with no parent, so the container's layout params are not applied to the root of
		// frag_webview.
		View ret = inflater.inflate(R.layout.frag_webview, null);
		mWebView = (WebView)ret.findViewById(R.id.web_webview);
		mProgress = (ProgressBar)ret.findViewById(R.id.web_loading_progress);
		// The range is 0 to 100, the same range onProgressChanged reports.
		mProgress.setMax(100);
		mProgress.setProgress(0);
		// Color.parseColor throws IllegalArgumentException when the colour text is not in a form
		// it accepts, such as #RRGGBB.
		mWebView.setBackgroundColor(Color.parseColor(getPriBgColor()));
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
				mProgress.setProgress(progress);
				super.onProgressChanged(view, progress);
			}
		});
		mWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
				mProgress.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				mProgress.setVisibility(View.GONE);
			}

			/**
			 * Web and file links open in this view; other schemes (mailto:, tel:...) go to the
			 * app that handles them.
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Uri parsedUrl = Uri.parse(url);
				String scheme = parsedUrl.getScheme();
				// Schemes are compared lower-cased and by prefix. So http, https, HTTPS and file
				// stay in this view, while mailto: or tel: go to an intent. A URL with no scheme
				// also stays here.
				if(scheme != null && !scheme.toLowerCase().startsWith("http") && !scheme.toLowerCase().startsWith("file"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(parsedUrl);
					// startActivity throws ActivityNotFoundException when no app handles the
					// scheme.
					view.getContext().startActivity(intent);
					return true;
				}
				// Returning false lets the WebView load the URL itself.
				return false;
			}
		});

		if(url != null)
			mWebView.loadUrl(url);
		else
			mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
		return ret;
	}
}
