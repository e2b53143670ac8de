/*
 * A LinearLayout for use from XML that, once inflation has finished, creates an AdWhirlLayout with
 * the registered SDK key. It adds that layout as a fixed-size, right-aligned child and then
 * requests a redraw.
 */
package com.aldator.monetization;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.aldator.utils.CVApiRegistration;

public class CVAdWhirlLayoutInflatable extends LinearLayout {

    private Context mContext;

    public CVAdWhirlLayoutInflatable(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;        
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        // The cast requires the inflating Context to be an Activity; any other Context type throws
        // ClassCastException here.
        AdWhirlLayout adWhirlLayout = new AdWhirlLayout((Activity) mContext, CVApiRegistration.getAdwhirlAppSDKKey());
        // The 320 by 52 size is in raw pixels, because LayoutParams constructors take pixel
        // values.
        RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(320, 52);
        adWhirlLayout.setGravity(Gravity.RIGHT);
        
        addView(adWhirlLayout, adWhirlLayoutParams);
        invalidate();        
    }

}
