/*
 * Draws a 2D clock into a bitmap and shows it in an inflated layout with a main image and two
 * tappable areas. init() must run first: it inflates the view and renders the first frame. It also
 * wires the upper area to open the system clock, and the lower area to write the license file and
 * then call the buy listener. Each update() redraws the whole frame: it copies the cached
 * background onto a new bitmap and paints the date, the AM/PM marker and four time digits on it.
 */
package com.torlatra.ashell.widget.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torlatra.ashell.R;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Class represents 2D Clock Widget in the Launcher
 *
 */

public class ClockWidget2D extends BaseClockWidget {
	private Bitmap mWidgetView = null;
	private Bitmap mBackground = null;
	private Bitmap mDigits	  = null;
	private Bitmap mAm  	  = null;
	private Bitmap mPm  	  = null;
	private Paint mPaint	  = null;
	private ImageView mImageUp  	 = null;
	private ImageView mImageDown	 = null;
	private View mView		 = null;

	public ClockWidget2D(Context context) {
		super(context);
	}
	
	@Override
	public void update() {
		super.update();
		// mView is set only by init(), so updates before init() are ignored.
		if (mView != null) {
			ImageView  image = (ImageView)mView.findViewById(R.id.main);
			image.setImageBitmap(generateImage());
		}
	}
	
	@Override
	public void init() {
		super.init();

		LayoutInflater layoutFactory = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = layoutFactory.inflate(R.layout.clock_widget_2d, null);

		ImageView image = (ImageView)mView.findViewById(R.id.main);
		image.setImageBitmap(generateImage());

		mImageUp = (ImageView)mView.findViewById(R.id.up);

        mImageUp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startSystemClockActivity();
		}});
		// Only a listener set before init() is applied here; a later one is applied by the
		// overridden setOnLongClickListener().
		if (mLongClickListener != null)	//was setOnLongClickListener called?
			mImageUp.setOnLongClickListener(mLongClickListener);

		mImageDown = (ImageView)mView.findViewById(R.id.down);

		mImageDown.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// A failure to write the file is only printed, so the buy listener still runs.
			try {
				createLicenseFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mBuyClickListener != null)
				mBuyClickListener.onClick(v);
		}});
		if (mLongClickListener != null)	//was setOnLongClickListener called?
			mImageDown.setOnLongClickListener(mLongClickListener);
	}

	@Override
	public View getView() {
		return mView;
	}
	
	/*
	 * Helper functions
	 */
	private Bitmap loadBitmap(int resourceId){
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// A sample size of 1 decodes at full resolution. The stream is closed in the finally block
		// even if decoding throws.
		bitmapOptions.inSampleSize = 1;
		
		Bitmap bitmap = null;
		final InputStream is = mContext.getResources().openRawResource(resourceId);
		try{
			bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
		}
		finally{
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return bitmap;
	}

	private Bitmap generateImage() {
		// The source bitmaps are decoded once and kept for later frames. A new output bitmap the
		// size of the background is still made on every call.
		if (mBackground == null)
			mBackground = loadBitmap(R.raw.aweather_clock);

		if (mDigits == null)
			mDigits	= loadBitmap(R.raw.aweather_digits);

		if (mAm == null)
			mAm = loadBitmap(R.raw.aweather_am);

        if (mPm == null)
			mPm = loadBitmap(R.raw.aweather_pm);
		
		mWidgetView = Bitmap.createBitmap(mBackground.getWidth(), mBackground.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas widgetCanvas = new Canvas(mWidgetView);
		widgetCanvas.drawColor(Color.TRANSPARENT);
		widgetCanvas.drawBitmap(mBackground, 0, 0, null);
		
		drawTime(widgetCanvas);

		return mWidgetView;
	}
	
	@Override
	public void setOnLongClickListener(View.OnLongClickListener listener) {
		// Reads the image views that init() sets. The manager only forwards here after
		// initWidget() has run init().
		super.setOnLongClickListener(listener);
        mImageUp.setOnLongClickListener(listener);
        mImageDown.setOnLongClickListener(listener);
	}
	
	private void drawTime(Canvas widgetCanvas) {
		//get date
		Date currentTime = new Date(); 
		SimpleDateFormat formatter = new SimpleDateFormat("E, MMM dd");
		final String dateStr = formatter.format(currentTime);
		
		if (mPaint == null) {
			mPaint = new Paint();
			mPaint.setColor(Color.rgb(100, 100, 100));
			mPaint.setTextSize(26);
	        mPaint.setAntiAlias(true);
			mPaint.setTypeface(Typeface.DEFAULT);
			mPaint.setTextAlign(Paint.Align.CENTER);
		}
		
		// The date is centred horizontally with its baseline 28 pixels from the top.
		widgetCanvas.drawText(dateStr, widgetCanvas.getWidth()/2, 28, mPaint);
		
		int hour = currentTime.getHours();
		boolean is24HourFormat = DateFormat.is24HourFormat(mContext);
	
		// In 12-hour mode, hours 12 to 23 get the PM marker. hour % 12, with 0 mapped to 12, turns
		// 0 into 12 AM, 13 into 1 PM and 12 into 12 PM.
		if (!is24HourFormat)
		{
			if (hour > 11) {
				widgetCanvas.drawBitmap(mPm, widgetCanvas.getWidth()*4/100, widgetCanvas.getHeight()*40/100, null);
			} else {
				widgetCanvas.drawBitmap(mAm, widgetCanvas.getWidth()*4/100, widgetCanvas.getHeight()*40/100, null);
			}
			hour = hour%12;
			if (hour == 0)
				hour = 12;
		}

		int val = hour/10;
 		// mDigits holds ten glyphs of equal width side by side, so digit d is cropped starting at
 		// x = d * width.
 		int width = mDigits.getWidth()/10;
		int height = mDigits.getHeight();
		
		// A zero tens digit is drawn in 24-hour mode (08) but skipped in 12-hour mode, so 9:05 PM
		// shows only a 9 for the hour. The hour digits sit either side of the 25% mark: the tens
		// digit ends there and the ones digit starts there. The minute digits do the same around
		// the 75% mark.
		if (val != 0 || is24HourFormat)
			widgetCanvas.drawBitmap(Bitmap.createBitmap(mDigits, val*width, 0, width, height),
									widgetCanvas.getWidth()*25/100-width, widgetCanvas.getHeight()*12/100, null);
		val = hour%10;

		widgetCanvas.drawBitmap(Bitmap.createBitmap(mDigits, val*width, 0, width, height),
								widgetCanvas.getWidth()*25/100, widgetCanvas.getHeight()*12/100, null);

		val = currentTime.getMinutes()/10;
		widgetCanvas.drawBitmap(Bitmap.createBitmap(mDigits, val*width, 0, width, height),
								widgetCanvas.getWidth()*75/100-width, widgetCanvas.getHeight()*12/100, null);

		val = currentTime.getMinutes()%10;
		widgetCanvas.drawBitmap(Bitmap.createBitmap(mDigits, val*width, 0, width, height),
								widgetCanvas.getWidth()*75/100, widgetCanvas.getHeight()*12/100, null);
	}
}
