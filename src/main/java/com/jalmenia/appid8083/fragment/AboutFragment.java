/*
 * Shows a module's "description" HTML inside an asset template in a WebView, with an optional
 * "image" shown above it. init reads and HTML-unescapes the parameters. onCreateView configures a
 * new WebView and builds the page string once, filling template tokens with the theme colours, the
 * text and an img tag. onStart loads that string on every start. The WebViewClient sends rewritten
 * external links, video links and non-web schemes to other apps, and keeps http, ftp and file
 * pages inside the view.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.jalmenia.appid8083.R;
import com.jalmenia.appid8083.entities.ModuleParam;
import com.jalmenia.appid8083.entities.PaasModule;
import com.jalmenia.appid8083.utils.Utils;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.commons.lang3.StringEscapeUtils;

public class AboutFragment extends BaseFragment
{
	private ProgressBar mProgress;
	private WebView mWebView;	
	/**
	 * story caches the finished page. It is built only while null, so later view recreations reuse
	 * it.
	 */
	private String	aboutText = null, story = null,imgUrl = null;
	
	@Override
	protected void init(PaasModule module) {
		super.init(module);
		try {
			ModuleParam aboutParam = module.getParam("description");
			ModuleParam imageParam = module.getParam("image");
			// The description is unescaped here and later inserted as raw HTML into the template.
			if(aboutParam != null)
				aboutText = StringEscapeUtils.unescapeHtml4(aboutParam.getValue());
			if(imageParam != null)
				imgUrl = this.module.getParam("image").getValue().toString();
		} catch (Exception e) {
			e.printStackTrace();
			// After a failure the text falls back to "" so a page is still built. imgUrl may stay
			// null.
			if(aboutText == null)
				aboutText = "";
		}
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A recreated view releases the previous WebView before inflating a new one.
		if(mWebView != null)
			mWebView.destroy();
		
		View ret = inflater.inflate(R.layout.frag_webview, null);
		mWebView = (WebView)ret.findViewById(R.id.web_webview);
		mProgress = (ProgressBar)ret.findViewById(R.id.web_loading_progress);
		mProgress.setMax(100);
		mProgress.setProgress(0);
		mProgress.setSecondaryProgress(0);
		// The background is transparent until onStart applies the primary background colour.
		mWebView.setBackgroundColor(0x00000000);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDomStorageEnabled(true);	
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

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{

				if(url.toLowerCase().startsWith("myapp"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					String tmp = url
							.replace("myapp:", "http:")
							.replace("myapps:", "https:")
							.replace("myApp:", "http:")
							.replace("myApps:", "https:");
					intent.setData(Uri.parse(tmp));          
					view.getContext().startActivity(Intent.createChooser(intent, null));          
					return true;
				}
				else if(url.toLowerCase().startsWith("myvideo__"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The text after the prefix is passed unchanged as the URI to view.
					intent.setData(Uri.parse(url.substring("myvideo__".length())));
					view.getContext().startActivity(Intent.createChooser(intent, null));
					return true;
				}
				else
				{
					try
					{
						Uri parsedUrl = Uri.parse(url);							
						String scheme = parsedUrl.getScheme();

						if(scheme != null)
						{
							// Schemes other than http, ftp and file (for example mailto or tel) go
							// to an external app, and web schemes reload in this view. Returning
							// true marks the URL as handled. A URL without a scheme returns false
							// and lets the WebView load it itself, and a parse error drops the
							// load.
							if(!scheme.toLowerCase().startsWith("http") && !scheme.toLowerCase().startsWith("ftp") && !scheme.toLowerCase().startsWith("file"))
							{
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(parsedUrl);
								view.getContext().startActivity(intent);
							}
							else
							{
								view.loadUrl(url);
							}
						}
						return scheme != null;
					}
					catch (Exception e)
					{
						return true;
					}
				}
			}
		});
		mWebView.getSettings().setJavaScriptEnabled(true);	
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

		// The template is read from the app's assets.
		String[] virtualFiles = {"template.html"};
		if(story == null)
		{
			try {
				InputStream is;

				if(aboutText != null)
				{
					is = Utils.getContext().getAssets().open(virtualFiles[0]);
					CharArrayWriter w = new CharArrayWriter();
					BufferedReader r = new BufferedReader(new InputStreamReader(is));

					String tmp;
					// readLine strips line breaks, so the template lines are joined without
					// newlines.
					while((tmp = r.readLine()) != null)
					{
						w.write(tmp);
					}
					r.close();

					// Colour tokens are replaced before the content goes in, so a colour token
					// inside the description text stays literal.
					story = w.toString()
							.replace("__PRIBGCOLOR__", getPriBgColor())
							.replace("__FONTPRIMARY__", getPriFontColor())
							.replace("__FONTSECONDARY__", getSecFontColor());
					w.flush();
					story = story
							.replace("__STORY_PLACEHOLDER__", aboutText)
							.replace("__DESCRIPTION_PLACEHOLDER__", "")
							.replace("__TITLE_PLACEHOLDER__", "");
					if(imgUrl == null)
						story = story.replace("__MEDIA_PLACEHOLDER__", "");
					else{
						// The image spans the full width with automatic height.
						story = story.replace("__MEDIA_PLACEHOLDER__", "<img style='height:auto;width:100%;max-height:100%' src='"+imgUrl+"'/>");
					}
					// links are rewritten so that shouldOverrideUrlLoading opens them outside the app
					story = story.replaceAll("href='http", "href='myApp")
							.replaceAll("href=\"http", "href=\"myApp");
				}
				else
				{
					// With no description text the page is empty.
					story = "";
				}

			} catch (IOException e) {
				e.printStackTrace();
			}		
		}

		return ret;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Loading happens on every start, with no base URL. The background switches from
		// transparent to the theme colour afterwards.
		mWebView.loadDataWithBaseURL(null, story, "text/html","utf-8", null);	
		mWebView.setBackgroundColor(Color.parseColor(getPriBgColor()));		
	}
}
