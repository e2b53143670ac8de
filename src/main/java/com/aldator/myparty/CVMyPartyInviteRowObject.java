/*
 * Looks up the child views of one community row so the invite adapter can bind it without
 * searching again.
 */
package com.aldator.myparty;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.R;

class CVMyPartyInviteRowObject {

	ImageView  mMyPartyAccept, mMyPartyDelete;
	ImageView  mMyPartyAvatar;
	TextView   mMyPartyUsername, mMyPartyLevel_XP;

	public CVMyPartyInviteRowObject(View view) {
		mMyPartyDelete = (ImageView) view.findViewById(R.id.myparty_community_invite);
		// Accept takes the view under the farm ID, so rows for received requests reuse the friend
		// row layout.
		mMyPartyAccept = (ImageView)view.findViewById(R.id.myparty_community_farm);
		mMyPartyAvatar = (ImageView)view.findViewById(R.id.myparty_community_avatar);
		mMyPartyUsername = (TextView)view.findViewById(R.id.myparty_community_username);
		mMyPartyLevel_XP = (TextView)view.findViewById(R.id.myparty_community_level);
	}
}
