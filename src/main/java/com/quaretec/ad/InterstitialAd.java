/*
 * A full-screen dialog that shows an interstitial ad in a WebView and makes the user wait out a
 * countdown before it can be closed. getAd fetches the ad HTML on a background AsyncTask, loads it
 * and reports success or failure to the AdListener; show then starts the countdown, whose finish
 * reveals the close image. Tapping the close image, hide and onStop all cancel the countdown and
 * hide the close controls again. The back key navigates inside the ad, or closes the dialog only
 * once the close image is visible. The view tree is built once in the constructor and set as
 * content in onCreate.
 */
package com.quaretec.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaretec.common.Utility;
import com.quaretec.data.RequestData;
import com.quaretec.listener.AdListener;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

import java.util.HashMap;
import java.util.Map;

public class InterstitialAd extends Dialog{
	private static final int DEFAULT_COUNT_DOWN_SECONDS = 8;
	private static final String COUNT_DOWN_MSG = "Skip this ad in ";
	private static final String ADSIZE_CODE = AdSize.getAdSizeCode(AdSize.INTERSTITIAL);

	private GetURLTask mGetURLTask = null;
	private Map<String, String> mCookies;
	private CountDownTimer mCountDownTimer;
	private Activity mActivity;
	private ImageView mCloseImage;
	private WebView mWebView;
	private RelativeLayout mLayout;
	private TextView mCountDownLabel;
	private TextView mLoadingLabel;
	private AdListener mAdListener;
	private String mId;
	private int mCountDownSeconds;
	
	/**
	 * 200,000,000 ns is 200 ms; two back presses closer together than that count as a double
	 * press.
	 */
	private static final long DOUBLE_PRESS_INTERVAL = 200000000; // in nanoseconds
	/**
	 * Starts at 0 and is updated on every back press.
	 */
	private long last_back_pressed_time;
	
	public InterstitialAd(Activity activity, int theme, String id) {
		super(activity, theme);
		mActivity = activity;
		mId = id;
		mCookies = new HashMap<String, String>();
		mCountDownSeconds = DEFAULT_COUNT_DOWN_SECONDS;
		// 8 seconds with a tick every 1000 ms; the timer is only started by show.
		mCountDownTimer = new CloseCountDownTimer(mCountDownSeconds * 1000, 1000);
		
		createView();
	}

	public InterstitialAd(Activity activity) {
		this(activity, 0, "");
	}

	public InterstitialAd(Activity activity, String id) {
		this(activity, 0, id);
	}

	public void setCountDownTime(int seconds) {
		// Values below the default are raised to it: 5 gives 8, 12 stays 12. The old timer is
		// cancelled and replaced, so a countdown in progress stops and the new length applies at
		// the next show.
		if (seconds < DEFAULT_COUNT_DOWN_SECONDS) {
			mCountDownSeconds = DEFAULT_COUNT_DOWN_SECONDS;
		} else {
			mCountDownSeconds = seconds;
		}
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		mCountDownTimer = new CloseCountDownTimer(mCountDownSeconds * 1000, 1000);
		Log.d("QuaretecAndroidLib", "Count down timer set to " + mCountDownSeconds + " seconds.");
	}

	public void setAdListener(AdListener listener) {
		mAdListener = listener;
	}

	public void setCloseImageResource(int rId) {
		mCloseImage.setImageResource(rId);
	}
	
	public void getAd(RequestData data){
		// getAd() passes null here for data.
		String url = Utility.getAdRequestURL(mId, ADSIZE_CODE, data, mActivity);
		mGetURLTask = new GetURLTask();
		mGetURLTask.execute(url);
	}
	
	public void getAd(){
		getAd(null);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(mLayout);
		// The dialog window is stretched to the full screen after the content is set.
		getWindow().setLayout(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);

	}

	@Override
	public void show() {
		super.show();
		Utility.startWebView(mWebView);
		// Cancelling first makes the countdown restart from its full length if show is called
		// again while it runs.
		mCountDownTimer.cancel();
		mCountDownLabel.setText(COUNT_DOWN_MSG + " " + mCountDownSeconds + " ... ");
		mCountDownLabel.setVisibility(View.VISIBLE);
		mCountDownTimer.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		stopAd();
	}
	
