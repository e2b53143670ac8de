/*
 * Wraps an engine sound manager and a music manager. The constructor reads the path strings and
 * preloads two raw sounds. loadSound(Context) stores the context and sets the sound root. It then
 * collects every file under the sound directory and loads them on a background thread.
 * play(String) needs a context set by loadSound and not yet cleared by stop(), because it reads
 * both context and mSoundRoot. The music methods pick one of three tracks at random when nothing
 * is playing.
 */
package com.aldator.gameengine.audio.sound;

import android.content.Context;

import com.aldator.CVApplication;
import com.aldator.R;
import com.aldator.gameengine.audio.CVMusicManager;
import com.aldator.utils.CVUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Random;

public class CVSoundManager {

    /**
     * Sound manager instance
     */
    private com.aldator.gameengine.audio.CVSoundManager mSoundManager;

    /**
     * music manager instance
     */
    private CVMusicManager mMusicManager;

    /**
     * Sound path and common path setup
     */
    private String mSoundPathFormat;

    private String mSoundRoot;
    private String mSdCardPath;
    private String mMusicRoot;
    Context context;
    
    /**
     * Constructor where all sound related resources are loaded
     */
    public CVSoundManager(Context context) {
        // The engine-level manager has the same simple name as this class, so it is named with its
        // full package.
        mSoundManager = new com.aldator.gameengine.audio.CVSoundManager(context, "aldator",
                "sound");
        mMusicManager = new CVMusicManager(context, "aldator", "music");
        try {

            // Get sdcard path
            mSdCardPath = CVUtils.getSDCardPath();
            // The path format takes two strings, the root and then a file name; loadSound passes
            // "" as the name to get the directory itself.
            mSoundPathFormat = context.getString(R.string.sounds_path);
            mMusicRoot = context.getString(R.string.music_path);

            // Load default sounds
            mSoundManager.loadSound(R.raw.common_button);
            mSoundManager.loadSound(R.raw.common_alert);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Load all sound files
     */
    public void loadSound(Context context) {
        this.context = context;
        final ArrayList<String> soundFileNames = new ArrayList<String>();

        // mSoundRoot is set only here, and play(String) builds every file path from it.
        mSoundRoot = mSdCardPath + context.getString(R.string.asset_base);
        File soundDir = new File(String.format(mSoundPathFormat, mSoundRoot, ""));
        if (soundDir.exists()) {
            addFiles(soundDir, soundFileNames);
        } else {
            // With no sound directory, no thread starts and nothing is loaded, but the context has
            // already been stored.
            return;
        }

        // creates a thread to load the sounds
        new Thread(new Runnable() {

            @Override
            public void run() {
                mSoundManager.loadSound(soundFileNames);
            }
        }).start();
    }

    /**
     * Walks directories depth-first and appends the path of every non-directory entry, so nested
     * folders are included.
     */
    private static void addFiles(File file, ArrayList<String> fileNames) {
        if (file.isDirectory()) {
            for (File f : file.listFiles())
                addFiles(f, fileNames);
        } else {
            fileNames.add(file.getPath());
        }
    }

    public boolean play(String filename) {
        // While the application reports the game as not visible, nothing plays and false is
        // returned; the application context must be a CVApplication.
        if(!((CVApplication)context.getApplicationContext()).isGameVisible()){
            return false;
        }
        return mSoundManager.play(String.format(mSoundPathFormat, mSoundRoot, filename));
    }


    public boolean play(Context context, final int resourceId) {
        // Unlike play(String), a null context skips the visibility check, so the sound still
        // plays.
        if(context != null && !((CVApplication)context.getApplicationContext()).isGameVisible()){
            return false;
        }
        return mSoundManager.play(String.valueOf(resourceId));
    }

    public void stop() {
        mSoundManager.stop();
        context = null;
    }

    public void playMusic(Context context) {
        // If music is already playing, nothing changes and the current track continues.
        if (!mMusicManager.isMusicPlaying()) {
            Random random = new Random();
            // nextInt(3) yields 0, 1 or 2, each choosing one of the three tracks.
            int number = random.nextInt(3);
            if(number==0){
                // Start playing chill music
                mMusicManager.play(R.raw.chocolava_gp_f, true);
            }
            else if(number==1){
                // Start playing chill music
                mMusicManager.play(R.raw.chocolava_build_f, true);
            }
            else{
                // Start playing chill music
                mMusicManager.play(R.raw.chocolava_myparty_f, true);
            }
            
        }
    }

    public void stopMusic() {
        mMusicManager.stop();
    }
    
    public void pauseMusic(){
        mMusicManager.pauseMusic();
    }

    public void resumeMusic(Context context) {
        // If resuming throws any exception, a random track starts through playMusic.
        try {
            mMusicManager.startMusic();
        } catch (Exception e) {
            playMusic(context);
        }
    }
}
