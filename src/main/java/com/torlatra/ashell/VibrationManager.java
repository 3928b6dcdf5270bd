/*
 * Lazily created singleton that gives a short buzz on request. init must supply a Context to fetch
 * the system vibrator, and setUseVibration(true) must turn it on. Until both happen, vibrate does
 * nothing.
 */
package com.torlatra.ashell;

import android.content.Context;
import android.os.Vibrator;

public class VibrationManager {
    
    /**
     * Length of each buzz in milliseconds.
     */
    private static final int VIBRATE_DURATION = 30;
    
    private static VibrationManager _instance;
    
    private Vibrator mVibrator;
    private boolean mUseVibration;
    
    private VibrationManager() {}
    
    public static VibrationManager getInstance() {
        if (_instance == null) {
            _instance = new VibrationManager();
        }
        
        return _instance;
    }
    
    public void init(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    public void setUseVibration(boolean useVibration) {
        mUseVibration = useVibration;
    }
    
    public void vibrate() {
        if (mVibrator != null && mUseVibration) {
            mVibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
