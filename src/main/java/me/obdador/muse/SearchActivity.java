/*
 * Shows a web search for a term handed over by the launching intent, inside a WebView with a
 * progress indicator. onCreate fills the URL template with the device language and the URL-encoded
 * term, then loads the result. SearchWebClient calls showIndicator on every page start, and
 * showIndicator schedules its own hiding. Back steps through the WebView history while it can, and
 * otherwise finishes with a custom animation. The WebView state is saved in onSaveInstanceState
 * and restored in onCreate.
 */
package me.obdador.muse;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.media.Tracer;

import common.debug.log.util.AppLog;

import java.net.URLEncoder;
import java.util.Locale;

public class SearchActivity extends AppCompatActivity
{
	/**
	 * Vertical padding of the banner, applied above and below it; setPadding takes pixels.
	 */
	public int padding = 10;
	public LinearLayout bannerLayout;
    public RelativeLayout outlineLayout;
	public WebView webView = null;
	/**
	 * Built by onCreate from searchUrlTemplate and then loaded.
	 */
	public String currentUrl = "";
	/**
	 * onCreate replaces #LANG# with the language code and #WORD# with the encoded search text.
	 */
	public String searchUrlTemplate = "https://www.google.com/search?q=#WORD#&sourceid=chrome-mobile&ie=UTF-8&hl=#LANG#";

	public void onBackPressed()
	{
		AppLog.log("onBackPressed () @", SearchActivity.class);
		
		try
		{
			// History is used only while the WebView has focus and something to go back to;
			// otherwise the activity closes. If webView was never assigned, the exception is
			// caught and the activity stays open.
			if (this.webView.isFocused() && this.webView.canGoBack())
				this.webView.goBack();
			else
				closeSearch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void closeSearch()
	{
		Tracer.trace();
		
		try
		{
			finish();
			// Called right after finish so that this finish uses the out_enter and out_exit
			// animations.
			overridePendingTransition(R.anim.out_enter, R.anim.out_exit);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public final void hideIndicator()
	{
		Tracer.trace();

		ProgressBar indicatorProgressBar = (ProgressBar)findViewById(R.id.indicator);
		indicatorProgressBar.setVisibility(View.INVISIBLE);
	}
	
	public void showIndicator()
	{
		AppLog.log("rotateIndicator () @", SearchActivity.class);
		
		try
		{
			Tracer.trace();
			
			ProgressBar indicatorProgressBar = (ProgressBar)findViewById(R.id.indicator);
			indicatorProgressBar.setVisibility(View.VISIBLE);
            // hide the indicator again after a fixed delay
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
					hideIndicator();
				}
			}, 3200);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public class SearchWebClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			
			AppLog.log("onPageFinished () @", SearchWebClient.class);

		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
			
			AppLog.log("onPageStarted () @", SearchWebClient.class);
			
			try
			{
				showIndicator();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			AppLog.log("shouldOverrideUrlLoading () @", SearchWebClient.class);
			
			// Returning false lets the WebView load the link itself, so navigation stays inside
			// this activity.
			return false;
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		AppLog.log("onCreate () @", SearchActivity.class);
		
		try
		{
			// Window features must be requested before setContentView, so these calls come first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			setContentView(R.layout.activity_search);

            outlineLayout = (RelativeLayout)this.findViewById(R.id.layout_outline);

			// banner
			bannerLayout = new LinearLayout(this);
            // The banner is added invisible and pinned to the bottom of the outline layout;
            // nothing in this class shows it.
            bannerLayout.setVisibility(View.INVISIBLE);
            bannerLayout.setBackgroundColor(ContextCompat.getColor(this.getApplicationContext(), R.color.banner_background));
            bannerLayout.setOrientation(LinearLayout.VERTICAL);
            bannerLayout.setPadding(0, padding, 0, padding);
            RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			outlineLayout.addView(bannerLayout, bannerLayoutParams);
			
			// web
			this.webView = (WebView)findViewById(R.id.web);
			this.webView.getSettings().setSupportZoom(true);
			this.webView.getSettings().setUseWideViewPort(true);
			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.getSettings().setDomStorageEnabled(true);
			this.webView.getSettings().setBuiltInZoomControls(false);
			this.webView.getSettings().setLoadWithOverviewMode(true);
			this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			this.webView.setWebViewClient(new SearchWebClient());
			this.webView.setWebChromeClient(new WebChromeClient());
			
			// restoreState brings back the saved history, but loadUrl below still runs and loads
			// the search again.
			if(savedInstanceState != null)
			{
				this.webView.restoreState(savedInstanceState);
			}
			this.currentUrl = this.searchUrlTemplate;
			String language = Locale.getDefault().getLanguage();
			this.currentUrl = this.currentUrl.replace("#LANG#", language);
			Intent intent = getIntent();
			// A missing extra is concatenated as the text "null". With prefix P and extra "red
			// sky", the text is "P red sky".
			String search = getString(R.string.search_prefix) + " " + intent.getStringExtra("extra-data");
			try
			{
				// Spaces become '+', so "P red sky" becomes "P+red+sky". If encoding throws, the
				// unencoded text is used.
				search = URLEncoder.encode(search, "utf-8");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			this.currentUrl = this.currentUrl.replace("#WORD#", search);
			this.webView.loadUrl(this.currentUrl);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		AppLog.log("onSaveInstanceState () @", SearchActivity.class);

		try
		{
			// Stores the back/forward list that onCreate hands to restoreState when the activity
			// is recreated.
			this.webView.saveState(outState);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void onStart()
	{
		super.onStart();
		
		AppLog.log("onStart () @", SearchActivity.class);

	}
	public void onResume()
	{
		super.onResume();
		
		AppLog.log("onResume () @", SearchActivity.class);
		
	}
	public void onPause()
	{
		super.onPause();
	}
	public void onStop()
	{
		super.onStop();
		
		AppLog.log("onStop () @", SearchActivity.class);
		
	}
	public void onDestroy()
	{
		super.onDestroy();
		
		AppLog.log("onDestroy () @", SearchActivity.class);
	}
}
