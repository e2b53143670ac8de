/*
 * Custom RelativeLayout that inflates its layout into itself. It then loads images from one root
 * path for its own background, the gold counter background, and the normal and pressed states of
 * the get-milk button.
 */
package com.aldator.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.aldator.R;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

public class CVEconomyDisplayView extends RelativeLayout
{

	public CVEconomyDisplayView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		// attachToRoot is true, so the inflated children become children of this view. The
		// findViewById calls below depend on that and would return null otherwise.
		LayoutInflater.from(context).inflate(R.layout.gamescreen_ctrls_economydisplay, this, true);

		// Fetched once and reused for all three image loads below.
		String imgRootPath = CVGeneralMethods.getImageRootPath(context);

		//For Background
		CVGeneralMethods.setBgDrawable(context, this, imgRootPath, R.string.gamescreen_ctrls_economydisplay_bg);
		
		//For Gold Count Background
		CVGeneralMethods.setBgDrawable(context, findViewById(R.id.gamescreen_ctrls_economydisplay_gold), imgRootPath, R.string.gamescreen_ctrls_economydisplay_gold);

		//For GetMilk Button Background
		CVUtils.setStateListDrawables( 
				findViewById(R.id.gamescreen_ctrls_economydisplay_getmilk), 
				CVGeneralMethods.getBmpDrawable(context, imgRootPath, R.string.gamescreen_ctrls_economydisplay_getmilk), 
				CVGeneralMethods.getBmpDrawable(context, imgRootPath, R.string.gamescreen_ctrls_economydisplay_getmilk_press));
	}
}
