/*
 * Shows pending friend requests in two sections, received and then sent, each headed by a title
 * row that carries its count. The constructor parses the JSON array into a flat list and a map
 * keyed by name, and sortRequests then splits the list by the Request value. getView maps each
 * position onto a title row or onto an entry in one of the two sections. removeRowEntry shrinks
 * every collection and recounts the sections, and accept and delete taps go to the activity's
 * handleFriendRequest.
 */
package com.aldator.myparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.utils.CVUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CVMyPartyInviteAdapter extends BaseAdapter {

	Context                            mContext;
	CVMyParty                          mMyParty;
	ArrayList<MyPartyInviteObject>     mMyPartyObjectArray;
	/**
	 * Maps each user name to its parsed object, so removeRowEntry can find that same instance in
	 * all three lists.
	 */
	HashMap<String, MyPartyInviteObject>     mMyPartyObjectArrayOrganizer;
	/**
	 * Sections built by sortRequests, which add the same object references held in
	 * mMyPartyObjectArray.
	 */
	ArrayList<MyPartyInviteObject>     mRequestSentJSONObjectArray, mRequestGotJSONObjectArray;
	JSONObject                         mInviteJSONObject;
	String                             mFriendUserName, mCurrentLevel, mCurrentXP, mUser;
	RelativeLayout                     mMyPartyCommunityPostRow;
	/**
	 * miRequestGotCount fixes where the second title row falls and how positions map onto the two
	 * sections.
	 */
	int                                miAvatarID=0, miTotalRequestCount=0, miRequestSentCount=0, miRequestGotCount=0;
	/**
	 * Set for each bound row; true hides the accept button, because only received requests can be
	 * accepted.
	 */
	boolean                            mbRequestSent = true;
	Bitmap                             mRowBackgroundBitmap;

	CVMyPartyInviteAdapter(Context context, JSONArray invitationArray, Bitmap rowBackgroundBitmap) {
		mContext = context;
		mMyParty = (CVMyParty)context;

		createInviteObjectArray(invitationArray);
		mUser = mMyParty.mUser;
		mRowBackgroundBitmap = rowBackgroundBitmap;
		// This must be set before sortRequests, which uses it as its loop bound and then adds the
		// two title rows.
		miTotalRequestCount= mMyPartyObjectArray.size();
		sortRequests();

	}

	/**
	 * Each record needs UserName, CurrentLevel, CurrentXP, a numeric AvatarImageID and an integer
	 * Request; a record that fails a JSON lookup is logged and skipped. No sorting happens, so
	 * each section keeps the parsed order.
	 */
	private void createInviteObjectArray(JSONArray invitationArray) {
		mMyPartyObjectArray          = new ArrayList<MyPartyInviteObject>();
		mMyPartyObjectArrayOrganizer = new HashMap<String, MyPartyInviteObject>();
		int miArraySize              = invitationArray.length();
		for(int arrayIndex = 0; arrayIndex < miArraySize; arrayIndex ++) {
			try {
				mInviteJSONObject             =  invitationArray.getJSONObject(arrayIndex);
				mFriendUserName               =  mInviteJSONObject.getString("UserName");
				MyPartyInviteObject myPartyInviteObject = new MyPartyInviteObject(mFriendUserName,
						mInviteJSONObject.getString("CurrentLevel"),
						mInviteJSONObject.getString("CurrentXP"),
						Integer.parseInt(mInviteJSONObject.getString("AvatarImageID")),
						mInviteJSONObject.getInt("Request"));
				mMyPartyObjectArray.add(myPartyInviteObject);
				mMyPartyObjectArrayOrganizer.put(mFriendUserName, myPartyInviteObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any Request value other than 1 is filed under sent.
	 */
	private void sortRequests() {
		mRequestSentJSONObjectArray = new ArrayList<MyPartyInviteObject>();
		mRequestGotJSONObjectArray = new ArrayList<MyPartyInviteObject>();

		int miArraySize = miTotalRequestCount;
		for(int arrayIndex = 0; arrayIndex < miArraySize; arrayIndex ++) {
			MyPartyInviteObject myPartyInviteobject = mMyPartyObjectArray.get(arrayIndex);
			if(myPartyInviteobject.miRequest == 1) {
				mRequestGotJSONObjectArray.add(myPartyInviteobject);
			}else {
				mRequestSentJSONObjectArray.add(myPartyInviteobject);
			}
		}
		miRequestGotCount       = mRequestGotJSONObjectArray.size();

		miRequestSentCount      = mRequestSentJSONObjectArray.size();

		miTotalRequestCount    += 2; //account for the two title rows: requests received and requests sent
	}

	public int getCount() {
		// Example: 2 received and 3 sent give 7 rows, with a title at 0, received at 1 and 2, a
		// title at 3, and sent at 4 to 6.
		return mMyPartyObjectArray.size() + 2; //the plus two is for the two title rows: requests received and requests sent
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}


	public View getView(int position, View convertView, ViewGroup parent) {
		View v           = convertView;
		CVMyPartyInviteRowObject viewholder;

		// The second title comes right after the received entries, at miRequestGotCount + 1; with
		// no received requests it sits at position 1, directly under the first title.
		if(position == 0 || position == (miRequestGotCount + 1)) {
			if(position == 0) mbRequestSent = false;
			else mbRequestSent = true;

			// Title rows are inflated on every call, use the activity's fixed bar bitmap, and take
			// their section count as the format argument of the string.
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.myparty_invite_tittle_row, null);
			v.setBackgroundDrawable(new BitmapDrawable(mMyParty.mFixedBarBitmap));
			TextView tv = ((TextView)v.findViewById(R.id.myparty_invite_tittle));
			if(position == 0)tv.setText(mContext.getString(R.string.myparty_invite_requestgot, miRequestGotCount));
			else tv.setText(mContext.getString(R.string.myparty_invite_requestsent, miRequestSentCount));
		}else {


			if((v != null) && (position == (miRequestGotCount + 1))){
				viewholder = (CVMyPartyInviteRowObject)v.getTag();
			}else{
				LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.mypartycommunityrow, null);
				v.setBackgroundDrawable(new BitmapDrawable(mRowBackgroundBitmap));
				viewholder = new CVMyPartyInviteRowObject(v);
				v.setTag(viewholder);
			}

			MyPartyInviteObject myPartyInviteObject;
			// Continuing the example with 2 received, position 2 maps to received index 1, and
			// position 5 maps to sent index 5 - 2 - 2 = 1; the extra minus two skips both title
			// rows.
			if(position <= miRequestGotCount) {
				mbRequestSent = false;
				myPartyInviteObject = mRequestGotJSONObjectArray.get(position - 1);
			}else {
				mbRequestSent     = true;
				myPartyInviteObject = mRequestSentJSONObjectArray.get(position  - miRequestGotCount - 2);
			}

			mFriendUserName = myPartyInviteObject.mFriendUserName;
			miAvatarID      = myPartyInviteObject.miAvatarID;
			mCurrentLevel   = myPartyInviteObject.mCurrentLevel;
			mCurrentXP      = myPartyInviteObject.mCurrentXP;

			viewholder.mMyPartyDelete.setTag(mFriendUserName);

			// A sent row hides accept and leaves its tag unset; a received row shows it and tags
			// it with the user name for the listener.
			if(mbRequestSent) {
				viewholder.mMyPartyAccept.setVisibility(View.GONE);
			}else {
				viewholder.mMyPartyAccept.setTag(mFriendUserName);
				viewholder.mMyPartyAccept.setVisibility(View.VISIBLE);
			}

			viewholder.mMyPartyLevel_XP.setText(String.format(mContext.getString(R.string.myparty_level_xp), mCurrentLevel, mCurrentXP));
			viewholder.mMyPartyUsername.setText(mFriendUserName);

			if(miAvatarID == 1) {
				viewholder.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_1);
			}else if (miAvatarID == 2) {
				viewholder.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_2);
			}else if(miAvatarID == 3) {
				viewholder.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_3);
			}else if(miAvatarID == 4) {
				viewholder.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_4);
			}

			CVUtils.setStateListDrawables(viewholder.mMyPartyAccept, new BitmapDrawable(mMyParty.mAcceptBitmap),
														  new BitmapDrawable(mMyParty.mAcceptBitmapPressed));
			viewholder.mMyPartyAccept.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
					// Accept and delete both call handleFriendRequest, with true for accept and
					// false for delete.
					mMyParty.handleFriendRequest(v.getTag().toString(), true);
				}
			});

			CVUtils.setStateListDrawables(viewholder.mMyPartyDelete, new BitmapDrawable(mMyParty.mDeleteBitmap),
														  new BitmapDrawable(mMyParty.mDeleteBitmapPressed));
			viewholder.mMyPartyDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
					mMyParty.handleFriendRequest(v.getTag().toString(), false);
				}
			});
		}
		return v;
	}


	/**
	 * Removes the same instance from the flat list and both sections, then recounts the sections
	 * so that the position mapping in getView and getCount match the smaller lists; an unknown
	 * name removes nothing but still refreshes.
	 */
	void removeRowEntry(String friendUserName) {

		if(mMyPartyObjectArray != null){

			mMyPartyObjectArray.remove(mMyPartyObjectArrayOrganizer.get(friendUserName));
			mRequestSentJSONObjectArray.remove(mMyPartyObjectArrayOrganizer.get(friendUserName));
			mRequestGotJSONObjectArray.remove(mMyPartyObjectArrayOrganizer.get(friendUserName));
			mMyPartyObjectArrayOrganizer.remove(friendUserName);
			miRequestGotCount      = mRequestGotJSONObjectArray.size();
			miRequestSentCount     = mRequestSentJSONObjectArray.size();
			notifyDataSetChanged();
		}

	}


	/**
	 * miRequest holds the raw Request value, where 1 means received.
	 */
	class MyPartyInviteObject {

		String  mFriendUserName, mCurrentLevel, mCurrentXP;
		int     miRequest, miAvatarID;

		public MyPartyInviteObject(String friendUserName,
								   String currentLevel,
								   String currentXP,
								   int avatarID,
								   int request) {
			mFriendUserName = friendUserName;
			mCurrentLevel = currentLevel;
			mCurrentXP = currentXP;
			miAvatarID = avatarID;
			miRequest = request;
		}
	}


}
