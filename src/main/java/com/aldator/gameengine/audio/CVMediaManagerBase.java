/*
 * Base for audio managers. It wraps a CVAudioManager, caches loaded ids by key, and gates playback
 * on a boolean shared preference that defaults to enabled. play(String) loads a path only once,
 * caches its id and hands the id to the subclass's play(Integer).
 */
package com.aldator.gameengine.audio;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public abstract class CVMediaManagerBase
{
	protected CVAudioManager mAudioMgr;
	protected Map<String, Integer> mAudioCache;
	private SharedPreferences mSharedPrefs;
	private String mAudioEnabledKey;

    public CVMediaManagerBase(Context appContext, String sharedPreferenceFile, String audioEnabledKey)
    {
    	mAudioMgr = new CVAudioManager();
    	mAudioMgr.bootstrap(appContext);
    	mSharedPrefs = appContext.getSharedPreferences(sharedPreferenceFile, Context.MODE_PRIVATE);
    	mAudioEnabledKey = audioEnabledKey; 
    	mAudioCache = new HashMap<String, Integer>(20);
    }

	/**
	 * Stops each cached id, then releases the SoundPool. After this, the pool inside mAudioMgr is
	 * null, so any later load, stop or playSound through it throws.
	 */
	public synchronized void stop()
	{
		for(Integer audioId : mAudioCache.values())
		{
			mAudioMgr.stop(audioId);
		}
		
		mAudioMgr.release();
	}
	
	protected abstract boolean play(Integer audioId);
	
	public synchronized boolean play(String path)
	{
		boolean isPlaying = false;
		
		if(isAudioEnabled())
		{
			Integer audioId = mAudioCache.get(path);
		
			// A path is loaded only on first use, and later calls reuse the cached id. When audio
			// is disabled nothing is loaded or cached.
			if(audioId == null)
			{
				audioId = mAudioMgr.load(path);
				mAudioCache.put(path, audioId);
			}
		
			isPlaying = play(audioId);	
		}
		
		return isPlaying;
	}
	
	protected boolean isAudioEnabled()
	{
		// A missing key counts as enabled, so audio plays until the preference is set to false.
		return mSharedPrefs.getBoolean(mAudioEnabledKey, true);
	}
}
