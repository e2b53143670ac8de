/*
 * Runs the MyParty screen, which shows wall, community, friends and invite tabs over one shared
 * set of views. A tab touch, a keyboard action or a row callback sets miMessageType and calls
 * sendRequest. That method counts the request in miRequestCounter and starts a CVParseThread,
 * handing it this activity, the id and the type. parseJSON then makes the server calls, stores the
 * reply in one of the JSON array fields and posts a result code to mHandler, which rebuilds the
 * list of the tab still selected and lowers the counter. A visible progress bar serves as the busy
 * lock that tab switches, searches, posts and back presses check, while mIgnoreTouch makes
 * dispatchTouchEvent swallow every touch.
 */
package com.aldator.myparty;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldator.CVApplication;
import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.game.dialog.CVAlertDialog;
import com.aldator.serverconnect.CVGenericParser;
import com.aldator.serverconnect.CVHttpPostConnect;
import com.aldator.serverconnect.CVParseThread;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

import java.io.FileNotFoundException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//This is the main MyParty Activity each tab of MyParty is handled here
public class CVMyParty extends Activity implements CVGenericParser, View.OnTouchListener, TextView.OnEditorActionListener 
{
//MyParty Layout widget defination	
	RelativeLayout mMyPartyBackgroundLayout, mMyPartyScrollLayout, mMyPartyWallInnerLayout, 
				   mMyPartyCommunityInnerLayout,mMyPartyWallPostLayout, mMyPartyCommunityLayout, 
				   mMyPartyProgressBarLayout, mMyPartyCommunityOptionLayout, mMyPartyFriendOptionLayout, 
				   mMyPartyInviteOptionLayout;
	LinearLayout mLeftOptionLayout;
	TextView mProgressBarText, mOptionTitle;
	EditText mWallPostField, mSearchField;
	ImageView mClose, mWall, mCommunity, mFriends, mInvite, mWallPost, 
			  mCommunitySearch, mInviteFriend;
	
	/**
	 * Each button has a normal and a pressed image that onTouch swaps on touch down and touch up.
	 * createBitmap creates all of these bitmaps once, and they are kept until onDestroy recycles
	 * them through mBitmapRecycler.
	 */
	Bitmap mSearchBitmap, mCommunityBitmap, mWallBitmap, mFriendsBitmap, mInviteBitmap, 
		   mMyPartyBackgroundBitmap, mMypartyScrollLayoutBitmap, mWallPostBitmap, 
		   mWallPostBitmapPressed, mFriendsBitmapPressed, mInviteBitmapPressed, 
		   mCommunityBitmapPressed, mFarmBitmap, mFarmBitmapPressed, mWallBitmapPressed, 
		   mInviteFriendsBitmap, mInviteFriendsBitmapDisable, mInviteFriendsBitmapPressed, 
		   mSearchBitmapPressed, mDeleteBitmap, mDeleteBitmapPressed, mAcceptBitmap, 
		   mAcceptBitmapPressed, mCloseBitmap, mCloseBitmapPressed, mFixedBarBitmap, 
		   mListBarBitmap, mAvatar, mAvatarBitmap_1, mAvatarBitmap_2, mAvatarBitmap_3, mAvatarBitmap_4;
	
//Adapter class defination for each tab	
	private CVMyPartyCommunityAdapter 	mMyPartyCommunity;
	/**
	 * The adapters stay null until the first reply for their tab builds a list, and each rebuild
	 * replaces the adapter with a new one over the newest array. The handler checks them for null
	 * before removing a row.
	 */
	private CVMyPartyFriendsAdapter 	mMyPartyFriends;
	private CVMyPartyInviteAdapter 		mMyPartyInvite;
	private CVMyPartyWallAdapter 		mMyPartyWall;
	
//List view reference for each tab
	ListView mWallList = null, mCommunityList = null, mFriendsList = null, mInviteList = null;
	
//Miscellaneous variables
	String mMessageID, mFriendName, mFriendUserID, mDialogTitleString, mDialogMessageString, mUser;
	AlertDialog.Builder mBuilder;
	/**
	 * miMessageType is the request code the next sendRequest uses, and miCurrentTab decides which
	 * list a reply may rebuild. miRequestCounter counts the requests started but not yet answered.
	 * miHandleFriendRequestStatus holds 311 or 312 for the next 109 request, and miCount is the
	 * last Count that parseJSON read.
	 */
	int miMessageType, miCurrentTab, miRequestCounter, miHandleFriendRequestStatus, miCount;
	Handler mHandler;
	/**
	 * Every bitmap that createBitmap stores in a field is also added here, so that onDestroy can
	 * recycle all of them in one loop.
	 */
	ArrayList<Bitmap> mBitmapRecycler;

// JSON arrays holding the data displayed in the MyParty lists 	
	JSONArray mWallArray, mCommunityArray, mFriendsArray, mInviteArray; 
	
//Flag is used to determine whether community tab is selected
	boolean mbCommunitySelected, mbFriendsFarm = false, mbPauseMusic = true, mIgnoreTouch = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		// The view lookups below only succeed after setContentView, and every later method relies
		// on these fields being set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myparty);
		
		//Associate members with proper resources
		mMyPartyBackgroundLayout 		= (RelativeLayout) findViewById(R.id.myparty_layout);
		mMyPartyScrollLayout 			= (RelativeLayout) findViewById(R.id.myparty_scroll_layout);
		mMyPartyWallInnerLayout 		= (RelativeLayout) findViewById(R.id.myparty_wall_post_inner_layout);
		mMyPartyCommunityInnerLayout 	= (RelativeLayout) findViewById(R.id.myparty_community_post_inner_layout);
		mMyPartyWallPostLayout 			= (RelativeLayout) findViewById(R.id.mypartywalllayout);
		mMyPartyCommunityLayout 		= (RelativeLayout) findViewById(R.id.mypartycommunitylayout);
		mMyPartyProgressBarLayout 		= (RelativeLayout) findViewById(R.id.myparty_progressbarlayout);
		mMyPartyCommunityOptionLayout 	= (RelativeLayout) findViewById(R.id.myparty_community_layout);
		mMyPartyFriendOptionLayout 		= (RelativeLayout) findViewById(R.id.myparty_friends_layout);
		mMyPartyInviteOptionLayout 		= (RelativeLayout) findViewById(R.id.myparty_invite_layout);
		mLeftOptionLayout 				= (LinearLayout) findViewById(R.id.myparty_left_option); 
		mProgressBarText 				= (TextView) findViewById(R.id.myparty_progressbar_text);
		mOptionTitle 					= (TextView) findViewById(R.id.myparty_right_option_title);
		mSearchField 					= (EditText) findViewById(R.id.myparty_community_search_text);
		mWallPostField 					= (EditText) findViewById(R.id.myparty_wall_post_text);
		mClose 							= (ImageView) findViewById(R.id.myparty_close);
		mWall 							= (ImageView) findViewById(R.id.myparty_wall);
		mCommunity 						= (ImageView) findViewById(R.id.myparty_community);
		mFriends 						= (ImageView) findViewById(R.id.myparty_friends);
		mInvite 						= (ImageView) findViewById(R.id.myparty_invite);
		mWallPost 						= (ImageView) findViewById(R.id.myparty_wall_post_button);
		mCommunitySearch 				= (ImageView) findViewById(R.id.myparty_community_search_button);
		
		//Set the OnTouch & OnEditorAction(Keyboard for serch & wall post edit text) listener for view 
		mSearchField.setOnEditorActionListener(this);
		mWallPostField.setOnEditorActionListener(this);
		mWall.setOnTouchListener(this);
		mCommunity.setOnTouchListener(this);
		mInvite.setOnTouchListener(this);
		mFriends.setOnTouchListener(this);
		mClose.setOnTouchListener(this);
		mCommunitySearch.setOnTouchListener(this);
		mWallPost.setOnTouchListener(this);
		
