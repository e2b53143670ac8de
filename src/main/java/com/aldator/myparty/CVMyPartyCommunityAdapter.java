/*
 * Adapts a JSON array of community players to list rows for the CVMyParty activity, which must be
 * the Context passed in. The constructor copies the array without the entry whose user name
 * matches the activity's user, and createCommunityObjectArray parses each remaining entry into a
 * MyPartyCommunityObject. Each object is kept both in a list, which gives row order, and in a map
 * keyed by user name, and both hold the same instances. getView recycles rows through a holder
 * stored as the view tag, fills in name, level/XP and avatar, and wires the invite and visit-farm
 * buttons back to activity methods. removeRowEntry flips a row's friend flag and triggers a
 * rebind.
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

class CVMyPartyCommunityAdapter extends BaseAdapter {    
    
    CVMyParty mMyParty;    
    RelativeLayout mMyPartyCommunityPostRow;
    
    //dynamic data
    int miAvatarID = 0;
    int miFriend   = 0;
    
    /**
     * Scratch values that createCommunityObjectArray and getView both overwrite for the entry
     * currently being parsed or bound; nothing depends on them between calls.
     */
    String mFriendUserName;
    
    String mCurrentLevel;
    String mCurrentXP; 
    /**
     * Read once in the constructor; later changes on the activity do not affect filtering.
     */
    String mUser; //The user own user name so you dont get your own username on the community list
    
    /**
     * Row order for getCount and getView, after own-user and unparseable entries have been
     * dropped.
     */
    ArrayList<MyPartyCommunityObject> mMyPartyObjectArray;
    /**
     * Lookup by user name for removeRowEntry; if two entries share a name, the list keeps both but
     * the map points only to the later one.
     */
    HashMap<String, MyPartyCommunityObject> mMyPartyObjectArrayOrganizer;
    
    //Objects declaration    
    Context mContext;
    
    /**
     * Filtered copy, so the caller's array is not modified.
     */
    JSONArray mCommunityArray;    
    JSONObject mCommunityJSONObject;
    
    
    View mView;
    
    /**
     * Shared as the background of every newly inflated row; recycled rows keep the background they
     * already have.
     */
    Bitmap mRowBackgroundBitmap;
    
    CVMyPartyCommunityAdapter(Context context,JSONArray communityArray, Bitmap rowBackgroundBitmap)
    {
        super();  
        
        this.mContext           = context;
        
        // Throws ClassCastException if the adapter is created from any Context other than a
        // CVMyParty.
        mMyParty = (CVMyParty) mContext;
        
        mUser = mMyParty.mUser;
        
        mRowBackgroundBitmap    = rowBackgroundBitmap;       
        
        //This is to eliminate your own username from the community list.
        int mCommunityJSONArrayLength = communityArray.length();
        this.mCommunityArray = new JSONArray();        
        for(int i = 0; i < mCommunityJSONArrayLength ; i++)
        {
            try
            {
                mCommunityJSONObject = communityArray.getJSONObject(i);
                // Example: names A, me, B with mUser "me" give a filtered array of A, B. An entry
                // without a user name throws and is skipped after the stack trace is printed.
                if(!mCommunityJSONObject.getString(CVMyPartyConstants.ksmUSER_NAME).equals(mUser))
                {
                    this.mCommunityArray.put(mCommunityJSONObject);
                }
            } 
            catch (JSONException e) 
            {                
                e.printStackTrace();
            } 
        }        
        // Clears the scratch reference so the last parsed entry is not kept by this field.
        mCommunityJSONObject = null; 
        
        createCommunityObjectArray(this.mCommunityArray);
      
    }
    
    /**
     * Rebuilds both collections from scratch on each call, so earlier contents are discarded.
     */
    private void createCommunityObjectArray(JSONArray communityArray)
    {
        mMyPartyObjectArray          = new ArrayList<MyPartyCommunityObject>();
        mMyPartyObjectArrayOrganizer = new HashMap<String, CVMyPartyCommunityAdapter.MyPartyCommunityObject>();
        
        int mCommunityJSONArrayLength = communityArray.length();
        
        for(int mArrayPosition = 0; mArrayPosition < mCommunityJSONArrayLength; mArrayPosition++)
        {
            try
            {                
                mCommunityJSONObject = communityArray.getJSONObject(mArrayPosition);
                
                mFriendUserName   = mCommunityJSONObject.getString(CVMyPartyConstants.ksmUSER_NAME);
                // The avatar ID arrives as a string; a non-numeric value throws
                // NumberFormatException, which the JSONException handler does not catch, so it
                // propagates out of the constructor.
                miAvatarID        = Integer.parseInt(mCommunityJSONObject.getString(CVMyPartyConstants.ksmAVATAR_ID));
                mCurrentLevel     = mCommunityJSONObject.getString(CVMyPartyConstants.ksmCURRENT_LEVEL);
                mCurrentXP        = mCommunityJSONObject.getString(CVMyPartyConstants.ksmCURRENT_XP);                
                miFriend          = mCommunityJSONObject.getInt(CVMyPartyConstants.ksmISFRIEND);
                
                MyPartyCommunityObject mPartyCommunityItemRow = new MyPartyCommunityObject(mFriendUserName, mCurrentLevel, mCurrentXP, miAvatarID, miFriend);
                
                // Adding happens only after every field has been read, so an entry missing any key
                // leaves no partial row behind.
                mMyPartyObjectArray.add(mPartyCommunityItemRow);
                mMyPartyObjectArrayOrganizer.put(mFriendUserName, mPartyCommunityItemRow);
                
            } 
            catch (JSONException e) 
            {                
                e.printStackTrace();
            }  
        }
    }
    
    public int getCount() 
    {
        // Row count is the size of the parsed list, not of the JSON array passed in.
        return mMyPartyObjectArray.size();
    }

    public Object getItem(int position) 
    {        
        return null;
    }

    public long getItemId(int position) 
    {        
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) 
    {        
        View view = convertView;
        CVMyPartyCommunityRowObject mRowObject;
        // Inflation, background and holder lookup happen only for new rows; recycled rows reuse
        // the holder stored in their tag.
        if (view == null)
        {
            LayoutInflater mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.mypartycommunityrow, null);
            
            view.setBackgroundDrawable(new BitmapDrawable(mRowBackgroundBitmap));
                
            mRowObject = new CVMyPartyCommunityRowObject(view);
            
            view.setTag(mRowObject);        
        }
        else
        {
            mRowObject = (CVMyPartyCommunityRowObject)view.getTag();
        }
        
        MyPartyCommunityObject mMyPartyCommunityObject = mMyPartyObjectArray.get(position);
        
        mFriendUserName  = mMyPartyCommunityObject.mFriendUserName;
        miAvatarID       = mMyPartyCommunityObject.miAvatarID;
        mCurrentLevel    = mMyPartyCommunityObject.mCurrentLevel;
        mCurrentXP       = mMyPartyCommunityObject.mCurrentXP;
        miFriend         = mMyPartyCommunityObject.miFriend;
        
        // The buttons carry the user name as their tag, so the listeners read the name from the
        // clicked view instead of capturing the row position.
        mRowObject.mMyPartyInvite.setTag(mFriendUserName);
        mRowObject.mMyPartyFarm.setTag(mFriendUserName);
        
        // The format string receives level first, then XP.
        mRowObject.mMyPartyLevel_XP.setText(String.format(mContext.getString(R.string.myparty_level_xp), mCurrentLevel, mCurrentXP));
        mRowObject.mMyPartyUsername.setText(mFriendUserName);
        
        // Avatar IDs 1 to 4 are compared against the tab constants and select one of four activity
        // bitmaps; any other ID sets no image, so the view keeps whatever it last showed.
        if(miAvatarID == CVMyPartyConstants.ksmTAB_COMMUNITY)
        {
            mRowObject.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_1);
        }        
        else if(miAvatarID == CVMyPartyConstants.ksmTAB_FRIENDS)
        {
            mRowObject.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_2);
        }        
        else if(miAvatarID == CVMyPartyConstants.ksmTAB_WALL)
        {
            mRowObject.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_3);
        }        
        else if(miAvatarID == CVMyPartyConstants.ksmTAB_INVITE)
        {
            mRowObject.mMyPartyAvatar.setImageBitmap(mMyParty.mAvatarBitmap_4);            
        }
        
        //Invite
        if(miFriend == 0) //Is not a friend, active the invite button!
        {
            // Reached only when IsFriend is 0; enabled state, drawables and listener are all reset
            // because a recycled row may come from a friend row.
            mRowObject.mMyPartyInvite.setEnabled(true);
            
            CVUtils.setStateListDrawables(mRowObject.mMyPartyInvite, new BitmapDrawable(mMyParty.mInviteFriendsBitmap), new BitmapDrawable(mMyParty.mInviteFriendsBitmapPressed));
            
            mRowObject.mMyPartyInvite.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {   
                    CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
                    
                    // The name passed on is the tag set on this button during the most recent
                    // bind.
                    mMyParty.inviteFriend(v.getTag().toString());
                }
            });
        }
        else
        {
            // Any non-zero flag, including the 1 written by removeRowEntry, shows the disabled
            // invite bitmap.
            mRowObject.mMyPartyInvite.setEnabled(false);
            mRowObject.mMyPartyInvite.setBackgroundDrawable(new BitmapDrawable(mMyParty.mInviteFriendsBitmapDisable));
        }
        
        
        //you cant invite yourself
        if(mUser.equals(mFriendUserName))
        {
            mRowObject.mMyPartyInvite.setVisibility(View.INVISIBLE);
        }
        else
        {
            // Visibility is set in both branches so a recycled row never keeps the previous row's
            // setting.
            mRowObject.mMyPartyInvite.setVisibility(View.VISIBLE);
        }
        
        //Visit farm
        CVUtils.setStateListDrawables(mRowObject.mMyPartyFarm, new BitmapDrawable(mMyParty.mFarmBitmap), new BitmapDrawable(mMyParty.mFarmBitmapPressed));
        
        // The listener is replaced on every bind so it always belongs to the current row.
        mRowObject.mMyPartyFarm.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) 
            {                
                CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
                
                // Only when online is music pausing turned off and the user name handed to the
                // activity; offline, an alert sound plays and a connection-error dialog is shown
                // instead.
                if(CVUtils.isOnline(mContext))
                {
                    mMyParty.mbPauseMusic = false;
                    
                    mMyParty.sendResult(v.getTag().toString());
                }
                else
                {
                    CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_alert);
                    
                    mMyParty.createAlertDialog(mContext.getResources().getString(R.string.myparty_connectionerror) 
                                              , mContext.getResources().getString(R.string.myparty_connectionerrormessage)
                                              );
                }
            }
        });
        
        return view;
    }
    /*Marks the user as a friend once invited, so the invite button gets disabled*/
    void removeRowEntry(String friendName)
    {
        // Nothing happens before the list has been built.
        if(mMyPartyObjectArray != null)
        {
            // The map returns the same instance the list holds, so indexOf finds it; a name absent
            // from the map yields null, index -1, and an IndexOutOfBoundsException.
            mMyPartyObjectArray.get(mMyPartyObjectArray.indexOf(mMyPartyObjectArrayOrganizer.get(friendName))).miFriend = 1;
            // Rebinding visible rows sends this entry through getView's non-zero branch, which
            // disables its invite button.
            notifyDataSetChanged();
        }
    }  
    
    /**
     * View holder: finds the row's child views once per inflated row so later binds skip the
     * lookups.
     */
    class CVMyPartyCommunityRowObject
    {
        ImageView mMyPartyInvite;
        ImageView mMyPartyFarm;
        ImageView mMyPartyAvatar;
        TextView  mMyPartyUsername;
        TextView  mMyPartyLevel_XP;
        
        CVMyPartyCommunityRowObject(View view)
        {
            mMyPartyInvite = (ImageView)view.findViewById(R.id.myparty_community_invite);
            mMyPartyFarm = (ImageView)view.findViewById(R.id.myparty_community_farm);
            mMyPartyAvatar = (ImageView)view.findViewById(R.id.myparty_community_avatar);
            mMyPartyUsername = (TextView)view.findViewById(R.id.myparty_community_username);
            mMyPartyLevel_XP = (TextView)view.findViewById(R.id.myparty_community_level);
        }
    }
    
    /**
     * Parsed form of one community entry; level and XP stay as the strings received, and miFriend
     * is changed later by removeRowEntry.
     */
    class MyPartyCommunityObject
    {
        String mFriendUserName;
        
        String mCurrentLevel;
        
        String mCurrentXP;  
        
        int miAvatarID;
        
        int miFriend;
        
        public MyPartyCommunityObject(String friendUserName, String currentLevel, String currentXP, int avatarID, int friend)
        {
            mFriendUserName = friendUserName;
                
            mCurrentLevel = currentLevel;
            mCurrentXP = currentXP;
            
            miAvatarID = avatarID;
            
            miFriend = friend;
        }
    }

}
