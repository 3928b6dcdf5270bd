/*
 * Builds and caches one static clock view: a background bitmap with the date as text and hour and
 * minute digits cut from a strip image, plus an upper and a lower tap area. The upper area opens
 * the first launcher activity whose class name contains "clock". If there is none, it takes the
 * purchase path, which the lower area always takes: that path may write a timestamp file and then
 * calls the listener from setOnBuyClickListener. getView must run first, because it stores the
 * context used by isWidgetInstalled, loadBitmap and drawTime, and because update redraws into its
 * cached view. All state is static, so one view is shared for the process.
 */
package com.torlatra.ashell.widget.animatedweather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;

import com.torlatra.ashell.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AnimatedWeatherStub 
{
	/**
	 * Set by the first getView. It is used for package queries, resources, the 24-hour setting and
	 * starting the clock activity.
	 */
	private static Context _ctx 			= null;
	/**
	 * Holds "package/class" of the chosen clock activity. It stays empty when none is found, and
	 * then the upper tap goes to buyProgram.
	 */
	private static String _clockActivity 	= "";
	
	private static Bitmap _widgetView = null;
	private static Bitmap _background = null;
	/**
	 * A strip of ten equal-width glyphs, read left to right as 0 to 9. drawTime cuts glyph n at x
	 * = n * (width / 10).
	 */
	private static Bitmap _digits     = null;
	private static Bitmap _am         = null;
	private static Bitmap _pm         = null;
	
	private static Paint _paintMain   = null;
	
	private static List<String> _programActivityList = null;
	
	/**
	 * Once set, getView returns this view without rebuilding it, even when called with a different
	 * context.
	 */
	private static View mView = null;
	
	private static OnClickListener _goToClock = new OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {                
    		Intent clockIntent = new Intent();
    		if (_clockActivity != "")
    		{
            	clockIntent.setAction(Intent.ACTION_VIEW);
        		// _clockActivity is "package/class", so the class opens in its own app's package.
        		clockIntent.setComponent(ComponentName.unflattenFromString(_clockActivity));
    			if (_ctx != null)
    			    _ctx.startActivity(clockIntent);
    		}
    		else
    			buyProgram(v);
        }
    }; 
    private static OnClickListener _buyProgram = new OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {                
    		buyProgram(v);
        }
    };
    /**
     * These listeners are read only when getView builds the view or when a purchase tap happens,
     * so set them first.
     */
    private static OnLongClickListener _longClick = null;
    private static OnClickListener _buyClick = null;
    
    public static void setOnLongClickListener(OnLongClickListener listener)
    {
    	_longClick = listener;
    }
    public static void setOnBuyClickListener(OnClickListener listener)
    {
    	_buyClick = listener;
    }
    
    /**
     * Returns true if either of the two packages is installed. It needs _ctx, so it works only
     * after getView.
     */
    public static boolean isWidgetInstalled ()
    {
    	PackageManager pm = _ctx.getPackageManager();
    	try
    	{
    		pm.getPackageInfo("com.torlatra.animatedweather", PackageManager.GET_ACTIVITIES);
    	} 
    	catch (NameNotFoundException e) 
    	{
    		try
        	{
        		pm.getPackageInfo("com.torlatra.animatedweather.free", PackageManager.GET_ACTIVITIES);
        	} 
        	catch (NameNotFoundException e1) 
        	{
        		return false;
        	}
    	}
    	return true;
    }
    
    public static View getView(Context ctx)
    {
    	if (mView != null)
    		return mView;
    	
    	_ctx = ctx;
    	
    	if (_clockActivity == "")
    	{
	    	List<String> programActivityList = getProgramActivityList();
	    	for(String activity : programActivityList)
	    	{
	    		// The substring starts at the '/', so only the class part is matched, ignoring
	    		// case. For example, "a.b/a.b.DeskClock" matches on "/a.b.deskclock". The first
	    		// match in package manager order wins.
	    		if (activity.substring(activity.indexOf('/')).toLowerCase().contains("clock"))
	    		{
	    			_clockActivity = activity;
	    			break;
	    		}
	    	}
    	}
    	
    	LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	mView = inflater.inflate(R.layout.aweather_stub, null);        
    	ImageView mainImage = (ImageView)mView.findViewById(R.id.main);
    	mainImage.setImageBitmap(generateImage());
    	ImageView upImage = (ImageView)mView.findViewById(R.id.up);
    	upImage.setOnClickListener(_goToClock);
    	// A long-click listener is attached only if one was set before this first build.
    	if (_longClick != null)
    		upImage.setOnLongClickListener(_longClick);
    	ImageView downImage = (ImageView)mView.findViewById(R.id.down);
    	downImage.setOnClickListener(_buyProgram);
    	if (_longClick != null)
    		downImage.setOnLongClickListener(_longClick);
    	
    	return mView;
    }
    
    /**
     * Redraws the whole image from the current time into the cached view's main image, so getView
     * must have run already.
     */
    public static void update()
    {
    	ImageView mainImage = (ImageView)mView.findViewById(R.id.main);
    	mainImage.setImageBitmap(generateImage());
    }
    
    private static void buyProgram(View v)
    {
    	try
    	{
	        File f = new File("/sdcard/data/aw.dat");
	        // The file is written only when it is absent or non-empty, and then only when neither
	        // package is installed, so an existing empty file is left as it is. Any exception is
	        // printed and the buy listener still runs.
	        if (!f.exists() || (f.length()>0))
	        {
	        	if (!isWidgetInstalled())
	        		createFile(f);
	        }
    	}
    	catch(Exception e)
        {
        	e.printStackTrace();
        }
        	
    	// Runs after the file step every time, whatever that step did.
    	_buyClick.onClick(v);
    }
    
    /**
     * Writes the current epoch-millisecond time as 8 bytes, least significant first: it takes time
     * % 256, then divides time by 256, eight times. For example, time 0x0102 writes 0x02, then
     * 0x01, then six zero bytes. FileOutputStream truncates any earlier content.
     */
    private static void createFile(File f)
    {
    	try
    	{
    	    f.createNewFile();        		    
    		FileOutputStream fs = new FileOutputStream(f);
    		Long time = (new Date()).getTime();
    		int b = (int)(time%256);
    		fs.write(b);
    		time = time/256;
    		
    		b = (int)(time%256);
    		fs.write(b);
    		time = time/256;
    		b = (int)(time%256);
    		fs.write(b);
    		time = time/256;
    		b = (int)(time%256);
    		fs.write(b);
    		time = time/256;
    		b = (int)(time%256);
    		fs.write(b);
    		time = time/256;
    		b = (int)(time%256);
    		fs.write(b);
    		time = time/256;
    		b = (int)(time%256);
    		fs.write(b);
    		time = time/256;
    		b = (int)(time%256);
    		fs.write(b);
    		time = time/256;
    		
    		fs.flush();
    		fs.close();
    	}
    	catch(IOException e)
    	{
    		e.printStackTrace();
    	}
    }

	private static Bitmap loadBitmap(int resourceId) 
    {
        final BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution.
        bitmapOptions.inSampleSize = 1;
        
        Bitmap bitmap = null;
        // Without a context this returns null, and generateImage then returns null because it has
        // no background.
        if (_ctx != null)
        {
	        final InputStream is = _ctx.getResources().openRawResource(resourceId);
	        try 
	        {
	            bitmap = BitmapFactory.decodeStream(is, null, bitmapOptions);
	        } 
	        finally 
	        {
	            try 
	            {
	                is.close();
	            } 
	            catch (IOException e) 
	            {
	                e.printStackTrace();
	            }
	        }
        }
        return bitmap;
    }
    
    private static Bitmap generateImage()
    {
    	// Each bitmap is loaded once and kept. The background comes first because its size sets
    	// the canvas, and without it nothing else is loaded.
    	if (_background == null)
    	{
            _background = loadBitmap(R.raw.aweather_clock);
        }
        
        if (_background == null)
        	return null;
        if (_digits == null)
        {
    		_digits = loadBitmap(R.raw.aweather_digits);
        }
        if (_am == null)
        {
    		_am = loadBitmap(R.raw.aweather_am);
        }
        if (_pm == null)
        {
    		_pm = loadBitmap(R.raw.aweather_pm);
        }
        // A fresh bitmap the size of the background is made on every call.
        _widgetView = Bitmap.createBitmap(_background.getWidth(), _background.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas widgetCanvas = new Canvas(_widgetView);
        // Color 0 clears the canvas to fully transparent.
        widgetCanvas.drawColor(0);
        widgetCanvas.drawBitmap(_background, 0, 0, null);
        drawTime(widgetCanvas);
        
        return _widgetView;
    }
    
    private static List<String> getProgramActivityList()
	{
		// The list is built on first use and cached, so apps installed later are not seen.
		if (_programActivityList == null)
		{
			Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			
			List<ResolveInfo> programListInfo = _ctx.getPackageManager().queryIntentActivities(mainIntent, 0);
			_programActivityList = new ArrayList<String>();
			for (ResolveInfo info: programListInfo)
			{				
				ComponentInfo activity = info.activityInfo;
				// Only enabled activities are kept, each stored as "package/class".
				if (activity.enabled)
					_programActivityList.add(activity.packageName + "/" + activity.name);
			}
		}
		
		return _programActivityList;
	}
    
    private static void drawTime(Canvas widgetCanvas)
    {
    	Date currentTime = new Date();
        // The default locale formats the date, for example "Mon, Jan 05".
        SimpleDateFormat sdf = new SimpleDateFormat("E, MMM dd");
        String date = sdf.format(currentTime);
        if (_paintMain == null)
        {
        	_paintMain = new Paint();
        	_paintMain.setColor(Color.rgb(100, 100, 100));
        	_paintMain.setTextSize(26);
        	_paintMain.setAntiAlias(true);
        	_paintMain.setTypeface(Typeface.DEFAULT);
        	_paintMain.setTextAlign(Paint.Align.CENTER);
        }
        // The date is centered horizontally with its baseline 28 pixels from the top.
        widgetCanvas.drawText(date, widgetCanvas.getWidth()/2, 28, _paintMain);
        
        int hour = currentTime.getHours();
        boolean is24HourFormat = DateFormat.is24HourFormat(_ctx);
        if (!is24HourFormat)
        {
        	// In 12-hour mode, hours 12 to 23 show the pm image and the rest show am. Then hour %
        	// 12 maps 0 to 12, so 0 becomes 12 AM, 12 becomes 12 PM and 13 becomes 1 PM.
        	if (hour > 11)
        		widgetCanvas.drawBitmap(_pm, (widgetCanvas.getWidth()*4)/100, (widgetCanvas.getHeight()*40)/100, null);
        	else
        		widgetCanvas.drawBitmap(_am, (widgetCanvas.getWidth()*4)/100, (widgetCanvas.getHeight()*40)/100, null);
        		
            hour %= 12;
            if (hour == 0)
            	hour = 12;
        }
        // The tens digit of the hour is left out when it is 0 in 12-hour mode, so 9 shows as "9".
        // In 24-hour mode it is always drawn, giving "09".
        int value = hour/10;
        int digitWidth = _digits.getWidth()/10;
        int digitHeight = _digits.getHeight();
        if ((value != 0) || is24HourFormat)
        	widgetCanvas.drawBitmap(Bitmap.createBitmap(_digits, value*digitWidth, 0, digitWidth, digitHeight), (widgetCanvas.getWidth()*25)/100-digitWidth, (widgetCanvas.getHeight()*12)/100, null);
        value = hour%10;
        widgetCanvas.drawBitmap(Bitmap.createBitmap(_digits, value*digitWidth, 0, digitWidth, digitHeight), (widgetCanvas.getWidth()*25)/100, (widgetCanvas.getHeight()*12)/100, null);
        // Minutes always get both digits, so 5 past shows as "05".
        value = currentTime.getMinutes()/10;
        widgetCanvas.drawBitmap(Bitmap.createBitmap(_digits, value*digitWidth, 0, digitWidth, digitHeight), (widgetCanvas.getWidth()*75)/100-digitWidth, (widgetCanvas.getHeight()*12)/100, null);
        value = currentTime.getMinutes()%10;
       	widgetCanvas.drawBitmap(Bitmap.createBitmap(_digits, value*digitWidth, 0, digitWidth, digitHeight), (widgetCanvas.getWidth()*75)/100, (widgetCanvas.getHeight()*12)/100, null);
    }
}
