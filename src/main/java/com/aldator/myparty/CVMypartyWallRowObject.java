/*
 * Holds the five child views of one wall row. They are looked up by id once, when the row is
 * inflated, so getView can rebind a recycled row without searching its view tree again. The view
 * passed in must contain those ids with matching widget types.
 */
package com.aldator.myparty;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.R;

class CVMypartyWallRowObject 
{
	TextView mMyPartyUsername;
	TextView mMyPartyWallPostTime;
	TextView mMyPartyWallMessage;
	ImageView mMyPartyDeletePost;
	ImageView mMyPartyFarm;
	
	public CVMypartyWallRowObject(View inView)
	{
		mMyPartyDeletePost = 
			(ImageView)inView.findViewById(R.id.myparty_wallpost_delete);
		mMyPartyFarm = 
			(ImageView)inView.findViewById(R.id.myparty_wallpost_farm);
		mMyPartyUsername = 
			(TextView)inView.findViewById(R.id.myparty_wallpost_username);						
		mMyPartyWallPostTime = 
			(TextView)inView.findViewById(R.id.myparty_wallpost_time);						
		mMyPartyWallMessage = 
			(TextView)inView.findViewById(R.id.myparty_wallpost_message);	
	}

}
