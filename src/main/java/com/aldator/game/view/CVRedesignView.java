/*
 * Inflates a layout into itself and sets a background bitmap. It then gives the delete, rotate and
 * done controls three images each, for normal, pressed and disabled state.
 */
package com.aldator.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.aldator.R;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

public class CVRedesignView extends RelativeLayout
{

	public CVRedesignView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// The children must be attached to this view before the setImages calls, because
		// findViewById only searches this view's own children. Without this step each lookup would
		// return null.
		LayoutInflater.from(context).inflate(R.layout.gamescreen_ctrls_redesign, this, true);

		// Root path of the images
		String strImgRootPath = CVGeneralMethods.getImageRootPath(context);

		// Setting drawables here
		this.setBackgroundDrawable(CVGeneralMethods.getBmpDrawable(context, strImgRootPath, R.string.redesign_screen_bg));

		// Each view id must exist in the inflated layout, or findViewById yields null for the
		// helper. The three string resources name the normal, pressed and disabled images, in that
		// order.
		setImages(context, strImgRootPath, R.string.redesign_screen_delete, R.string.redesign_screen_delete_pressed, R.string.redesign_screen_delete_disabled, R.id.gamescreen_redesign_delete);
		setImages(context, strImgRootPath, R.string.redesign_screen_rotate, R.string.redesign_screen_rotate_pressed, R.string.redesign_screen_rotate_disabled, R.id.gamescreen_redesign_rotate);
		setImages(context, strImgRootPath, R.string.redesign_screen_done, R.string.redesign_screen_done_pressed, R.string.redesign_screen_done_disabled, R.id.gamescreen_redesign_done);
	}
	

	/**
	 * Loads the three bitmaps from imagePath using their string resource ids. It passes them in
	 * normal, pressed, disabled order to CVUtils.setStateListDrawables for the child found by
	 * viewId.
	 */
	private void setImages(Context context, String imagePath, int drawable_normal, int drawable_press, int drawable_disabled, int viewId)
	{
		//Apply State List Drawables to setting Image normal, pressed and disabled.
		CVUtils.setStateListDrawables(findViewById(viewId), CVGeneralMethods.getBmpDrawable(context, imagePath, drawable_normal), CVGeneralMethods.getBmpDrawable(context, imagePath, drawable_press), CVGeneralMethods.getBmpDrawable(context, imagePath, drawable_disabled));
	}

}
