package com.aldator.gameengine.graphics;

public class CVTextureObject {

    /**
     * This class doesn't have setter/getter because native code need to access it
     */
    public int    mTexID;
    /**
     * Path relative to the image path; also the cache key and reload source.
     */
    public String mTexName;
    public float  mWidth;
    public float  mHeight;
    public String mJsonData = "";
}
