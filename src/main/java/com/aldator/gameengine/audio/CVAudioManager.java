package com.aldator.gameengine.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

/**
 * Wraps one SoundPool for short sounds and a single MediaPlayer field for music. bootstrap must
 * run before anything reads the volume or the context.
 */
class CVAudioManager
{
	private Context mContext;
	private SoundPool mSoundPool;
	private AudioManager mAudioManager;
	private MediaPlayer mMediaPlayer;
	private boolean mBootStrapped;
	
	public CVAudioManager()
	{
		// Up to 4 sounds can play at once on the music stream. The last argument is the
		// sample-rate quality.
		mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	}
	
	public void bootstrap(Context ctx)
	{
		if(!mBootStrapped)
		{
			mAudioManager = (AudioManager)ctx.getSystemService(Context.AUDIO_SERVICE);
		}
		
		// The context is replaced on every call. load(int) and playMusic use whichever context was
		// passed last.
		mContext = ctx;
	}

	public void playMusic(Uri path, boolean isLooping)
	{
		float volume = getVolume();
		// The previous track is stopped and released first, so it neither leaks nor plays on.
		stopMusic();
		mMediaPlayer = MediaPlayer.create(mContext, path);
		// MediaPlayer.create returns null when the Uri cannot be opened; nothing plays then.
		if (mMediaPlayer == null)
		{
			return;
		}
		mMediaPlayer.setLooping(isLooping);
		mMediaPlayer.setVolume(volume, volume);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
        	@Override
        	public void onCompletion(MediaPlayer arg0) {
        		// The finished player is released and, if still current, cleared, so later calls
        		// see no player.
        		arg0.release();
        		if (mMediaPlayer == arg0) mMediaPlayer = null;
        	}
        });
		mMediaPlayer.start();
	}

	public boolean playMusic(Integer resourceId, boolean isLooping)
	{
		boolean retVal;
		float volume = getVolume();
		// The previous track is stopped and released first, so it neither leaks nor plays on.
		stopMusic();
		mMediaPlayer = MediaPlayer.create(mContext, resourceId);

        // MediaPlayer.create returns null when the resource cannot be opened, and false is
        // reported then.
        if ( this.mMediaPlayer == null )
        {
            retVal = false;
        }
        else
        {
            this.mMediaPlayer.setLooping(isLooping);
            this.mMediaPlayer.setVolume(volume, volume);
            this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer arg0) {
                    // The finished player is released and, if still current, cleared, so later
                    // calls see no player.
                    arg0.release();
                    if (mMediaPlayer == arg0) mMediaPlayer = null;
                }
            });

            startMusic();

            retVal = true;
        }

        return retVal;
	}

    public void startMusic()
    {
        if ( this.mMediaPlayer != null )
        {
            float volume = getVolume();
            this.mMediaPlayer.start();
            // Volume is reapplied on each start, so system volume changes made while paused take
            // effect.
            this.mMediaPlayer.setVolume(volume, volume);
        }
    }

    public void pauseMusic()
    {
        if ( this.mMediaPlayer != null )
        {
            this.mMediaPlayer.pause();
        }
    }

    public void stopMusic()
    {
    	if ( this.mMediaPlayer != null )
		{
			this.mMediaPlayer.stop();
		}
    	// Release always follows stop and clears the field, so later calls see no player.
    	releaseMusic();
    }
	
	public boolean isMusicPlaying()
	{
		return mMediaPlayer == null ? false : mMediaPlayer.isPlaying();
	}
	
	public int playSound(Integer assetId)
	{
		return play(assetId, false);
	}
	
	public void stop(Integer assetId)
	{
		mSoundPool.stop(assetId);
	}
	
	public void release()
	{
		mSoundPool.release();
		// After this, the instance cannot load or play sounds again.
		mSoundPool = null;
	}

	public int load(String path)
	{
		// Loading is asynchronous. The returned sound ID may not be playable yet.
		return mSoundPool.load(path, 1);
	}
	
	public int load(int resId)
	{
		return mSoundPool.load(mContext, resId, 1);
	}
	
	private void releaseMusic()
	{
        if ( this.mMediaPlayer != null )
        {
            this.mMediaPlayer.release();
        }
		mMediaPlayer = null;
	}
	
	private int play(Integer assetId, boolean isLooping)
	{
		float volume = getVolume();
		// A loop count of -1 repeats until stopped and 0 plays once. A rate of 1.0 is normal
		// speed. The result is a stream ID, or 0 on failure.
		return mSoundPool.play(assetId, volume, volume, 1, isLooping ? -1 : 0, 1.0f);
	}
	
	private float getVolume()
	{
		// The cast avoids integer division. For example, 7 of 15 gives about 0.47 rather than 0.
		return (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

}