	@Override
	public void onBackPressed(){
	    long this_pressed_time = System.nanoTime();
	    // On a double press the dialog closes only when the close image is visible; otherwise the
	    // press is ignored, even if the web view could go back.
	    if (this_pressed_time - last_back_pressed_time <= DOUBLE_PRESS_INTERVAL){
	    	Log.e("QuaretecAndroidLib", "double pressed");
	    	if (mCloseImage.getVisibility() == View.VISIBLE){
	    		super.onBackPressed();
	    	}
	    }
	    else if (mWebView.canGoBack()) {
	    	// A single press moves back in the ad's own page history first.
	    	mWebView.goBack();
	    }
	    else if (mCloseImage.getVisibility() == View.VISIBLE){
	    	super.onBackPressed();
	    }
	    // Recorded for every press, so a third quick press pairs with the second.
	    last_back_pressed_time = this_pressed_time;
	}
	
	
	@Override
	public void hide() {
		super.hide();
		stopAd();
	}

	private void stopAd() {
		// Shared by hide, onStop and closeAd; the close image and countdown stay hidden until the
		// next show runs the countdown out.
		Utility.stopWebView(mWebView);
		mCountDownTimer.cancel();
		mCloseImage.setVisibility(View.INVISIBLE);
		mCountDownLabel.setVisibility(View.INVISIBLE);
	}

	private void closeAd() {
		stopAd();
		// The listener is told the ad was closed after the controls are hidden.
		if (mAdListener != null) mAdListener.onAdClose();
	}
	
	private void setupWebView(WebView webview){

	    // 0 is fully transparent, so the layout's transparent background shows where the page
	    // draws nothing.
	    webview.setBackgroundColor(0);
	    webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	    webview.setScrollbarFadingEnabled(false);
	
	    WebSettings websettings = webview.getSettings();
	    websettings.setJavaScriptEnabled(true);
	    // A wide viewport with overview mode scales the page to fit the view's width.
	    websettings.setUseWideViewPort(true);
	    websettings.setLoadWithOverviewMode(true);
	    websettings.setBuiltInZoomControls(true);
	    websettings.setAppCacheEnabled(true);
	    websettings.setDatabaseEnabled(true);
	    websettings.setDomStorageEnabled(true);
	    String databasePath = mWebView.getContext().getDir("databases", Context.MODE_PRIVATE).getPath();
	    websettings.setGeolocationDatabasePath(databasePath);
	    
	    
	    webview.setWebViewClient(new WebViewClient() {
	    	  // Counts page loads in progress: raised when a link is reloaded here and at each
	    	  // page start, lowered at each finish.
	    	  private int running = 0;

	    	  @Override
	    	  public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
	    	    // Both branches return true, so the web view never follows a link by itself.
	    	    // market links go to the system, and are dropped when nothing handles them. Every
	    	    // other URL is reloaded in this web view.
	    	    if (urlNewString.startsWith("market://")) {
	    	      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlNewString));
	    	      try {
	    	        view.getContext().startActivity(intent);
	    	      } catch (ActivityNotFoundException e) {
	    	        Log.w("QuaretecAndroidLib", "No app for " + urlNewString);
	    	      }
	    	    } else {
	    	      running++;
	    	      view.loadUrl(urlNewString);
	    	    }
	    	    return true;
	    	  }

