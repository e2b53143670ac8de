/*
 * Turns a JSON array of wall posts into list rows for the CVMyParty activity, which the context is
 * cast to. The constructor parses each entry into a MyPartyWallObject. Each object is kept in an
 * ordered list that drives getCount and getView, and also in a map keyed by message ID that
 * removeRowEntry uses to find the same instance. getView binds one post to a recycled row and
 * formats its age with calculateTime. When the activity's mFriendUserID is null, it wires the
 * delete and farm buttons to activity callbacks; otherwise it hides both.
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

import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.utils.CVUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CVMyPartyWallAdapter extends BaseAdapter 
{
	Context mContext;
	/**
	 * The context cast to CVMyParty. It supplies the user name, the button bitmaps, mFriendUserID
	 * and the callbacks for removing a post, sending a result and showing an alert.
	 */
	CVMyParty mMyParty;

	/**
	 * Scratch values overwritten by each getView call for the row being bound, so between calls
	 * they hold only the most recently bound row.
	 */
	String mMessageID;
	String mFriendID;
	String mWallMessage;
	String mPostTime;
	long mlWallPostTime;
	String mUser;

	JSONObject mWallJSONObject;	
	
	/**
	 * The list fixes display order as it came from the JSON array. The map points to the same
	 * instances by MessageID. With duplicate IDs the list keeps both entries while the map keeps
	 * only the later one.
	 */
	ArrayList<MyPartyWallObject> mMyPartyObjectArray;
	HashMap<String, MyPartyWallObject> mMyPartyObjectArrayOrganizer;	
	
    RelativeLayout mMyPartyWallPostRow;
	Bitmap mRowBackgroundBitmap;
    
	/**
	 * One post's data. mbEnable starts true and is cleared when delete is tapped; because it lives
	 * on the post and not the view, a recycled row shows that post's button state.
	 */
	class MyPartyWallObject{
		
		String mMessageId;
		String mFriendId;
		String mMessage;
		long mlPostTime;
		boolean mbEnable = true;
		
		public MyPartyWallObject(String inMessageId, String inFriendId, 
				String inMessage, long inlPostTime)
		{
			mMessageId = inMessageId;
			mFriendId = inFriendId;
			mMessage = inMessage;
			mlPostTime = inlPostTime;				
		}
	}
		
	/**
	 * The cast throws ClassCastException unless the context is a CVMyParty. The post list is built
	 * before mUser is read.
	 */
	CVMyPartyWallAdapter(Context inContext, JSONArray inWallArray, Bitmap inRowBackgroundBitmap)
	{
		mContext = inContext;
		
		mMyParty = (CVMyParty)mContext;
		
		createWallObjectArray(inWallArray);	

		mUser = mMyParty.mUser;	
		
		mRowBackgroundBitmap = inRowBackgroundBitmap;
	}

	/**
	 * Replaces both collections. An entry missing any of the four keys, or holding a value of the
	 * wrong type, throws JSONException and is skipped after printing, so getCount can be smaller
	 * than the array length.
	 */
	private void createWallObjectArray(JSONArray inWallArray)
	{
		mMyPartyObjectArray = new ArrayList<MyPartyWallObject>();
		mMyPartyObjectArrayOrganizer = new HashMap<String, MyPartyWallObject>();
		
		int iLength = inWallArray.length();
		
		for (int i = 0; i < iLength; i++)
		{
			try 
			{
				// The field is reused as scratch for each entry in turn.
				mWallJSONObject = inWallArray.getJSONObject(i);

				String sMessageID = mWallJSONObject.getString("MessageID");
				MyPartyWallObject oWallObject = 
						new MyPartyWallObject(
								sMessageID,
								mWallJSONObject.getString("FriendID"),
								mWallJSONObject.getString("WallMessage").replace(mFriendID + " says: ",""),
								mWallJSONObject.getLong("WallPostTime"));
				
				mMyPartyObjectArray.add(oWallObject);
				mMyPartyObjectArrayOrganizer.put(sMessageID, oWallObject);						
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}			
		}		
	}
	
	@Override
	public int getCount() 
	{
		return mMyPartyObjectArray.size();
	}

	/**
	 * Both return constants; rows reach their data through the position index into
	 * mMyPartyObjectArray instead.
	 */
	@Override
	public Object getItem(int position) 
	{
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A view is inflated, given its background and given a holder only when no view is passed
		// in to recycle. The holder is stored as the tag, so the findViewById lookups run once per
		// row view.
		View vWallRow = convertView;			
		CVMypartyWallRowObject wallRow;
		
		if (vWallRow == null)
		{
			LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vWallRow = inflater.inflate(R.layout.mypartywallrow, null); 
			
			vWallRow.setBackgroundDrawable(new BitmapDrawable(mRowBackgroundBitmap));
			
			wallRow = new CVMypartyWallRowObject(vWallRow);
			
			vWallRow.setTag(wallRow);
		}
		else
		{
			wallRow = (CVMypartyWallRowObject) vWallRow.getTag();
		}

		// The position indexes the list directly, so it must be below getCount.
		final MyPartyWallObject rowObject = mMyPartyObjectArray.get(position);		
		
		mMessageID = rowObject.mMessageId;	
		mFriendID = rowObject.mFriendId;		
		// Strips the poster's own prefix from the text: for friend "bob", "bob says: hi" displays
		// as "hi".
		mWallMessage = rowObject.mMessage.replace(mFriendID + " says: ","");
		mlWallPostTime = rowObject.mlPostTime;
		
		// A final copy, so the delete listener can reach this row's holder.
		final CVMypartyWallRowObject object = wallRow;
		
		// The delete button's tag carries the post object and the farm button's tag carries the
		// friend ID; the click listeners read them back from the view.
		wallRow.mMyPartyDeletePost.setTag(rowObject);
		wallRow.mMyPartyFarm.setTag(mFriendID);
		wallRow.mMyPartyUsername.setText(mFriendID);
		wallRow.mMyPartyWallPostTime.setText(calculateTime(mlWallPostTime));
		wallRow.mMyPartyWallMessage.setText(mWallMessage);
		
		// The farm button is hidden on the user's own posts. mUser must be non-null here.
		if (mUser.equals(mFriendID))
		{
			wallRow.mMyPartyFarm.setVisibility(View.GONE);
		}
		else
		{
			wallRow.mMyPartyFarm.setVisibility(View.VISIBLE);
		}
		
		// Listeners and drawables are set again on every bind, replacing whatever the recycled
		// view had for an earlier post.
		if (mMyParty.mFriendUserID == null)
		{
			CVUtils.setStateListDrawables(
					wallRow.mMyPartyDeletePost,
					new BitmapDrawable(mMyParty.mDeleteBitmap),
					new BitmapDrawable(mMyParty.mDeleteBitmapPressed));  
			
			wallRow.mMyPartyDeletePost.setOnClickListener(
					new View.OnClickListener()
					{
					   @Override
					   public void onClick(View v)
					   {    	
						   CVObjectRegistry.getInstance().getSoundManager(
								   mContext.getApplicationContext()).play(
										   mContext, R.raw.common_button);	
						   
						   // Disables the button before asking the activity to remove the post,
						   // and records that on the post so the disabled state survives
						   // recycling.
						   rowObject.mbEnable = false;
						   object.mMyPartyDeletePost.setEnabled(rowObject.mbEnable);						   
						   
						   MyPartyWallObject tagObject = (MyPartyWallObject)v.getTag();
						   
						   mMyParty.removeWallPost(tagObject.mMessageId);
					   }
					});
			
			CVUtils.setStateListDrawables(
					wallRow.mMyPartyFarm,
					new BitmapDrawable(mMyParty.mFarmBitmap),
					new BitmapDrawable(mMyParty.mFarmBitmapPressed));  
			
			wallRow.mMyPartyFarm.setOnClickListener(
					new View.OnClickListener()
					{
					   @Override
					   public void onClick(View v)
					   {    
						   CVObjectRegistry.getInstance().getSoundManager(
								   mContext.getApplicationContext()).play(
										   mContext, R.raw.common_button);
						   
						   // When online, clears mbPauseMusic and passes the friend ID from the
						   // tag to sendResult. When offline, it plays the alert sound and shows a
						   // connection error dialog.
						   if (CVUtils.isOnline(mContext))
						   {
							   mMyParty.mbPauseMusic = false;
							   mMyParty.sendResult(v.getTag().toString());
						   }
						   else
						   {
							   CVObjectRegistry.getInstance().getSoundManager(
									   mContext.getApplicationContext()).play(
											   mContext, R.raw.common_alert);	
							   
							   mMyParty.createAlertDialog(
									   mContext.getResources().getString(R.string.myparty_connectionerror), 
									   mContext.getResources().getString(R.string.myparty_connectionerrormessage));
						   }
					   }
					});				
			// Reapplies this post's enable state, because a recycled view may still show another
			// post's state.
			wallRow.mMyPartyDeletePost.setEnabled(rowObject.mbEnable);
		}	
		else
		{
			// INVISIBLE keeps the buttons' layout space, so row layout matches the other branch.
			wallRow.mMyPartyDeletePost.setVisibility(View.INVISIBLE);
			wallRow.mMyPartyFarm.setVisibility(View.INVISIBLE);			
		}
		
		return vWallRow;
	}

    /**
     * lPostTime is in seconds since the epoch, matching the current time divided by 1000. The age
     * is truncated into the largest fitting unit. For example, 7500 s becomes 125 min, which is 60
     * or more, so it becomes 2 hours and uses the hour string. 200000 s becomes 3333 min, then 55
     * h, then 2 days.
     */
    String calculateTime(long lPostTime)
    {
        long lCurTime = System.currentTimeMillis()/1000;
    	
        String sTimeString;
        int iTemp;
        
        iTemp = (int)(lCurTime - lPostTime);
        // A post time in the future is clamped to an age of zero.
        if (iTemp < 0)  iTemp = 0;

        if (iTemp < 60)    
        {
            // After the clamp this case is exactly zero, which uses the string that takes no
            // number.
            if(iTemp <= 0)
            	sTimeString = mContext.getString(R.string.myparty_wall_time_second_ago);
            else
            	sTimeString = String.format(
            			mContext.getString(R.string.myparty_wall_time_second), iTemp);
        }
        else    // 60+ sec
        {
            iTemp = iTemp/60;    // minutes
            if (iTemp < 60)        // min
            {
                sTimeString = String.format(
                		mContext.getString(R.string.myparty_wall_time_minute), iTemp);
            }
            else    
            {
                iTemp = iTemp/60;    // hours
                if (iTemp < 24)    
                {
                    sTimeString = String.format(
                    		mContext.getString(R.string.myparty_wall_time_hour), iTemp);
                }
                else    
                {
                    iTemp = iTemp/24;    	// days
                    sTimeString = String.format(
                    		mContext.getString(R.string.myparty_wall_time_day), iTemp);
                }
            }
        }
        mPostTime = sTimeString;
        return mPostTime;
    }
    
    /**
     * Looks up the object by message ID and removes that instance from the list. For an unknown ID
     * the map returns null and nothing is removed. notifyDataSetChanged makes the list redraw with
     * the new count.
     */
    void removeRowEntry(String inMessageId)
    {
    	if (this.mMyPartyObjectArray != null)
    	{
    		mMyPartyObjectArray.remove(mMyPartyObjectArrayOrganizer.get(inMessageId));
    		mMyPartyObjectArrayOrganizer.remove(inMessageId);
    		
    		this.notifyDataSetChanged();
    	}
    }
}
