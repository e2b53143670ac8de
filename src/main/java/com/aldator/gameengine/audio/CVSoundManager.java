/*
 * Sound-effect manager built on CVMediaManagerBase. It preloads file paths with supported
 * extensions, or raw resource ids, into the shared cache. It plays an id through the SoundPool and
 * reports success when the returned stream id is nonzero.
 */
package com.aldator.gameengine.audio;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CVSoundManager extends CVMediaManagerBase
{
    List<String> mFilesSupported = Arrays.asList(".mp3", ".3gp", ".ogg", ".mp4", ".m4a",
                                                 ".wav", ".mid", ".xmf", ".mxmf");
	public CVSoundManager(Context appContext, String sharedPreferenceFile, String audioEnabledKey)
	{
		super(appContext, sharedPreferenceFile, audioEnabledKey);
	}

	@Override
	public boolean play(Integer assetId)
	{
		// SoundPool.play returns 0 when it fails, so a zero stream id becomes false. Disabled
		// audio gives false without playing anything.
		return isAudioEnabled() ? mAudioMgr.playSound(assetId) != 0 : false;
	}

	public synchronized void loadSound(ArrayList<String> listSoundPaths)
	{
		String strSoundPath = null;
		int iLength = listSoundPaths.size();
		for(int i = 0; i < iLength; i++)
		{
			strSoundPath = listSoundPaths.get(i);
			// Paths already cached are skipped, so a path listed twice, or loaded earlier through
			// play(String), is loaded only once.
			if(!mAudioCache.containsKey(strSoundPath))
			{
                // Unsupported extensions are skipped silently. A path with no dot is kept whole,
                // matches no extension and is skipped too.
                String fileExtension = strSoundPath.substring( Math.max( 0, strSoundPath.lastIndexOf( "." ) ) );
                if ( mFilesSupported.contains( fileExtension ) )
                {
                    // The extension check is case-sensitive. For example, /s/hit.ogg is loaded but
                    // /s/hit.OGG is skipped.
                    mAudioCache.put(listSoundPaths.get(i), mAudioMgr.load(listSoundPaths.get(i)));
                }
			}
		}
	}
	
	public synchronized void loadSound(int selectedSound)
	{
		// Resource ids are keyed by their decimal text, so 42 is stored as "42". This shares the
		// map with file paths, so a path spelled "42" would share the same entry.
		if(!mAudioCache.containsKey(String.valueOf(selectedSound)))
		{
			mAudioCache.put(String.valueOf(selectedSound), mAudioMgr.load(selectedSound));
		}
		
	}
}