		// Mode 0 is private mode. If no user id is stored, mUser is the empty string, and that
		// value is then compared with friend ids and with the search text.
		SharedPreferences settings = getSharedPreferences("aldator", 0);
		mUser = settings.getString("userid", "");
			
		//Create handler to handle events comming from server
		mHandler = new Handler()
		{
			// Replies are posted from parseJSON. This handler belongs to the thread that ran
			// onCreate, so every view update happens there. Kinds: 1 wall, 3 community list or
			// search, 4 friends, 5 invites, 2 and 12 connection errors, 6/9/10/11 row removals
			// keyed by msg.obj, 7 lock options, 8 invite status, 13 a completion with nothing to
			// show, 14 an unreadable reply.
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				
				// Messages that arrive after finish() has begun are dropped, so no view or dialog
				// is touched on a screen that is closing.
				if(CVMyParty.this.isFinishing() == false)
				{
					//Wall list received
					if(msg.what == CVMyPartyConstants.ksmHANDLER_UPDATE_WALL)
					{
						// parseJSON has already stored the new array either way; the list is only
						// rebuilt if the wall tab is still the selected one.
						if(miCurrentTab == CVMyPartyConstants.ksmTAB_WALL)
							createWallList();
						
						// Each finished request lowers the counter once, and the bar only hides at
						// zero. For example, two requests in flight give 2, then 1 after the first
						// reply, then 0, at which point the bar and the busy lock go away.
						miRequestCounter--;
						mIgnoreTouch = false;
						
						if(miRequestCounter == 0)
							mMyPartyProgressBarLayout.setVisibility(View.GONE);
						
					//Community list received
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_UPDATE_COMMUNITY)
					{
						// Both the community load (106) and a search (127) end here, so the search
						// button that searchCommunity disabled is turned back on.
						mCommunitySearch.setEnabled(true);
						
						if(miCurrentTab == CVMyPartyConstants.ksmTAB_COMMUNITY)
							createCommunityList();
						
						miRequestCounter--;
						mIgnoreTouch = false;
						
						if(miRequestCounter == 0)
							mMyPartyProgressBarLayout.setVisibility(View.GONE);
						
					//Friends list received
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_UPDATE_FRIENDS)
					{
						if(miCurrentTab == CVMyPartyConstants.ksmTAB_FRIENDS)
							createFriendsList();
						
						// The friends branch, unlike the wall and community branches, does not
						// clear mIgnoreTouch itself; that happens only through
						// enableMyPartyOptions in createFriendsList, which runs only when the
						// friends tab is still selected.
						miRequestCounter--;
						
						if(miRequestCounter == 0)
							mMyPartyProgressBarLayout.setVisibility(View.GONE);
						
					//Invite list received
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_UPDATE_INVITE)
					{
						if(miCurrentTab == CVMyPartyConstants.ksmTAB_INVITE)
							createInvitationList();
						
						miRequestCounter--;
						
						if(miRequestCounter == 0)
							mMyPartyProgressBarLayout.setVisibility(View.GONE);
						
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED)
					{
						//Enable search button if connection error occurs
						if(msg.arg2 == 127 || msg.arg2 == 108 || msg.arg2 == 129)
							mCommunitySearch.setEnabled(true);
						
						// Connection errors hide the progress bar at once, even while other
						// requests are still counted, and they unlock the tabs before the error
						// dialog shows.
						mMyPartyProgressBarLayout.setVisibility(View.GONE);
						miRequestCounter--;
						mIgnoreTouch = false;
						
						enableMyPartyOptions(true);
						
						createAlertDialog(getResources().getString(R.string.myparty_connectionerror), 
										getResources().getString(R.string.myparty_connectionerrormessage));	
						
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_INTERNET_CONNECTION_LOST)
					{
						//Enable search button if timeout error occurs
						if(msg.arg2 == 127 || msg.arg2 == 108 || msg.arg2 == 129)
							mCommunitySearch.setEnabled(true);
						
						mMyPartyProgressBarLayout.setVisibility(View.GONE);
						miRequestCounter--;
						mIgnoreTouch = false;
						
						enableMyPartyOptions(true);
						
						createAlertDialog(getResources().getString(R.string.SL_NETWORK_CONNECTION_LOST_0), 
									      getResources().getString(R.string.SL_NETWORK_CONNECTION_LOST_1));
						
					//Invitation sent from the community list
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_INVITATION_SENT)
					{
						miRequestCounter--;
						
						// msg.obj is the name the invitation went to, so that player's row drops
						// out of the community list.
						if(mMyPartyCommunity != null)
							mMyPartyCommunity.removeRowEntry((String) msg.obj);
						
						if(miRequestCounter == 0)
							mMyPartyProgressBarLayout.setVisibility(View.GONE);
						
						enableMyPartyOptions(true);
						
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_DISSABLE_MYPARTY_OPTION)
					{
						// parseJSON queues this before a list load. It disables the tab buttons
						// and, through mIgnoreTouch, every touch, until a list rebuild or an error
						// enables them again.
						enableMyPartyOptions(false);
						
					//Wall post deleted
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_WALL_POST_REMOVED)
					{
						miRequestCounter--;
						
						if(mMyPartyWall != null)
							mMyPartyWall.removeRowEntry((String) msg.obj);
						
						if(miRequestCounter == 0)
							mMyPartyProgressBarLayout.setVisibility(View.GONE);
						
					//Friend request handled
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_INVITE_REMOVED)
					{
						miRequestCounter--;
						
						if(mMyPartyInvite != null)
							mMyPartyInvite.removeRowEntry((String) msg.obj);
						
						if(miRequestCounter == 0) 
							mMyPartyProgressBarLayout.setVisibility(View.GONE);
						
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_EMPTY_MESSAGE)
					{
						// 13 finishes a request that has nothing to show; it only lowers the
						// count.
						miRequestCounter--;
						
						if(miRequestCounter == 0) 
						{
							if(mMyPartyProgressBarLayout != null)
								mMyPartyProgressBarLayout.setVisibility(View.GONE); 
						}
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_EXCEPTION)
					{
						// An unreadable reply frees what the request locked: the search button,
						// the options and touches.
						if(msg.arg2 == 127 || msg.arg2 == 108 || msg.arg2 == 129)
							mCommunitySearch.setEnabled(true);
						
						enableMyPartyOptions(true);
						miRequestCounter--;
						
						if(miRequestCounter == 0) 
						{
							if(mMyPartyProgressBarLayout != null)
								mMyPartyProgressBarLayout.setVisibility(View.GONE); 
						}
						
					//Friend removed
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_FRIEND_REMOVED)
					{
						miRequestCounter--;
						
						if(mMyPartyFriends != null)
							mMyPartyFriends.removeRowEntry((String) msg.obj);
						
						if(miRequestCounter == 0) 
							mMyPartyProgressBarLayout.setVisibility(View.GONE);
						
					//Result status of a friend invitation
					}else if(msg.what == CVMyPartyConstants.ksmHANDLER_MESSAGE)
					{
						// arg1 is the XStatus from the invite reply. Codes 322, 321 and 309 show
						// their dialog and clear the typed name on the invite tab. Code 310 shows
						// its dialog and keeps the name. Any other code shows nothing.
						switch(msg.arg1)
						{
							case 322:
									mDialogTitleString   = getString(R.string.SL_ALREADY_FRIEND_HEADER);
									mDialogMessageString = getString(R.string.SL_ALREADY_FRIEND_DESC);
									// showDialog reuses the dialog once it exists; onPrepareDialog
									// copies these two fields into it each time.
									showDialog(CVMyPartyConstants.ksmMESSAGE_DIALOG);
									
									if(miCurrentTab == CVMyPartyConstants.ksmTAB_INVITE)
										mSearchField.setText("");
									
									break;
										
							case 321:
									mDialogTitleString   = getString(R.string.SL_PENDING_REQUEST_HEADER);
									mDialogMessageString = getString(R.string.SL_PENDING_REQUEST_DESC);
									showDialog(CVMyPartyConstants.ksmMESSAGE_DIALOG);
									
									if(miCurrentTab == CVMyPartyConstants.ksmTAB_INVITE)
										mSearchField.setText("");
									
									break;
										
							case 309:
									mDialogTitleString   = getString(R.string.SL_INVITE_SUCCESS_HEADER);
									mDialogMessageString = getString(R.string.SL_INVITE_SUCCESS_DESC);
									showDialog(CVMyPartyConstants.ksmMESSAGE_DIALOG);
									
									if(miCurrentTab == CVMyPartyConstants.ksmTAB_INVITE)
										mSearchField.setText("");
									
									break;
										
							case 310:
									mDialogTitleString   = getString(R.string.SL_INVITE_FAILED_HEADER);
									mDialogMessageString = getString(R.string.SL_INVITE_FAILED_DESC);
									showDialog(CVMyPartyConstants.ksmMESSAGE_DIALOG);
									
									break;
						}
					
						// This runs for every status, including codes without a dialog, so the
						// button that searchCommunity disabled for an invite is always freed.
						mCommunitySearch.setEnabled(true);	
					}
				}
			}
		};
		
