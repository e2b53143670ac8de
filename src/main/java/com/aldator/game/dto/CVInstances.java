/*
 * Holds shared tutorial and build-screen references and creates the sound manager lazily on first
 * request.
 */
package com.aldator.game.dto;

import android.content.Context;

import com.aldator.gameengine.audio.sound.CVSoundManager;
import com.aldator.gameengine.game.buildui.CVBuildScreen;
import com.aldator.gameengine.game.tutorial.CVTutorial;

public class CVInstances
{
	private CVSoundManager soundManager;
	public CVTutorial tutorial;
	public CVBuildScreen buildScreen;

    public CVSoundManager getSoundManager(Context pContext)
    {
        // Only the first call's Context is used. Later calls return the same manager whatever
        // Context they pass.
        if (soundManager == null)
            soundManager = new CVSoundManager(pContext);
        return soundManager;
    }
}
