/*
 * A WebView that shows a banner ad: a Handler runnable fetches an ad page with Jsoup on a
 * background AsyncTask, follows the page's first iframe if there is one, and loads the resulting
 * HTML into itself. The runnable re-posts itself every mFrequency milliseconds once a frequency is
 * set, and refreshAd, onPause and onResume add or remove queued runs. Cookies from each response
 * are kept in one map and sent with the next request. The ad size picks both the request code and
 * the measured size of the view.
 */
package com.quaretec.ad;

import android.content.Context;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.quaretec.common.Utility;
import com.quaretec.deviceinfo.DeviceInfoBuilder;
import com.quaretec.deviceinfo.IDeviceInfo;
import com.quaretec.deviceinfo.ScreenInfo;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

import java.util.HashMap;
import java.util.Map;

public class BannerAd extends WebView {

	public static final String AD_ID = "Id";
	public static final String AD_SIZE = "AdSize";
	public static final String AD_FREQUENCY = "AdFrequency";
	private static final int INVALID_FREQ = -1;

	private GetURLTask mGetURLTask = null;
	private Map<String, String> mCookies;
	private Context mContext;
	private AdSize mSize;
	private String mId;
	private int mFrequency;
	private int ratio;
	private Handler mUpdateAdHandler = new Handler();
	private Runnable mUpdateAdTimer;
	
	public BannerAd(Context context, AttributeSet attrs) {
		super(context, attrs);

		// App is being used in graphical layout editor
		if (isInEditMode()) {
			// Returns before any field is set, so nothing is requested in the editor; onMeasure
			// falls back to the default measurement there.
			return;
		}
		mContext = context;

		// setup AdSize property
		String adsize = attrs.getAttributeValue(
				"http://schemas.quaretec.com/lib/ads", AD_SIZE);
		// valueOf matches the enum constant name, not its toString, and throws
		// IllegalArgumentException for any other value; without the attribute mSize stays null and
		// the view measures 0 x 0.
		if (adsize != null)  mSize = AdSize.valueOf(adsize);

		// setup AdId property
		String id = attrs.getAttributeValue("http://schemas.quaretec.com/lib/ads", AD_ID);
		if (id != null) mId = id;

		Log.d("QuaretecAndroidLib", "Creating banner [id=" + mId + ", size=" + mSize + "]");
		initialize();
		show();
	}

	public BannerAd(Context context, String id, AdSize size) {
		super(context, null);

		// App is being used in graphical layout editor
		if (isInEditMode()) {
			return;
		}
		mContext = context;
		mSize = size;
		mId = id;
		
		Log.d("QuaretecAndroidLib", "Creating banner [id=" + mId + ", size=" + mSize.toString() + "]");
		initialize();
		show();
	}
	
	private void initialize(){
		mCookies = new HashMap<String, String>();
		IDeviceInfo di = DeviceInfoBuilder.getDeviceInfo(mContext);
		ScreenInfo si = di.getScreenResolution();

		int screen_width = si.getWidth();
		// Integer division on the screen width: 720 gives 2, 480 gives 1, anything under 320 gives
		// 0.
		ratio = screen_width / 320;

		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		// Enable the javascript engine
		getSettings().setJavaScriptEnabled(true);
		// By default a request happens once; setAdFrequency with a millisecond value makes the
		// runnable re-post itself after each request.
		mFrequency = INVALID_FREQ;
		Log.d("QuaretecAndroidLib", "Refresh frequency = " + mFrequency);

        
        mUpdateAdTimer = new Runnable()
        {
        	@Override
            public void run()
            {	
        		mGetURLTask = new GetURLTask();
        		mGetURLTask.execute(Utility.getAdRequestURL(mId, AdSize.getAdSizeCode(mSize), null, mContext));
        		if (mFrequency != INVALID_FREQ )
        			mUpdateAdHandler.postDelayed(this, mFrequency);
            }
        };
        // Delay 0 still queues the first run on the handler's looper, so setters called right
        // after construction on the same thread apply to that first request.
        mUpdateAdHandler.postDelayed(mUpdateAdTimer, 0);
	}
	
	public void refreshAd(){
		// Queues one extra request; a repeating chain already scheduled keeps running alongside
		// it.
		mUpdateAdHandler.postDelayed(mUpdateAdTimer, 0);
	}

	@Override
	public void onPause() {
		// Removes runs still queued; a request task already started still loads its result.
		mUpdateAdHandler.removeCallbacks(mUpdateAdTimer);
	}

	@Override
	public void onResume() {
		mUpdateAdHandler.postDelayed(mUpdateAdTimer, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isInEditMode()) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			if (mSize == null) {
				setMeasuredDimension(0, 0);
				return;
			}
			// The dimension is scaled by Utility.dpiToPixels, e.g. 300 x 50 for BANNER.
			AdDimension dimen = AdSize.getAdSizeDimension(mSize);
			int width = Utility.dpiToPixels(getContext(), dimen.width);
			int height = Utility.dpiToPixels(getContext(), dimen.height);
			int desiredWSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			int desiredHSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
			
			setMeasuredDimension(desiredWSpec, desiredHSpec);
			Log.d("QuaretecAndroidLib", "Ad dimension h x w =  " + dimen.height + " x " + dimen.width + ", pixel dimension h x w =  " + height + " x " + width);
		}
	}
	
	public void show(){
		Utility.startWebView(this);
		setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		Utility.stopWebView(this);
		// GONE, unlike INVISIBLE, also frees the view's space in the layout.
		setVisibility(View.GONE);
	}
	
	public String getAdId(){
		return mId;
	}
	
	public void setAdId(String id){
		mId = id;
	}
	
	public AdSize getAdSize(){
		return mSize;
	}
	
	public void setAdSize(AdSize adSize){
		mSize = adSize;
	}
	
	public int getAdFrequency(){
		return mFrequency;
	}
	
	public void setAdFrequency(int frequency){
		mFrequency = frequency;
	}

	/**
	 * Task to obtain ad url
	 * 
	 */
	private class GetURLTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			// Stays empty on failure, so onPostExecute loads an empty page instead of keeping the
			// old ad.
			String result = "";
			try {
				Log.d("QuaretecAndroidLib", "Retrieving ad from " + url[0]);
				Connection.Response resp = Jsoup.connect(url[0])
						.cookies(mCookies)
						.method(Connection.Method.GET)
						.execute();
				
				// Merges the response cookies so the next request of this view sends them.
				mCookies.putAll(resp.cookies());

				Document doc = resp.parse();
				
				Elements iframe_elements = doc.select("iframe");
				if (iframe_elements != null && iframe_elements.size() >0 ){
					String iframesrc = iframe_elements.first().attr("src");
					// The iframe page is fetched without the stored cookies and replaces the
					// wrapper document.
					doc = Jsoup.connect(iframesrc).get();
				}
				
				
				// zero margin on the body
				String style_attr = doc.select("body").attr("style");
				// Appended to any existing body style so the ad has no margin around it.
				style_attr += "margin:0px;";
				doc.select("body").attr("style", style_attr);
				result = doc.toString();				
			} catch (Exception e) {
				Log.e("QuaretecAndroidLib", "Unable to get ad from " + url[0]);
				Log.d("QuaretecAndroidLib", String.valueOf(e.getMessage()));
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// Form data, history and cache are cleared before each load, so every ad starts from a
			// fresh state.
			clearFormData();
			clearHistory(); 
			clearCache(true);
			loadData(result, "text/html", "utf-8");			
		}
	}
}
