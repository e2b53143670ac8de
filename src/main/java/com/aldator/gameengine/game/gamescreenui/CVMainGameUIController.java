/*
 * Holds a background ImageView reference and a setter taking an image file path.
 */
package com.aldator.gameengine.game.gamescreenui;

import android.widget.ImageView;

public class CVMainGameUIController {

    private ImageView mBGImageVw;

    public void setBGImage(String filepath){
    }
}
