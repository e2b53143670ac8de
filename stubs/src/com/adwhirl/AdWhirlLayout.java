// Stand-in for the AdWhirl ad SDK (the service is gone): an empty layout that shows no ads.
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

	/**
	 * The key is ignored; AdWhirl used it to fetch ads.
	 */
	public AdWhirlLayout(Activity activity, String keyAdWhirl) {
		super(activity);
	}
}
