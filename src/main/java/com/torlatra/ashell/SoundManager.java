/*
 * Lazily created singleton that plays short sounds through one shared SoundPool. Call loadSounds
 * first to build the pool and map each resource id to its pool id. Then play stays silent until
 * sounds are enabled, and until setVolume raises the level from zero.
 */
package com.torlatra.ashell;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public class SoundManager {
    
    private static SoundManager _instance;

    private SoundPool mSoundPool;
    private HashMap<Integer, Integer> mSoundsMap;
    /**
     * Starts at zero, so sounds are inaudible until setVolume is called.
     */
    private float mVolume = 0f;
    private boolean mIsSoundEnabled;
    
    private SoundManager() {
        
    }
    
    public static SoundManager getInstance() {
        if (_instance == null) {
            _instance = new SoundManager();
        }
        
        return _instance;
    }
    
    public void loadSounds(Context context, int... sounds) {
        // Each call replaces the previous pool and map; at most four streams play at once.
        mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        mSoundsMap = new HashMap<Integer, Integer>();
        
        for (int sound : sounds) {
            mSoundsMap.put(sound, mSoundPool.load(context, sound, 1));
        }
    }
    
    public void setVolume(int volumeInPercents) {
        // Converts a percentage to SoundPool's 0–1 scale, for example 75 becomes 0.75.
        mVolume = volumeInPercents / 100.f;
    }
    
    public void play(int sound) {
        if (mSoundPool != null && mSoundsMap != null && mIsSoundEnabled) {
            mSoundPool.play(mSoundsMap.get(sound), mVolume, mVolume, 1, 0, 1f);
        }
    }
    
    public void setSoundsEnabled(boolean enabled) {
        mIsSoundEnabled = enabled;
    }
    
    public boolean isSoundsEnabled() {
        return mIsSoundEnabled;
    }
}
