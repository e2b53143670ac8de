/*
 * Turns a JSON array of friend records into list rows that show each friend's name, level, XP and
 * avatar, with delete and farm buttons. The constructor parses the array into a list sorted by XP
 * and a map keyed by name, and getView binds rows from that list by position. The host context
 * must be the CVMyParty activity, whose bitmaps the rows use and whose methods receive the button
 * taps. removeRowEntry keeps the list and the map in step.
 */
package com.aldator.myparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

public class CVMyPartyFriendsAdapter extends BaseAdapter implements java.util.Comparator<CVMyPartyFriendsAdapter.MyPartyFriendsObject> {

	Context                            mContext;
	CVMyParty                          mMyParty;
	ArrayList<MyPartyFriendsObject>    mMyPartyObjectArray;
	/**
	 * Maps each user name to the same object held in mMyPartyObjectArray, so a removal by name can
	 * find that list entry; with duplicate names only the last one is kept here.
	 */
	HashMap<String, MyPartyFriendsObject>    mMyPartyObjectArrayOrganizer;
	JSONObject                         mFriendsJSONObject;
	/**
	 * Scratch fields that are overwritten for every parsed record and every bound row; they carry
	 * nothing between calls.
	 */
	String                             mFriendUserName, mCurrentLevel, mCurrentXP, mUser;
	RelativeLayout                     mMyPartyCommunityPostRow;
	int                                miAvatarID=0;
	Bitmap mRowBackgroundBitmap;

	/**
	 * The context is cast to CVMyParty, so the adapter can only be created by that activity.
	 */
	CVMyPartyFriendsAdapter(Context context, JSONArray friendsArray, Bitmap rowBackgroundBitmap) {
		mContext = context;
		mMyParty = (CVMyParty)context;

		createFriendsObjectArray(friendsArray);
		mUser = mMyParty.mUser;
		mRowBackgroundBitmap = rowBackgroundBitmap;
	}

