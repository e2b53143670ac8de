package com.aldator.gameengine.audio;

import android.content.Context;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class CVMusicManager extends CVMediaManagerBase
{
    List<String> mFilesSupported = Arrays.asList(".mp3", ".3gp", ".ogg", ".mp4", ".m4a",
                                                     ".wav", ".mid", ".xmf", ".mxmf");
	public CVMusicManager(Context appContext, String sharedPreferenceFile, String audioEnabledKey)
	{
		super(appContext, sharedPreferenceFile, audioEnabledKey);
	}

	@Override
	public boolean play(Integer assetId)
	{
		// Returns false without touching the player while audio is disabled.
		return isAudioEnabled() && mAudioMgr.playMusic(assetId, false);
	}
	
	public void play(Integer assetId, boolean isLooping)
	{
		if(isAudioEnabled())
		{
			mAudioMgr.playMusic(assetId, isLooping);
		}
	}
	
	public void play(Uri path, boolean isLooping)
	{
		if(isAudioEnabled())
		{
			// A Uri without a path gives "null", which has no extension.
			String strFilePath = String.valueOf(path.getPath());
            // The extension runs from the last dot, so /a/song.mp3 gives .mp3. Matching is
            // case-sensitive, so .MP3 is skipped. A path without a dot (e.g. a content Uri) is
            // kept whole, matches no extension and is skipped.
            String fileExtension = strFilePath.substring( Math.max( 0, strFilePath.lastIndexOf( "." ) ) );

            if ( mFilesSupported.contains( fileExtension) )
            {
                mAudioMgr.playMusic(path, isLooping);
            }
		}
	}
	
	/**
	 * Stops only the music player. The sound pool is not released here, unlike the base version.
	 */
	@Override
	public void stop()
	{
		mAudioMgr.stopMusic();
	}

    public void startMusic()
    {
        if ( this.isAudioEnabled() )
        {
            mAudioMgr.startMusic();
        }
    }

    public void pauseMusic()
    {
        if ( this.isAudioEnabled() )
        {
            mAudioMgr.pauseMusic();
        }
    }

    public boolean isMusicPlaying()
    {
        return mAudioMgr.isMusicPlaying();
    }
}