//Initially set selection tab to community tab  		
		miMessageType 		= 106;
		// 106 is the community list request. The first request follows this choice unless a friend
		// id below switches it to 118.
		miCurrentTab 		= CVMyPartyConstants.ksmTAB_COMMUNITY;
		mbCommunitySelected = true;
		
		mOptionTitle.setText(R.string.myparty_community);
		mProgressBarText.setText(R.string.myparty_retrieving_community_messages);
		
		// A friend user id in the intent opens that user's wall. If the id equals mUser, the
		// screen stays on the community tab with its normal title.
		if((mFriendUserID = getIntent().getStringExtra("com.aldator.friendUserId")) != null)
		{
			//Show a friend's wall when another user is given
			if(!mUser.equals(mFriendUserID))
			{
				//Selects wall post tab
				mWallPostField.setHint(R.string.SL_DEFAULT_FRIEND_WALL_TEXT);
		   
				// INVISIBLE keeps the community option's space in the layout, whereas GONE removes
				// the friends and invite options together with their space.
				mMyPartyCommunityOptionLayout.setVisibility(View.INVISIBLE);
				mMyPartyFriendOptionLayout.setVisibility(View.GONE);
				mMyPartyInviteOptionLayout.setVisibility(View.GONE);
				miMessageType = 118;
				miCurrentTab  = CVMyPartyConstants.ksmTAB_WALL;
				mProgressBarText.setText(R.string.myparty_retrieving_wall_messages);
			
				mLeftOptionLayout.setGravity(Gravity.TOP);
				mLeftOptionLayout.setPadding(15, 0, 15, 0);
				mOptionTitle.setText(getString(R.string.SL_WALL1, mFriendUserID));
			}
		}
		
		// The list must exist before createBitmap fills it. setBitmap needs the decoded bitmaps
		// and the chosen miMessageType, so the first request goes out last.
		mBitmapRecycler = new ArrayList<Bitmap>();
		
		createBitmap();
		setBitmap();
		sendRequest("", miMessageType);
	}

	/**
	 * Recycles every bitmap that createBitmap collected, and does so before super.onDestroy.
	 */
	@Override
	protected void onDestroy() 
	{
		int iLength = mBitmapRecycler.size();
		
		//Recycle bitmaps stored
		for(int index = 0; index < iLength; index++)
			mBitmapRecycler.get(index).recycle();
		
		super.onDestroy();
	}

	@Override
	public void onBackPressed() 
	{
		// Back is ignored while a request runs. mbPauseMusic is cleared first so that onPause
		// leaves the music playing as the screen is left.
		if(mMyPartyProgressBarLayout.getVisibility() != View.VISIBLE)
		{
			mbPauseMusic = false;
			super.onBackPressed();
		}
	}

	/**
	 * The managed-dialog mechanism calls this once per id; later showDialog calls reuse the
	 * dialog, and onPrepareDialog refreshes its text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog = null;
		
		switch(id)
		{	
			//Message dialog
			case CVMyPartyConstants.ksmMESSAGE_DIALOG:
				mBuilder = new AlertDialog.Builder(this);
				mBuilder.setTitle(mDialogTitleString).setMessage(mDialogMessageString)
					.setCancelable(true)
					.setPositiveButton(R.string.SL_STRING_OK, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							dismissDialog(CVMyPartyConstants.ksmMESSAGE_DIALOG);
						}
					});
				
				dialog = mBuilder.create();
				break;
				
			//Confirmation dialog
			case CVMyPartyConstants.ksmCONFIRM_DIALOG:
				mBuilder = new AlertDialog.Builder(this);
				mBuilder.setTitle(mDialogTitleString).setMessage(mDialogMessageString)
					.setCancelable(true)
					.setNegativeButton(R.string.SL_STRING_OK, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							sendRequest(mFriendName, miMessageType);
							dismissDialog(CVMyPartyConstants.ksmCONFIRM_DIALOG);
						}
					})
					.setPositiveButton(R.string.SL_STRING_CANCEL, new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							// Cancel sends nothing. The bar becomes INVISIBLE, and every busy
							// check treats that as idle because the checks compare against VISIBLE
							// only.
							if(miCurrentTab == CVMyPartyConstants.ksmTAB_INVITE)
								mCommunitySearch.setEnabled(true);
							
							mMyPartyProgressBarLayout.setVisibility(View.INVISIBLE);
							dismissDialog(CVMyPartyConstants.ksmCONFIRM_DIALOG);
						}
					}).setCancelable(false);
				
				dialog = mBuilder.create();
				break;
		}
		
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		// Plays the alert sound every time either dialog is about to be shown.
		CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_alert);
		
		switch(id)
		{
			case CVMyPartyConstants.ksmMESSAGE_DIALOG:
			case CVMyPartyConstants.ksmCONFIRM_DIALOG:
				// The cast requires the builder above to produce a CVAlertDialog. The text is
				// applied again here because the dialog object from the first showDialog is reused
				// with new title and message fields.
				CVAlertDialog dialogMSG = (CVAlertDialog)dialog;
				dialogMSG.setMessage(mDialogMessageString);
				dialogMSG.setTitle(mDialogTitleString);
				break;
		}
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		((CVApplication)this.getApplicationContext()).setGameVisiblityStatus(false);
		
		// When mbPauseMusic is true, a pause stops the music and clears the flag so that onResume
		// restarts it. Back and close clear the flag beforehand, so the music is not stopped when
		// the screen is left.
		if(mbPauseMusic)
		{
			mbPauseMusic = false;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stopMusic();
		}
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		((CVApplication)this.getApplicationContext()).setGameVisiblityStatus(true);
		
		// Music restarts only when onPause stopped it. The first onResume after onCreate sees true
		// and plays nothing.
		if(!mbPauseMusic)
		{
			mbPauseMusic = true;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).playMusic(getApplicationContext());
		}
	}

	/**
	 * Decodes drawables from resources and files from the asset paths that CVGeneralMethods
	 * resolves, storing each bitmap in its field and in mBitmapRecycler. A missing file returns
	 * the user name as the result and finishes the screen. A missing resource is only logged,
	 * which leaves every field after that point null.
	 */
	private void createBitmap()
	{
		try
		{
			String RootFolder 		= CVGeneralMethods.getAssetPath(this, R.string.myparty_root);
			String RootMyParty 		= CVGeneralMethods.getAssetPath(this, R.string.myparty_build_root);
			String RootAvatar 		= CVGeneralMethods.getAssetPath(this, R.string.myparty_avatar_root);
			
			mBitmapRecycler.add(mMyPartyBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.background));
			mBitmapRecycler.add(mMypartyScrollLayoutBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.scrollbg));
			
			mBitmapRecycler.add(mCloseBitmap 		= CVGeneralMethods.getBitmapFromSDCARD(this, RootMyParty, getResources().getString(R.string.myparty_close)));
			mBitmapRecycler.add(mCloseBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(this, RootMyParty, getResources().getString(R.string.myparty_close_pressed)));
			mBitmapRecycler.add(mWallBitmap 		= BitmapFactory.decodeResource(getResources(), R.drawable.wallnormal));
			mBitmapRecycler.add(mWallBitmapPressed 	= BitmapFactory.decodeResource(getResources(), R.drawable.wallpress));
			mBitmapRecycler.add(mCommunityBitmap 	= BitmapFactory.decodeResource(getResources(), R.drawable.communitynormal));
			mBitmapRecycler.add(mCommunityBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.communitypress));
			mBitmapRecycler.add(mFriendsBitmap 		= BitmapFactory.decodeResource(getResources(), R.drawable.neighbournormal));
			mBitmapRecycler.add(mFriendsBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.neighbourpress));
			mBitmapRecycler.add(mInviteBitmap 		= BitmapFactory.decodeResource(getResources(), R.drawable.invitenormal));
			mBitmapRecycler.add(mInviteBitmapPressed = BitmapFactory.decodeResource(getResources(), R.drawable.invitepress));
			 
			mBitmapRecycler.add(mFixedBarBitmap 	= CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_fixedbar)));
			mBitmapRecycler.add(mListBarBitmap 		= CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_listbar)));
			
			mBitmapRecycler.add(mDeleteBitmap 		= CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_delete)));
			mBitmapRecycler.add(mDeleteBitmapPressed 	= CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_delete_pressed)));
			mBitmapRecycler.add(mWallPostBitmap 	= CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_wallpost_normal)));
			mBitmapRecycler.add(mWallPostBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_wallpost_pressed)));
			
			mBitmapRecycler.add(mFarmBitmap 		= CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_farm_normal)));
			mBitmapRecycler.add(mFarmBitmapPressed 	= CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_farm_pressed)));
			mBitmapRecycler.add(mInviteFriendsBitmap 	= CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_invitefriends_normal)));
			mBitmapRecycler.add(mInviteFriendsBitmapPressed 	= CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_invitefriends_pressed)));
			mBitmapRecycler.add(mInviteFriendsBitmapDisable = CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_invitefriends_disable)));
			mBitmapRecycler.add(mSearchBitmap 		= CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_search)));
			mBitmapRecycler.add(mSearchBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_search_pressed)));
			
			mBitmapRecycler.add(mAvatar = CVGeneralMethods.getBitmapFromSDCARD(this, RootAvatar, getResources().getString(R.string.myparty_avatar1)));
			// The four avatars are scaled to 3/7 of mAvatar's size, dividing before multiplying in
			// integer arithmetic. A side of 64 gives 64 / 7 = 9 and then 27, where an exact 3/7
			// would be about 27.4.
			mBitmapRecycler.add(mAvatarBitmap_1 = Bitmap.createScaledBitmap(CVGeneralMethods.getBitmapFromSDCARD(this, RootAvatar, getResources().getString(R.string.myparty_avatar1)), (mAvatar.getWidth() / 7 * 3), (mAvatar.getHeight() / 7 * 3), true));
			mBitmapRecycler.add(mAvatarBitmap_2 = Bitmap.createScaledBitmap(CVGeneralMethods.getBitmapFromSDCARD(this, RootAvatar, getResources().getString(R.string.myparty_avatar2)), (mAvatar.getWidth() / 7 * 3), (mAvatar.getHeight() / 7 * 3), true));
			mBitmapRecycler.add(mAvatarBitmap_3 = Bitmap.createScaledBitmap(CVGeneralMethods.getBitmapFromSDCARD(this, RootAvatar, getResources().getString(R.string.myparty_avatar3)), (mAvatar.getWidth() / 7 * 3), (mAvatar.getHeight() / 7 * 3), true));
			mBitmapRecycler.add(mAvatarBitmap_4 = Bitmap.createScaledBitmap(CVGeneralMethods.getBitmapFromSDCARD(this, RootAvatar, getResources().getString(R.string.myparty_avatar4)), (mAvatar.getWidth() / 7 * 3), (mAvatar.getHeight() / 7 * 3), true));
			
			mBitmapRecycler.add(mAcceptBitmap = CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_accept)));
			mBitmapRecycler.add(mAcceptBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(this, RootFolder, getResources().getString(R.string.myparty_accept_pressed)));
			
		}catch(FileNotFoundException fex)
		{
			fex.printStackTrace();
			sendResult(mUser);
			finish();
			
		}catch(Resources.NotFoundException rex)
		{
			rex.printStackTrace();
		}
	}
	
	private void setBitmap()
	{
		// Both inner bars below share mFixedBarBitmap, wrapped in separate drawables.
		mMyPartyBackgroundLayout.setBackgroundDrawable(new BitmapDrawable(mMyPartyBackgroundBitmap));
		mMyPartyScrollLayout.setBackgroundDrawable(new BitmapDrawable(mMypartyScrollLayoutBitmap));
		
		mMyPartyWallInnerLayout.setBackgroundDrawable(new BitmapDrawable(mFixedBarBitmap));
		mMyPartyCommunityInnerLayout.setBackgroundDrawable(new BitmapDrawable(mFixedBarBitmap));
		
		mClose.setImageBitmap(mCloseBitmap);
		mFriends.setImageBitmap(mFriendsBitmap);
		mInvite.setImageBitmap(mInviteBitmap);
		mWallPost.setImageBitmap(mWallPostBitmap);
		
		// miMessageType still holds the start request here. 106 shows the community tab pressed,
		// while 118 from friend mode shows the wall tab pressed.
		if(miMessageType == 106)
		{
			mWall.setImageBitmap(mWallBitmap);
			mCommunity.setImageBitmap(mCommunityBitmapPressed);
			
		}else 
		{
			mWall.setImageBitmap(mWallBitmapPressed);
			mCommunity.setImageBitmap(mCommunityBitmap);
		}
	}

	/**
	 * Builds a new adapter over the latest mWallArray each time, replacing the old one. It then
	 * unlocks the tabs and clears the typed post, because a wall reply also follows a successful
	 * post (110).
	 */
	private void createWallList()
	{
		mWallList = (ListView) findViewById(R.id.myparty_wall_list);
		
		mMyPartyWall = new CVMyPartyWallAdapter(this, mWallArray, mListBarBitmap);
		mWallList.setAdapter(mMyPartyWall);
		
		//Make the wall post layout visible
		mMyPartyWallPostLayout.setVisibility(View.VISIBLE);
		
		enableMyPartyOptions(true);
		mWallPostField.setText("");
	}
	
	private void createCommunityList()
	{
		// The community, friends and invite tabs share the list view myparty_community_list, so
		// setting an adapter here replaces whatever the other two tabs showed.
		mCommunityList = (ListView) findViewById(R.id.myparty_community_list);
		
		mMyPartyCommunity = new CVMyPartyCommunityAdapter(this, mCommunityArray, mListBarBitmap);
		mCommunityList.setAdapter(mMyPartyCommunity);
		
		//Make community wall visible
		mMyPartyCommunityInnerLayout.setVisibility(View.VISIBLE);
		mMyPartyCommunityLayout.setVisibility(View.VISIBLE);
		// The search button takes its search image here; createInvitationList gives it the invite
		// image.
		mCommunitySearch.setImageBitmap(mSearchBitmap);
		
		enableMyPartyOptions(true);
	}
	
	private void createFriendsList()
	{
		// Friends reuse the community list view and, below, hide the inner bar that the community
		// and invite tabs show.
		mFriendsList = (ListView) findViewById(R.id.myparty_community_list);
		
		mMyPartyFriends = new CVMyPartyFriendsAdapter(this, mFriendsArray, mListBarBitmap);
		mFriendsList.setAdapter(mMyPartyFriends);
		
		//Make community wall visible
		mMyPartyCommunityInnerLayout.setVisibility(View.GONE);
		mMyPartyCommunityLayout.setVisibility(View.VISIBLE);
		
		enableMyPartyOptions(true);	
	}
	
	private void createInvitationList()
	{
		mInviteList = (ListView) findViewById(R.id.myparty_community_list);
		
		mMyPartyInvite = new CVMyPartyInviteAdapter(this, mInviteArray, mListBarBitmap);
		mInviteList.setAdapter(mMyPartyInvite);
		
		//Make community wall visible
		mMyPartyCommunityInnerLayout.setVisibility(View.VISIBLE);
		mMyPartyCommunityLayout.setVisibility(View.VISIBLE);
		// On the invite tab the same button shows the invite image. onTouch uses
		// mbCommunitySelected to pick the matching pressed image.
		mCommunitySearch.setImageBitmap(mInviteFriendsBitmap);
		
		enableMyPartyOptions(true);
	}
	
	void createAlertDialog(String sDialogTitle, String sDialogMessage)
	{
		// The text is stored first because onPrepareDialog reads these fields when the dialog is
		// shown.
		mDialogTitleString   = sDialogTitle;
		mDialogMessageString = sDialogMessage;
		showDialog(CVMyPartyConstants.ksmMESSAGE_DIALOG);
	}
	
	private JSONObject createWallRequestData(String sUserName)
	{
		JSONObject tempObj = new JSONObject();
		
		try
		{
			// The user named here decides whose wall comes back; the start and end indices are
			// fixed values from CVMyPartyConstants.
			tempObj.put("UserName", sUserName);
			tempObj.put("ListIndexStart",CVMyPartyConstants.ksmiWALL_POST_START_INDEX);
			tempObj.put("ListIndexEnd",CVMyPartyConstants.ksmiWALL_POST_END_INDEX);
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return tempObj;
	}
	
	private JSONObject createCommunityRequestData()
	{
		JSONObject tempObj = new JSONObject();
		
		try
		{
			tempObj.put("ListIndexStart",CVMyPartyConstants.ksmiCOMMUNITY_POST_START_INDEX);
			tempObj.put("ListIndexEnd",CVMyPartyConstants.ksmiCOMMUNITY_POST_END_INDEX);
			// Asks for the most recent community entries within the fixed index range.
			tempObj.put("Order","Recent");
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return tempObj;
	}
	
	private JSONObject createFriendsRequestData(boolean bFriendsTabSelected)
	{
		JSONObject tempObj = new JSONObject();
		
		try
		{
			tempObj.put("ListIndexStart",0);
			
			// true uses the friends list end index, for request 107; false uses the invite list
			// end index, for 129 and the reload after an invite. Both start at 0.
			if(bFriendsTabSelected)
				tempObj.put("ListIndexEnd",CVMyPartyConstants.ksmiFRIENDS_POST_END_INDEX);
			else
				tempObj.put("ListIndexEnd",CVMyPartyConstants.ksmiINVITE_FRIENDS_POST_END_INDEX);
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return tempObj;
	}
	
	private JSONObject createCommunitySearchRequestData()
	{
		JSONObject tempObj = new JSONObject();
		
		try
		{
			// The text is sent as typed. Both callers first require it to be non-blank after
			// trimming.
			tempObj.put("SearchName", mSearchField.getText().toString());
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return tempObj;
	}
	
	//Returns null when there is no message to post
	private JSONObject createWallPostRequestData(String sUser)
	{
		JSONObject tempObj = new JSONObject();
		
		try 
		{
			String wallMessage = mWallPostField.getText().toString();
			
			// Only an exactly empty string yields null. postOnWall has already refused text that
			// is blank after trimming.
			if(wallMessage.equals("") == false)
			{
				tempObj.put("UserName", sUser);
				tempObj.put("WallMessage", wallMessage);
			
			}else
				tempObj = null;
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return tempObj;
	}
	
	private JSONObject createAcceptFriendRequestData(String sFriendName)
	{
		JSONObject tempObj = new JSONObject();
		
		try
		{
			tempObj.put("FriendName", sFriendName);
			// FriendAccept carries miHandleFriendRequestStatus, so handleFriendRequest must set it
			// to 311 or 312 before the request goes out.
			tempObj.put("FriendAccept", miHandleFriendRequestStatus);
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return tempObj;
	}

	/**
	 * Runs the server exchange for reqType, with id as the row key where one is needed (a friend
	 * name or a message id); the result argument is not read. Arrays are stored before the final
	 * message is posted, so the handler sees the new data. The method returns false on every path.
	 */
	@Override
	public boolean parseJSON(String result, String id, int reqType) throws JSONException 
	{
		Log.d(getClass().getSimpleName(), "-------- before sending request id: " + id);
		
		JSONObject 	responseObj, dataObj;
		Message 	msg;
		// Some cases rewrite requestType (110 becomes 118, 108 from the invite tab becomes 129).
		// The rewritten value is what arg2 reports, even if an exception follows the rewrite.
		int 		requestType = reqType, msgType = 0;

		miCount = 0; 
		// The message is obtained up front so that cases can set msg.obj; what and arg2 are filled
		// in after the try.
		msg		= mHandler.obtainMessage(); 

		try
		{
			switch(requestType)
			{
				//Get wall messages
				case 118:								mHandler.sendEmptyMessage(CVMyPartyConstants.ksmHANDLER_DISSABLE_MYPARTY_OPTION);
													
														// The friend's wall is loaded only when a friend id
														// is given and differs from mUser; otherwise the
														// user's own wall is loaded.
														responseObj = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, requestType, createWallRequestData((mFriendUserID == null || mUser.equals(mFriendUserID)) == true?mUser:mFriendUserID)));
														msgType = CVMyPartyConstants.ksmHANDLER_UPDATE_WALL;
														
														dataObj = responseObj.getJSONObject("MessageData");
														// Count decides whether the list is read. With a
														// count of 0 an empty array is stored, so the
														// adapter gets an array rather than null from this
														// path.
														miCount=dataObj.getInt("Count");
														
													    if(miCount > 0)
														{
														    mWallArray = dataObj.getJSONArray("WallMsgList");
														}else
														{
														    mWallArray = new JSONArray();
														}
														break;

				//Get community list
				case 106:	
														// The disable message is queued before the server
														// call, so on the same queue it is handled before
														// the reply message posted at the end.
														mHandler.sendEmptyMessage(CVMyPartyConstants.ksmHANDLER_DISSABLE_MYPARTY_OPTION);
														
														responseObj = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, requestType, createCommunityRequestData()));
														msgType = CVMyPartyConstants.ksmHANDLER_UPDATE_COMMUNITY;
														
														dataObj = responseObj.getJSONObject("MessageData");
														miCount=dataObj.getInt("Count");
														
													    if(miCount > 0)
														{
														    mCommunityArray = dataObj.getJSONArray("PlayerInfoList");
														}else
														{
														    mCommunityArray = new JSONArray();
														}													
														break;
									
				//Get friends list
				case 107:	
														mHandler.sendEmptyMessage(CVMyPartyConstants.ksmHANDLER_DISSABLE_MYPARTY_OPTION);
														
														responseObj = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, requestType, createFriendsRequestData(true)));
														msgType = CVMyPartyConstants.ksmHANDLER_UPDATE_FRIENDS;
														
														dataObj = responseObj.getJSONObject("MessageData");
														miCount=dataObj.getInt("Count");
														
													    if(miCount > 0)
														{
														    mFriendsArray = dataObj.getJSONArray("PlayerInfoList");
														}else
														{
														    mFriendsArray = new JSONArray();
														}													
														break;
									
				//Post on a wall, then reload the wall
				case 110:								JSONObject obj;
														
														// The post goes to the friend's wall when a friend
														// id was given, and to the user's own wall
														// otherwise.
														if(mFriendUserID == null)
															obj = createWallPostRequestData(mUser);
														else
															obj = createWallPostRequestData(mFriendUserID);
														
														// An empty post field yields null: no server call is
														// made, and message 13 only lowers the counter.
														if(obj == null)
														{
															msgType = CVMyPartyConstants.ksmHANDLER_EMPTY_MESSAGE;
															break;
														}
														
														// The reply to the post is not read. The wall is
														// fetched again and reported as a wall update, so
														// arg2 becomes 118.
														CVHttpPostConnect.sendRequestToServer(this, requestType, obj);
														
														requestType = 118;
											
														if(mFriendUserID == null)
															responseObj = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, requestType, createWallRequestData(mUser)));
														else
														{
															if(mUser.equals(mFriendUserID) == false)
																responseObj = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, requestType, createWallRequestData(mFriendUserID)));
															else
																responseObj = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, requestType, createWallRequestData(mUser)));
														}
														msgType = CVMyPartyConstants.ksmHANDLER_UPDATE_WALL;
													
														dataObj = responseObj.getJSONObject("MessageData");
														miCount=dataObj.getInt("Count");
													
														if(miCount > 0)
														{
														    mWallArray = dataObj.getJSONArray("WallMsgList");
														}else
														    mWallArray = new JSONArray();	
														
														break;
									
				//Search the community
				case 127:								responseObj = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, requestType, createCommunitySearchRequestData()));
														// Search results replace mCommunityArray and come
														// back as a community update, so they appear in the
														// community list. No disable message is sent here,
														// because searchCommunity has already locked
														// touches.
														msgType = CVMyPartyConstants.ksmHANDLER_UPDATE_COMMUNITY;
														
														dataObj		= responseObj.getJSONObject("MessageData");
														miCount 	= dataObj.getInt("Count");
														
													    if(miCount > 0)
														{
														    mCommunityArray = dataObj.getJSONArray("PlayerInfoList");
														
														}else
															mCommunityArray = new JSONArray();	
														
														break;

				//Get invite list
				case 129:								mHandler.sendEmptyMessage(CVMyPartyConstants.ksmHANDLER_DISSABLE_MYPARTY_OPTION);
														
														// The invite list uses the friends request with the
														// invite end index, and its array feeds
														// createInvitationList.
														responseObj = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, requestType, createFriendsRequestData(false)));
														msgType = CVMyPartyConstants.ksmHANDLER_UPDATE_INVITE;
														
														dataObj = responseObj.getJSONObject("MessageData");
														miCount = dataObj.getInt("Count");
														
													    if(miCount > 0)
														{
														    mInviteArray = dataObj.getJSONArray("PlayerInfoList");
														    
														}else	
															mInviteArray = new JSONArray();
														
														break;
									
				//Invite a friend
				case 108:								responseObj = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, requestType, new JSONObject().put("FriendName", id)));
														
														// mbCommunitySelected tells which tab started the
														// invite. From the community tab, the invited row is
														// removed and the status dialog is queued as its own
														// message. From the invite tab, the status is queued
														// and the invite list is reloaded.
														if(mbCommunitySelected)
														{
															msgType = CVMyPartyConstants.ksmHANDLER_INVITATION_SENT;
															msg.obj = id;
															
															dataObj	= responseObj.getJSONObject("MessageData");
															int xStatus = dataObj.getInt("XStatus");
															
															//Send message to message handler to decode X Status	
															Message messages = new Message();
															messages.arg1 = xStatus;
															messages.what = CVMyPartyConstants.ksmHANDLER_MESSAGE;
															mHandler.sendMessage(messages);
															
														}else
														{
															requestType = 129;
															
															dataObj = responseObj.getJSONObject("MessageData");
															int xStatus=dataObj.getInt("XStatus");
															
															//Send message to message handler to decode X Status	
															Message messages = new Message();
															messages.arg1 = xStatus;
															messages.what = CVMyPartyConstants.ksmHANDLER_MESSAGE;
															mHandler.sendMessage(messages);														
														
															responseObj = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, requestType, createFriendsRequestData(false)));
															msgType     = CVMyPartyConstants.ksmHANDLER_UPDATE_INVITE;
															
															dataObj  = responseObj.getJSONObject("MessageData");
															miCount  = dataObj.getInt("Count");
														
														    if(miCount > 0)
															{
														    	mInviteArray = dataObj.getJSONArray("PlayerInfoList");
															
															}else	
																mInviteArray = new JSONArray();
														}
														
														break;
													
				//Accept or reject a friend request
				case 109:
					
				 										// The reply is not read: unless the call throws, the
				 										// row keyed by id is removed whatever the server
				 										// answered.
				 										CVHttpPostConnect.sendRequestToServer(this, requestType, createAcceptFriendRequestData(id));
					 									msgType = CVMyPartyConstants.ksmHANDLER_INVITE_REMOVED;
					 									msg.obj = id;
					 									break;
														
				//Remove a friend
				case 128:								CVHttpPostConnect.sendRequestToServer(this, requestType, new JSONObject().put("UserName", id));
														// The reply is not read either. The friend's row
														// keyed by id is removed once the call returns
														// without an exception.
														msgType = CVMyPartyConstants.ksmHANDLER_FRIEND_REMOVED;
														msg.obj = id;
														
														Log.d(getClass().getSimpleName(), "-------- after sending request id: " + id);
														break;
				
				//Delete a wall post
				case 130:								CVHttpPostConnect.sendRequestToServer(this, requestType, new JSONObject().put("MessageID", id));
														// After the call returns, the wall row whose message
														// id equals id is removed through msg.obj.
														msgType	= CVMyPartyConstants.ksmHANDLER_WALL_POST_REMOVED;
														msg.obj = id;
														break;
			}
				
		}catch(ConnectTimeoutException cex)
		{
			// Timeouts map to 12, which shows the connection-lost dialog. Refused connections,
			// socket errors and unknown hosts map to 2, which shows the general connection error.
			// Parse errors and any other failure map to 14, which lowers the counter and unlocks the
			// screen, with no dialog.
			msgType = CVMyPartyConstants.ksmHANDLER_INTERNET_CONNECTION_LOST;
			cex.printStackTrace();
		
		}catch(SocketTimeoutException sex)
		{
			msgType = CVMyPartyConstants.ksmHANDLER_INTERNET_CONNECTION_LOST;
			sex.printStackTrace();
			
		}catch(ConnectException cex)
		{
			msgType = CVMyPartyConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED;
			cex.printStackTrace();
			
		}catch(SocketException sex)
		{
			msgType = CVMyPartyConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED;
			sex.printStackTrace();
			
		}catch(UnknownHostException uex)
		{
			msgType = CVMyPartyConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED;
			uex.printStackTrace();
			
		}catch(JSONException jex)
		{
			msgType = CVMyPartyConstants.ksmHANDLER_EXCEPTION;
			Log.d("CVMyParty", "------- Parser JSONException ");
			jex.printStackTrace();
			
		}catch(Exception ex)
		{
			msgType = CVMyPartyConstants.ksmHANDLER_EXCEPTION;
			Log.d("CVMyParty", "------- Parser Exception ");
			ex.printStackTrace();
		}
		
		// This is posted after every path, including an empty post and each caught failure, so
		// each request ends with one counted message for the handler.
		msg.what = msgType;
		msg.arg2 = requestType;
		mHandler.sendMessage(msg);
		
		return false;
	}
	
	/**
	 * This second callback of CVGenericParser does nothing on this screen; all work happens in the
	 * other overload.
	 */
	@Override
	public boolean parseJSON(String result, JSONObject inObject) throws JSONException 
	{
		return false;
	}
	
	/**
	 * A touch down only swaps in pressed images, and a touch up performs the action. Tab cases and
	 * the post button break out of the switch to reach sendRequest with the miMessageType they
	 * set. Busy checks and most search paths return early. Every event is consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			switch(v.getId())
			{
				case R.id.myparty_close:
										mClose.setImageBitmap(mCloseBitmapPressed);
										break;
				case R.id.myparty_community_search_button:
										// mbCommunitySelected is true after the community tab and
										// false after the invite tab; it chooses the search image
										// or the invite image.
										if(mbCommunitySelected)
											mCommunitySearch.setImageBitmap(mSearchBitmapPressed);
										else
											mCommunitySearch.setImageBitmap(mInviteFriendsBitmapPressed);
										break;
										
				case R.id.myparty_wall_post_button:
										mWallPost.setImageBitmap(mWallPostBitmapPressed);
										break;
			}
		}
			
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			switch(v.getId())
			{
				case R.id.myparty_wall:
										//Ignore while a request is in progress
										if(mMyPartyProgressBarLayout.getVisibility() == View.VISIBLE)
											return true;
										else
										{
											mWallPostField.setText("");
											// The tab is set before the request goes out so that
											// the handler's tab check accepts the reply.
											miCurrentTab = CVMyPartyConstants.ksmTAB_WALL;
											
											CVObjectRegistry.getInstance().getSoundManager(this.getApplicationContext()).play(this, R.raw.common_button);
											
											mWall.setImageBitmap(mWallBitmapPressed);
											mCommunity.setImageBitmap(mCommunityBitmap);
											mFriends.setImageBitmap(mFriendsBitmap);
											mInvite.setImageBitmap(mInviteBitmap);
											
											mProgressBarText.setText(R.string.myparty_retrieving_wall_messages);
											mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
											
											// The lists stay hidden until the reply rebuilds one
											// of them.
											setListsInvisible();
											
											miMessageType = 118;
											// In friend wall mode the wall fetched is the friend's, so the title names him.
											if(mFriendUserID == null || mUser.equals(mFriendUserID))
												mOptionTitle.setText(R.string.myparty_mywall);
											else
												mOptionTitle.setText(getString(R.string.SL_WALL1, mFriendUserID));
										
											break;
										}
										
				case R.id.myparty_community:
										//Ignore while a request is in progress
										if(mMyPartyProgressBarLayout.getVisibility() == View.VISIBLE)
											return true;
										else
										{
											mSearchField.setText("");
											miCurrentTab = CVMyPartyConstants.ksmTAB_COMMUNITY;
											
											CVObjectRegistry.getInstance().getSoundManager(this.getApplicationContext()).play(this, R.raw.common_button);
											
											mWall.setImageBitmap(mWallBitmap);
											mCommunity.setImageBitmap(mCommunityBitmapPressed);
											mFriends.setImageBitmap(mFriendsBitmap);
											mInvite.setImageBitmap(mInviteBitmap);
	
											mProgressBarText.setText(R.string.myparty_retrieving_community_messages);
											mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
											
											setListsInvisible();
											
											miMessageType = 106;
											mOptionTitle.setText(R.string.myparty_community);
										
											// Marks the button as a search button, both for the
											// touch images and for how parseJSON handles case 108.
											mbCommunitySelected = true;
											break;
										}	
										
				case R.id.myparty_friends:
										//Ignore while a request is in progress
										if(mMyPartyProgressBarLayout.getVisibility() == View.VISIBLE)
											return true;
										else
										{
											// The friends tab leaves mbCommunitySelected as it
											// was; the search bar is hidden on this tab.
											miCurrentTab = CVMyPartyConstants.ksmTAB_FRIENDS;
											
											CVObjectRegistry.getInstance().getSoundManager(this.getApplicationContext()).play(this, R.raw.common_button);
											
											mWall.setImageBitmap(mWallBitmap);
											mCommunity.setImageBitmap(mCommunityBitmap);
											mFriends.setImageBitmap(mFriendsBitmapPressed);
											mInvite.setImageBitmap(mInviteBitmap);
											
											mProgressBarText.setText(R.string.myparty_retrieving_friends_messages);
											mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
											
											setListsInvisible();
											
											miMessageType = 107;
											mOptionTitle.setText(R.string.myparty_friends);
											break;
										}
										
				case R.id.myparty_invite:
										//Ignore while a request is in progress
										if(mMyPartyProgressBarLayout.getVisibility() == View.VISIBLE)
											return true;
										else
										{
											mSearchField.setText("");
											miCurrentTab = CVMyPartyConstants.ksmTAB_INVITE;
											
											CVObjectRegistry.getInstance().getSoundManager(this.getApplicationContext()).play(this, R.raw.common_button);
											
											mWall.setImageBitmap(mWallBitmap);
											mCommunity.setImageBitmap(mCommunityBitmap);
											mFriends.setImageBitmap(mFriendsBitmap);
											mInvite.setImageBitmap(mInviteBitmapPressed);
										
											mProgressBarText.setText(R.string.myparty_retrieving_invite_messages);
											mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
										
											setListsInvisible();
										
											mOptionTitle.setText(R.string.myparty_invitefriends);
											miMessageType = 129;
											// From now on the button invites instead of searching,
											// and an invite reply reloads this list.
											mbCommunitySelected = false;
											
											break;
										}
										
				case R.id.myparty_close: 
										// The normal image is restored before the busy check, so
										// the button does not stay shown as pressed.
										mClose.setImageBitmap(mCloseBitmap);
										
										if(mMyPartyProgressBarLayout.getVisibility() == View.VISIBLE)
											return true;
										else
										{
											// Clearing mbPauseMusic keeps onPause from stopping
											// the music as the screen closes.
											mbPauseMusic = false;
											CVObjectRegistry.getInstance().getSoundManager(this.getApplicationContext()).play(this, R.raw.common_button);
											
											sendResult(mUser);	
											finish();
										}
										
										break;
										
				case R.id.myparty_community_search_button: 
										CVObjectRegistry.getInstance().getSoundManager(this.getApplicationContext()).play(this, R.raw.common_button);
										
										// Community: a non-blank field on an idle screen prepares
										// request 127 and breaks out to sendRequest; any other
										// case returns without a request. Invite:
										// searchCommunity(false) opens the confirmation, and
										// nothing is sent until OK is pressed.
										if(mbCommunitySelected)
										{
											mCommunitySearch.setImageBitmap(mSearchBitmap);
											
											if(mSearchField.getText().toString().trim().length() != 0)
												if(mMyPartyProgressBarLayout.getVisibility() != View.VISIBLE)
												{
													searchCommunity(true);
													break;
												}
												else
													return true;
											else
												return true;
										
										}else
										{
											mCommunitySearch.setImageBitmap(mInviteFriendsBitmap);
											
											if(mSearchField.getText().toString().trim().length() != 0)
												if(mMyPartyProgressBarLayout.getVisibility() != View.VISIBLE && !mSearchField.getText().toString().trim().equals(mUser))
													searchCommunity(false);
										}	
										
										return true;
										
				case R.id.myparty_wall_post_button: 
										CVObjectRegistry.getInstance().getSoundManager(this.getApplicationContext()).play(this, R.raw.common_button);
										
										mWallPost.setImageBitmap(mWallPostBitmap);
										
										// A false result means the text was empty, a request was
										// running, or the text was refused; no request is sent
										// then.
										if(postOnWall() == false)
											return true;
			
										break;
			}
			
			// Shared send for the tab cases, the community search and the wall post, using the
			// code each case stored.
			sendRequest("", miMessageType);
		}
		
		return true;
	}
	
	/**
	 * Returns true only when the trimmed text is non-empty, no request is running, and every
	 * character is in the allowed set. It then prepares request 110, shows the bar and blocks
	 * touches, and the caller sends the request.
	 */
	private boolean postOnWall()
	{
		boolean bHandle = false;
		
		if(mWallPostField.getText().toString().trim().length() != 0)
		{
			if(mMyPartyProgressBarLayout.getVisibility() != View.VISIBLE)
			{
				// The class lists letters, digits, space and a set of punctuation. find() reports
				// any other character, such as an accented letter or a tab, and the rejection
				// dialog is shown instead.
				Pattern p = Pattern.compile("[^a-zA-Z0-9-/:;()&@\".,?\\[\\]\\{\\}#%^*+=_\\|!~<>\\$' ]");
				Matcher m = p.matcher(mWallPostField.getText().toString().trim());
				
				if(m.find())
					createAlertDialog(getString(R.string.myparty_wall_post_tittle), getString(R.string.myparty_wall_post_message));
				else
				{
					miMessageType = 110;
					mProgressBarText.setText("");
					mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
					bHandle = true;
					mIgnoreTouch = true;
				}
			
			}else
				return false;
		}
		
		return bHandle;
	}
	
	/**
	 * Offline, nothing is started or counted: the bar hides, touches unlock, the search button is
	 * enabled on the community and invite tabs, and the connection error dialog shows. Online, the
	 * counter rises by one for each thread started.
	 */
	private void sendRequest(String sMessageID, int MessageType)
	{
		if(CVUtils.isOnline(this))
		{
			(new CVParseThread(null,null, sMessageID, MessageType,this)).start();
			miRequestCounter++;
		
		}else
		{
			mMyPartyProgressBarLayout.setVisibility(View.GONE);
			mIgnoreTouch = false;
			
			if(miCurrentTab == CVMyPartyConstants.ksmTAB_COMMUNITY || miCurrentTab == CVMyPartyConstants.ksmTAB_INVITE)
				mCommunitySearch.setEnabled(true);	
			
			createAlertDialog(getResources().getString(R.string.myparty_connectionerror), getResources().getString(R.string.myparty_connectionerrormessage));
		}
	}
	
	private void setListsInvisible()
	{
		// Hides both list areas: the wall with its post bar, and the layout shared by the
		// community, friends and invite lists.
		mMyPartyWallPostLayout.setVisibility(View.GONE);
		mMyPartyCommunityLayout.setVisibility(View.GONE);
	}
	
	void inviteFriend(String sFriendName)
	{
		// Only stores the name and asks for confirmation. OK in the confirm dialog sends 108 with
		// mFriendName.
		mFriendName  = sFriendName;
		miMessageType = 108;
		
		mProgressBarText.setText("");
		mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
		
		mDialogTitleString = getString(R.string.SL_INVITE_FRIEND);
		mDialogMessageString = getString(R.string.SL_INVITE_FRIEND_DESC, sFriendName);
		showDialog(CVMyPartyConstants.ksmCONFIRM_DIALOG);
	}
	
	void handleFriendRequest(String sFriendName, boolean bAccept)
	{
		// 311 accepts and 312 rejects. The request is sent at once, with no confirmation, and its
		// reply removes the row keyed by the name.
		if(bAccept)
			miHandleFriendRequestStatus = 311;
		else
			miHandleFriendRequestStatus = 312;
		
		mFriendName   = sFriendName;
		miMessageType = 109;
		
		mProgressBarText.setText("");
		mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
		
		mDialogTitleString = getString(R.string.SL_INVITE_FRIEND);
		mDialogMessageString = getString(R.string.SL_INVITE_FRIEND_DESC, sFriendName);
		
		sendRequest(sFriendName, miMessageType);
	}
	
	void removeFriend(String sFriendName)
	{
		// Stores the name and asks for confirmation. OK sends 128, and the reply removes the
		// friend's row.
		mFriendName  = sFriendName;
		miMessageType = 128;
		
		mProgressBarText.setText("");
		mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
		
		mDialogTitleString = getString(R.string.SL_REMOVE_FRIEND);
		mDialogMessageString = getString(R.string.SL_REMOVE_FRIEND_DESC, sFriendName);
		showDialog(CVMyPartyConstants.ksmCONFIRM_DIALOG);
	}
	
	void removeWallPost(String sMessageID)
	{
		mMessageID 	  = sMessageID;
		miMessageType = 130;
		
		mProgressBarText.setText("");
		mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
		
		// Sent at once, with no confirmation. The message id returns in msg.obj so that the
		// handler can remove the matching wall row.
		sendRequest(sMessageID, miMessageType);
	}

	void sendResult(String sUserName)
	{
		// The user name goes back to the calling activity under the key "username" with RESULT_OK.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("username", sUserName);
		setResult(Activity.RESULT_OK, resultIntent);
	
		finish();	
	}
	
	void enableMyPartyOptions(boolean bEnable)
	{
		mWall.setEnabled(bEnable);
		mCommunity.setEnabled(bEnable);
		mFriends.setEnabled(bEnable);
		mInvite.setEnabled(bEnable);
		// Disabling also sets mIgnoreTouch, so dispatchTouchEvent swallows every touch on the
		// screen, not only touches on the tab buttons. Enabling lifts both.
		mIgnoreTouch = !bEnable;
	}
	
	/**
	 * bSearch true prepares a community search (127) without sending it; the caller sends. False
	 * goes through the invite confirmation and refuses the own user id. An empty field does
	 * nothing. Always returns true.
	 */
	private boolean searchCommunity(boolean bSearch)
	{
		if(mSearchField.getText().toString().trim().length() != 0)
		{
			if(bSearch)
			{
				miMessageType = 127;
				
				mProgressBarText.setText("");
				mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
				// The button stays disabled until a community update or an error message enables
				// it again.
				mCommunitySearch.setEnabled(false);
				mIgnoreTouch = true;
			
			}else if(!mSearchField.getText().toString().trim().equals(mUser))
			{
				inviteFriend(mSearchField.getText().toString());
				
				mProgressBarText.setText("");
				mMyPartyProgressBarLayout.setVisibility(View.VISIBLE);
				// Enabled again by the status message, by an error message, or by Cancel in the
				// confirm dialog.
				mCommunitySearch.setEnabled(false);
			}
		}
			
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
	{
		// The method returns false on every path, so the editor action is not consumed here.
		if(v.getId() == R.id.myparty_community_search_text)
		{
			// Keyboard action on the search field: like the search button, it does nothing while
			// a request is running or with an empty field. The invite tab asks for confirmation,
			// other tabs search and send at once.
			if(mMyPartyProgressBarLayout.getVisibility() == View.VISIBLE)
				return false;
			
			if(miCurrentTab == CVMyPartyConstants.ksmTAB_INVITE)
				searchCommunity(false);
			else if(mSearchField.getText().toString().trim().length() != 0)
			{
				searchCommunity(true);
				sendRequest("", miMessageType);
			}
			
			// The keyboard is hidden for any action on the search field, even when nothing was
			// sent.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mSearchField.getWindowToken(), 0);
			
		}else if(v.getId() == R.id.myparty_wall_post_text)
			
				if(postOnWall())
				{
					// Same checks as the post button. The keyboard hides only when a post is
					// actually sent.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(mWallPostField.getWindowToken(), 0);
					
					sendRequest("", miMessageType);	
				}
		
		return false;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) 
	{
		// Consuming the event here stops it before it reaches any view, so while the flag is set
		// no button, list or field reacts.
		if(mIgnoreTouch)
			return true;
		
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		// Releasing a volume key resumes the music, and the key still goes on to the default
		// handling.
		if((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) || (keyCode== KeyEvent.KEYCODE_VOLUME_UP))
		{
			CVObjectRegistry.getInstance().getSoundManager(this.getApplicationContext()).resumeMusic(this.getApplicationContext());
		}
		
		return super.onKeyUp(keyCode, event);
	}
}