	    	  @Override
	    	  public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    	    // max keeps a load that shouldOverrideUrlLoading already counted from being
	    	    // counted twice: 1 stays 1 instead of becoming 2.
	    	    running = Math.max(running, 1);
	    	  }

	    	  @Override
	    	  public void onPageFinished(WebView view, String url) {
	    	    running--;
	    	  }
	    	});
	
	    mWebView.setWebChromeClient(new WebChromeClient() {
	        @Override
	        public void onProgressChanged(WebView view, int progress) {
	            // At 100 the loading label hides; below that it shows the percentage, e.g.
	            // Loading... 40%.
	            if (progress == 100) {
	                mLoadingLabel.setVisibility(View.INVISIBLE);
	            }
	            else{
	            	mLoadingLabel.setText("Loading... " + progress + "%");
	            	mLoadingLabel.setVisibility(View.VISIBLE);
	            }
	            if (mAdListener != null) mAdListener.onProgressChanged(progress);
	        }
	    });

	}
	
	private void createView(){
		
		mLayout = new RelativeLayout(mActivity);
		mLayout.setBackgroundColor(Color.TRANSPARENT);
		
		// Add web view
		mWebView = new WebView(mActivity);
		setupWebView(mWebView);
		RelativeLayout.LayoutParams webview_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The web view is added first; RelativeLayout draws later children over earlier ones, so
		// the close image and both labels sit on top of the ad.
		mLayout.addView(mWebView, webview_params);

		// Add close image
		mCloseImage = new ImageView(mActivity);
		mCloseImage.setImageResource(android.R.drawable.ic_delete);
		mCloseImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeAd();
			}
		});

		RelativeLayout.LayoutParams close_image_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// With no layout rules the close image sits in the top-left corner; it stays invisible
		// until the countdown finishes.
		mLayout.addView(mCloseImage, close_image_params);
		mCloseImage.setVisibility(View.INVISIBLE);

		// Add count down label
		RelativeLayout.LayoutParams count_down_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		count_down_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		count_down_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		count_down_params.setMargins(10, 10, 10, 10);

		mCountDownLabel = new TextView(mActivity);
		// ARGB color with alpha 0x88, a semi-transparent black behind the white text.
		mCountDownLabel.setBackgroundColor(Color.parseColor("#88000000"));
		mCountDownLabel.setTextColor(Color.WHITE);
		mCountDownLabel.setTextSize(12);
		mCountDownLabel.setTypeface(Typeface.DEFAULT_BOLD);
		mCountDownLabel.setTypeface(null, Typeface.ITALIC);
		mCountDownLabel.setPadding(10, 10, 10, 10);
		mLayout.addView(mCountDownLabel, count_down_params);
		mCountDownLabel.setVisibility(View.INVISIBLE);
		
		// Add loading label
		RelativeLayout.LayoutParams loading_params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The loading label sits at the bottom center, opposite the countdown label at the top.
		loading_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		loading_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loading_params.setMargins(10, 10, 10, 10);

		mLoadingLabel = new TextView(mActivity);
		mLoadingLabel.setBackgroundColor(Color.parseColor("#88000000"));
		mLoadingLabel.setTextColor(Color.WHITE);
		mLoadingLabel.setTextSize(12);
		mLoadingLabel.setTypeface(Typeface.DEFAULT_BOLD);
		mLoadingLabel.setTypeface(null, Typeface.ITALIC);
		mLoadingLabel.setPadding(10, 10, 10, 10);
		mLayout.addView(mLoadingLabel, loading_params);
		mLoadingLabel.setVisibility(View.INVISIBLE);
		
		
	}
	
	/**
	 * Count down timer to display number of seconds before allowing to close ad
	 * 
	 */
	private class CloseCountDownTimer extends CountDownTimer {
		public CloseCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Revealing the close image is what lets both a tap and the back key close the ad.
			mCountDownLabel.setText("");
			mCountDownLabel.setVisibility(View.INVISIBLE);
			mCloseImage.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, e.g. 7999 ms left shows 7.
			long seconds = millisUntilFinished / 1000;
			mCountDownLabel.setText(COUNT_DOWN_MSG + " " + seconds + " ... ");
		}
	}

	/**
	 * Task to obtain ad url
	 * 
	 */
	private class GetURLTask extends AsyncTask<String, Void, String> {
		/**
		 * Set on the background thread on failure; AsyncTask runs onPostExecute on the main thread
		 * after doInBackground, which passes it to onError.
		 */
		private String last_error;
		@Override
		protected String doInBackground(String... url) {
			// null marks a failure for onPostExecute; unlike the banner task, nothing is loaded
			// then.
			String result = null;
			try {
				Log.d("QuaretecAndroidLib", "Retrieving ad from " + url[0]);
				Connection.Response resp = Jsoup.connect(url[0])
						.cookies(mCookies)
						.method(Connection.Method.GET)
						.execute();
				
				// Cookies from each response are kept for this dialog's next getAd request.
				mCookies.putAll(resp.cookies());

				Document doc = resp.parse();
				result = doc.toString();				
				Log.d("QuaretecAndroidLib", "Resulting ad: " + result);
			} catch (Exception e) {
				Log.e("QuaretecAndroidLib", "Unable to get ad from " + url[0]);
				Log.d("QuaretecAndroidLib", String.valueOf(e.getMessage()));
				last_error = "Failed to get ad: " + e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null){
				if (mAdListener != null) mAdListener.onError(last_error);
			}
			else {
				mWebView.clearFormData();
				mWebView.clearHistory(); 
				// Form data, history and cache of the previous ad are cleared before loading;
				// onAdLoaded fires once loadData is called, which happens before the page finishes
				// rendering.
				mWebView.clearCache(true);
				mWebView.loadData(result, "text/html", "utf-8");
				if (mAdListener != null) mAdListener.onAdLoaded();

			}
		}
	}
	
	
}