	/**
	 * Each record needs UserName, a numeric AvatarImageID, CurrentLevel and CurrentXP; a record
	 * whose lookup throws JSONException is logged and skipped, and the rest are still added.
	 */
	private void createFriendsObjectArray(JSONArray friendsArray) {
		mMyPartyObjectArray          = new ArrayList<MyPartyFriendsObject>();
		mMyPartyObjectArrayOrganizer = new HashMap<String, MyPartyFriendsObject>();
		int miArraySize              = friendsArray.length();
		for(int arrayIndex = 0; arrayIndex < miArraySize; arrayIndex ++) {
			try {
				mFriendsJSONObject            =  friendsArray.getJSONObject(arrayIndex);
				mFriendUserName               =  mFriendsJSONObject.getString("UserName");
				miAvatarID                    =  Integer.parseInt(mFriendsJSONObject.getString("AvatarImageID"));
				mCurrentLevel                 =  mFriendsJSONObject.getString("CurrentLevel");
				mCurrentXP                    =  mFriendsJSONObject.getString("CurrentXP");
				MyPartyFriendsObject myPartyFriendsObject = new MyPartyFriendsObject(mFriendUserName, mCurrentLevel, mCurrentXP, miAvatarID);
				mMyPartyObjectArray.add(myPartyFriendsObject);
				mMyPartyObjectArrayOrganizer.put(mFriendUserName, myPartyFriendsObject);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		//sorting by XP, highest first
		java.util.Collections.sort(mMyPartyObjectArray, this);
	}

	public int getCount() {
		return mMyPartyObjectArray.size();
	}

	/**
	 * The adapter hands out no items; the row buttons identify a friend by the user name stored in
	 * their tags instead.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}


	/**
	 * A given convertView is reused along with the view lookups cached in its tag, and a row is
	 * inflated only when none is given; each bind resets the tags, text, drawables and listeners.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v           = convertView;
		CVMyPartyFriendsRowObject viewholder;

		if(v == null){
			LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.mypartycommunityrow, null);
			v.setBackgroundDrawable(new BitmapDrawable(mRowBackgroundBitmap));

			viewholder = new CVMyPartyFriendsRowObject(v);
			v.setTag(viewholder);
		}else{
			viewholder = (CVMyPartyFriendsRowObject)v.getTag();
		}

		MyPartyFriendsObject myPartyFriendsObject = mMyPartyObjectArray.get(position);

		mFriendUserName = myPartyFriendsObject.mFriendUserName;
		miAvatarID      = myPartyFriendsObject.miAvatarID;
		mCurrentLevel   = myPartyFriendsObject.mCurrentLevel;
		mCurrentXP      = myPartyFriendsObject.mCurrentXP;

		// The click listeners read these tags, so a recycled row acts on the friend it currently
		// shows.
		viewholder.mMyPartyDelete.setTag(mFriendUserName);
		viewholder.mMyPartyFarm.setTag(mFriendUserName);
		viewholder.mMyPartyLevel_XP.setText(String.format(mContext.getString(R.string.myparty_level_xp), mCurrentLevel, mCurrentXP));
		viewholder.mMyPartyUsername.setText(mFriendUserName);

		// Only IDs 1 to 4 set an image; any other ID leaves the avatar view as it was.
		if(miAvatarID == 1) {
			viewholder.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_1);
		}else if (miAvatarID == 2) {
			viewholder.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_2);
		}else if(miAvatarID == 3) {
			viewholder.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_3);
		}else if(miAvatarID == 4) {
			viewholder.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_4);
		}

		CVUtils.setStateListDrawables(viewholder.mMyPartyDelete, new BitmapDrawable(mMyParty.mDeleteBitmap),
													new BitmapDrawable(mMyParty.mDeleteBitmapPressed));
		viewholder.mMyPartyDelete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
				mMyParty.removeFriend(v.getTag().toString());
			}
		});

		CVUtils.setStateListDrawables(viewholder.mMyPartyFarm, new BitmapDrawable(mMyParty.mFarmBitmap),
													new BitmapDrawable(mMyParty.mFarmBitmapPressed));
		viewholder.mMyPartyFarm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
				// Offline taps play the alert sound and show the connection error dialog instead,
				// so sendResult is reached only while a connection is available.
				if(CVUtils.isOnline(mContext)){
					//we are not going to pause music here
					mMyParty.mbPauseMusic = false;
					mMyParty.sendResult(v.getTag().toString());
				}else{
					CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_alert);
					mMyParty.createAlertDialog(mContext.getResources().getString(R.string.myparty_connectionerror), mContext.getResources().getString(R.string.myparty_connectionerrormessage));
				}

			}
		});

		return v;
	}


	/**
	 * Removes that exact instance from the list and then drops the map key; an unknown name
	 * removes nothing, but the view is still refreshed.
	 */
	void removeRowEntry(String friendUserName) {

		if(mMyPartyObjectArray != null){

			mMyPartyObjectArray.remove(mMyPartyObjectArrayOrganizer.get(friendUserName));
			mMyPartyObjectArrayOrganizer.remove(friendUserName);
			notifyDataSetChanged();
		}

	}

	class MyPartyFriendsObject {

		String  mFriendUserName, mCurrentLevel, mCurrentXP;
		int     miRequestSent, miAvatarID;

		public MyPartyFriendsObject(String friendUserName, String currentLevel, String currentXP, int avatarID) {
			mFriendUserName = friendUserName;
			mCurrentLevel = currentLevel;
			mCurrentXP = currentXP;
			miAvatarID = avatarID;
		}
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class CVMyPartyFriendsRowObject {

		ImageView  mMyPartyFarm, mMyPartyAvatar, mMyPartyDelete;
		TextView   mMyPartyUsername, mMyPartyLevel_XP;

		CVMyPartyFriendsRowObject(View view) {
			mMyPartyDelete = (ImageView) view.findViewById(R.id.myparty_community_invite);
			mMyPartyFarm = (ImageView)view.findViewById(R.id.myparty_community_farm);
			mMyPartyAvatar = (ImageView)view.findViewById(R.id.myparty_community_avatar);
			mMyPartyUsername = (TextView)view.findViewById(R.id.myparty_community_username);
			mMyPartyLevel_XP = (TextView)view.findViewById(R.id.myparty_community_level);
		}
	}


	/**
	 * Sorts by XP from highest to lowest by comparing the second argument with the first: for XP
	 * "900" against "1200" it returns a positive number, so the friend with 1200 comes first. The
	 * XP strings must parse as integers.
	 */
	@Override
	public int compare(MyPartyFriendsObject myPartyFriendsObject1, MyPartyFriendsObject myPartyFriendsObject2) {
		return Integer.valueOf(myPartyFriendsObject2.mCurrentXP).compareTo(Integer.valueOf(myPartyFriendsObject1.mCurrentXP));
	}


}
