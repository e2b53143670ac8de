/*
 * Runs a milk store screen: a gallery of milk images with a matching row of thumbnails, plus buy,
 * earn and close buttons, and links in-app billing to a two-step server credit of milk. onCreate
 * loads bitmaps from asset folders, builds CATALOG from CVEarningView.getMilkStoreItems, then
 * registers a purchase observer that shares mHandler with this activity. Choosing a gallery item
 * sets the highlighted thumbnail, the labels and mSku, and the buy button then asks billing for
 * that SKU. A PURCHASED callback stores the product id in preferences and starts the message type
 * 119 request. A successful reply posts message 21, which starts a type 121 request, whose success
 * posts message 22 to credit the milk and clear the stored id. miMessageType is shared state that
 * must be set before each sendRequest, and a stored id left over from an earlier run is replayed
 * from onCreate.
 */
package com.aldator.game.earningui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldator.CVApplication;
import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.CVGameConstants;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.game.dialog.CVAlertDialog;
import com.aldator.gameengine.game.DataState.CVDataSender;
import com.aldator.gameengine.game.earningui.CVEarningView;
import com.aldator.gameengine.game.earningui.CVMilkItemInfo;
import com.aldator.inapppurchase.CVBillingService;
import com.aldator.inapppurchase.CVInAppConsts;
import com.aldator.inapppurchase.CVPurchaseObserver;
import com.aldator.inapppurchase.CVResponseHandler;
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
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also acts as the server reply parser, so CVParseThread calls back into parseJSON
 * below, and as touch listener for the three buttons.
 */
public class CVEarning extends Activity implements View.OnTouchListener, CVGenericParser {
		
	/**
	 * Tag for the item-name log in setItemSelected.
	 */
	private static final String TAG = CVEarning.class.getSimpleName();
	
	// Data members
	
	TransitionDrawable	mTransform;
	
	/**
	 * Decoded from a packaged drawable rather than the asset folders, and wrapped as the store
	 * layout's background in setBitmap.
	 */
	Bitmap mEarnMilkLayoutBitmap;
	
	/**
	 * Normal and pressed thumbnail images; the pressed one is also the end layer of mTransform, so
	 * a selected thumbnail finishes the cross-fade looking like the initial highlight.
	 */
	Bitmap mMilkThumbBitmapNormal;
	Bitmap mMilkThumbBitmapPressed;
	
	/**
	 * Close button images, swapped on ACTION_DOWN and restored on ACTION_UP in onTouch.
	 */
	Bitmap mCloseBitmap;
	Bitmap mCloseBitmapPressed;
	
	Bitmap mBuyBitmapNormal;
	Bitmap mBuyBitmapPressed;
	
	Bitmap mEarnMilkBitmapNormal;
	Bitmap mEarnMilkBitmapPressed;
	
	/**
	 * Mutable copy of the pressed thumbnail with the smoke overlay painted on it, used as the
	 * first layer of the cross-fade.
	 */
	Bitmap mSmokeBitmap;
	
	/**
	 * View id of the thumbnail currently showing the highlight; it starts as mMilk1 to match
	 * setBitmap, and milkClicked resets this view to the normal image before moving the highlight.
	 */
	int miID;
	
	RelativeLayout	mEarnMilkLayout;
	/**
	 * Each child is a RelativeLayout whose first child is a thumbnail, and child i belongs to
	 * gallery position i.
	 */
	LinearLayout	mEarningMilkStoreLayout;
	
	ImageView   	mClose;
	ImageView	mBuy;
	ImageView	mEarnMilk;
	ImageView	mMilk1;
	ImageView	mMilk2;
	ImageView	mMilk3;
	ImageView	mMilk4;
	ImageView	mMilk5;
	ImageView	mMilk6;
	
	TextView	mDialogTitle;
	TextView	mMessageTitle;
	
	/**
	 * Gallery fed from mMilkImages; its selection drives the thumbnail, the labels and the SKU
	 * that gets bought.
	 */
	MyGallery		mMilkDisplay;
	TextView			mMilkDisplayCount;
	TextView			mMilkDisplayCost;
	
	private String 			mItemName;
	/**
	 * SKU handed to requestPurchase, copied from CATALOG by setItemSelected whenever the selection
	 * changes.
	 */
	private String	    	mSku;
	
    /**
     * Bound to this activity in onCreate and unbound in onDestroy.
     */
    private CVBillingService 			mBillingService;
    
    private EarningPurchaseObserver 		mEarningPurchaseObserver;
    /**
     * Sent unchanged as the developer payload with every purchase request.
     */
    private String								mPayloadContents = null;
	
    /**
     * Used only to post the earn-button tap event.
     */
    CVDataSender    mDataSender;
	/**
	 * Request type read by sendRequest when it starts a parse thread: 119 sends the product code,
	 * 121 sends the NewMilk value. It must be set before each sendRequest call.
	 */
	int     miMessageType;
	
	// Android lifecycle member methods 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Bitmap loading and widget lookups depend on the layout inflated next.
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.earning);
		
		// Fills mMilkImages, which must exist before the gallery adapter is created below.
		loadMilkDisplayImages();
		
		// Request type for fetching the purchased product's milk
		miMessageType = 119;
		
		// Get references to UI widgets
		
		mMilkDisplayCount	= (TextView) 		findViewById(R.id.milkDisplay_count);
		mMilkDisplayCost	= (TextView) 		findViewById(R.id.milkDisplay_cost);
	    
	    mEarnMilkLayout		= (RelativeLayout) 	findViewById(R.id.earmmilk_layout);
	    mEarningMilkStoreLayout = (LinearLayout)findViewById(R.id.milkstore);
	    mClose				= (ImageView)		findViewById(R.id.earnmilk_close);
	    mBuy				= (ImageView)		findViewById(R.id.earnmilk_buy);
	    mEarnMilk			= (ImageView)		findViewById(R.id.earnmilk_earnmilk);
	    // The cast requires the layout to declare this view as MyGallery.
	    mMilkDisplay		= (MyGallery)				findViewById(R.id.milkdisplay);	    
	    mMilk1				= (ImageView)		findViewById(R.id.milk1);	   
	    mMilk2				= (ImageView)		findViewById(R.id.milk2);
	    mMilk3				= (ImageView)		findViewById(R.id.milk3);	   
	    mMilk4				= (ImageView)		findViewById(R.id.milk4);
	    mMilk5				= (ImageView)		findViewById(R.id.milk5);
	    
	    // All three buttons route to onTouch, which swaps pressed images and performs the actions.
	    mBuy.setOnTouchListener(this);
	    mEarnMilk.setOnTouchListener(this);
	    mClose.setOnTouchListener(this);
	    // Bitmap Management	    
	    mMilkDisplay.setAdapter(new CVMilkDisplayAdapter(this, mMilkImages));
	    // Set Pressed image for selected milk
	    miID = mMilk1.getId();
	    // createBitmap must run before setBitmap and before mTransform is built, since both read
	    // its bitmaps; setInAppItems fills CATALOG, which the selection listener indexes.
	    createBitmap();
    	setBitmap();
    	setInAppItems();
    	
    	// One shared drawable: milkClicked moves it to the newly chosen thumbnail and restarts it,
    	// so only one thumbnail animates at a time.
    	mTransform = new TransitionDrawable
    	(
    		new Drawable[] { new BitmapDrawable(mSmokeBitmap), new BitmapDrawable(mMilkThumbBitmapPressed) 
    		}
    	);
    	// Fades the smoke layer out while the plain pressed layer fades in, so the smoke does not
    	// stay visible beneath.
    	mTransform.setCrossFadeEnabled(true);
		
		// Bind UI Elements to their events
		
		mMilkDisplay.setCallbackDuringFling(false);
		
		// Highlight the milk thumb matching the selected display item
		
		mMilkDisplay.setOnItemSelectedListener
	    (
	    		new AdapterView.OnItemSelectedListener() 
	    		{
	    			@Override
	    			public void onItemSelected (AdapterView<?> arg0, View arg1, int arg2, long arg3)
	    			{
	    				// Ignores reselection of the current position; miPos starts at 0, matching
	    				// the highlight already on the first thumbnail.
	    				if (miPos != arg2)
	    				{
	    					try
	    					{
	    						// Recorded before the lookups, so a position whose lookup throws
	    						// is not processed again until a different item is chosen.
	    						miPos = arg2;
	    						// Maps a gallery position to its thumbnail, e.g. position 2 gives
	    						// the third store child's first view; a missing child throws and
	    						// ends up in the catch below.
	    						View MilkStoreMilk =  ((RelativeLayout)mEarningMilkStoreLayout.getChildAt(arg2)).getChildAt(0);	    					
	    						// Calls milkClicked only when this thumbnail is not already the
	    						// highlighted one.
	    						if (miID != MilkStoreMilk.getId())
	    						{
	    							milkClicked(MilkStoreMilk);
	    						}
	    						
	    						// An index past the end of CATALOG, or an entry left null in
	    						// setInAppItems, throws here and skips the rest of this selection.
	    						mMilkDisplayCount.setText(getString(R.string.milkstoredisplay_count_selected, CATALOG[arg2].miItemCount));
	    						mMilkDisplayCost.setText(getString(R.string.milkstoredisplay_cost, CATALOG[arg2].mPrice));
	    						
	    						// Keeps mSku in step with the shown item, so Buy purchases what
	    						// the gallery displays.
	    						setItemSelected(arg2); 
	    						iItemPosition = arg2;
	    					}
	    					catch (Exception e)
	    					{
	    						e.printStackTrace();
	    						// Returning here also skips the selection analytics below.
	    						return;
	    					}
	    			
	    					// Log analytics event for the selected item
	    	    			try
	    	    			{
	    	    				// Analytics code 1 is sent on selection; any failure is ignored so
	    	    				// the store keeps working.
	    	    				CVEarningView.sendEarningAnalytics(1, CATALOG[iItemPosition].miItemCount, CATALOG[iItemPosition].mPrice);
	    	    			}
	    	    			catch (Exception ignore)
	    	    			{
	    	    				// Swallowing exception and allowing in-game usage to continue
	    	    			}
	    				}
	    			}
	    			
	    			@Override
	    			public void onNothingSelected(AdapterView<?> arg0) 
	    			{
	    				
	    			}
	    		}
	    );
	    
		// Created on the UI thread, so messages posted from parseJSON on the parse thread are
		// handled here, where views and dialogs may be touched.
		mHandler = new Handler()
		{
        	
        	@Override
            public void handleMessage(Message msg) 
        	{
        		super.handleMessage(msg);
        		
        		// First step done: msg.obj holds the NewMilk string from the type 119 reply, which
        		// is sent back as a type 121 request.
        		if(msg.what == 21) // Purchased product accepted by the server, credit its milk
                {
        			
        			// Set before sendRequest because the new thread is started with the value of
        			// miMessageType at that moment.
        			miMessageType = 121;
        			
        			sendRequest(msg.obj.toString());
                }
        		else if(msg.what == 22) { // Milk credited successfully
        			
        			//	Update the status to a purchased stage
        			
        			CVEarningView.updateStatus(2);
        			
        			// Update the Milk Count
        			
        			if (msg.obj != null)
        			{
        				try
        				{
        					// msg.obj is the NewMilk value sent with the type 121 request, e.g.
        					// "50" credits 50; a non-numeric value is ignored.
        					CVEarningView.updatePurchasedMilk(Integer.parseInt(msg.obj.toString()));
        				}
        				catch (Exception ignore)
        				{
        					// Swallowing exception and allowing in-game usage to continue
        				}
        			}
        			// Log analytics event for the successful purchase
            		try
            		{
            			// Analytics code 3 uses the catalog item selected when the credit
            			// completes.
            			CVEarningView.sendEarningAnalytics(3, CATALOG[iItemPosition].miItemCount, CATALOG[iItemPosition].mPrice);
            		}
            		catch (Exception ignore)
            		{
            			// Swallowing exception and allowing in-game usage to continue
            		}
        			// Remove the purchased parameters
            		
        			removePurchasedParam();
        		}        				
        		else if((msg.what == CVEarningConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED)) //Connection Error 
                {
        			// Connection-lost and parser-exception codes from parseJSON, and message 0,
        			// match no branch and are dropped without a dialog.
        			createAlertDialog(getResources().getString(R.string.setup_connectionerror), getResources().getString(R.string.setup_connectionerrormessage));
                }
        	}

        };
	 
	    // Must follow the handler's creation, since the observer is given mHandler.
	    mEarningPurchaseObserver = new EarningPurchaseObserver(mHandler);
	    mBillingService = new CVBillingService();
	    mBillingService.setContext(this);
	    
	    // Registered here and again in onStart; onStop unregisters it.
	    CVResponseHandler.register(mEarningPurchaseObserver);
	    
        // Immediate alert when the synchronous check fails; the asynchronous result arrives later
        // in onBillingSupported.
        if (!mBillingService.checkBillingSupported()) {
            createAlertDialog(getString(R.string.cannot_connect_title),getString(R.string.cannot_connect_message));
        }
        
        // Holds the pending product id under "inappid"; it must be assigned before
        // verifyPendingInAppUpdate reads it.
        spf = getSharedPreferences("aldator", 0); 
		mDataSender = new CVDataSender(this);
		// Replays a product id stored by an earlier run whose credit did not reach message 22, as
		// a type 119 request since miMessageType was set at the top of onCreate.
		verifyPendingInAppUpdate();	
	}
	@Override
	public void onBackPressed() 
	{
		// Clearing the flag stops onPause from stopping the music on the way out.
		mbPauseMusic = false;
		CVEarningView.updateStatus(CVGameConstants.EarningStatus.SL_EARNING_BACK_BUTTON);
		
		super.onBackPressed();
	}
	

	@Override
	protected void onPause() {
		
		super.onPause();
		((CVApplication)getApplicationContext()).setGameVisiblityStatus(false);
		// The flag starts true, so the first onResume does not start music; after a normal pause
		// stops it and clears the flag, the next onResume starts it again. Back and close clear
		// the flag first, so leaving that way leaves the music playing.
		if(mbPauseMusic)
		{
			mbPauseMusic = false;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stopMusic();
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
		((CVApplication)getApplicationContext()).setGameVisiblityStatus(true);
		
		if(!mbPauseMusic)
		{
			mbPauseMusic = true;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).playMusic(getApplicationContext());
		}
	}
	
	@Override
	protected void onStart() {
		
		super.onStart();
		// Paired with the unregister in onStop.
		CVResponseHandler.register(mEarningPurchaseObserver);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		CVResponseHandler.unregister(mEarningPurchaseObserver);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		// Reports the back-button status on every destroy, whichever way the screen was left.
		CVEarningView.updateStatus(CVGameConstants.EarningStatus.SL_EARNING_BACK_BUTTON);
		// Releases the billing service bound in onCreate.
		mBillingService.unbind();
	}
	
	
	
	// Methods for processing purchased parameter
	
	// Save purchased parameter
			
	// Preferences holding the pending purchase parameter
	SharedPreferences spf;

	/**
	 * Stores the product id before the server is asked, so a credit cut short can be retried on
	 * the next onCreate; a newer id overwrites an older one. commit writes synchronously.
	 */
	void setPurchasedParam(String inInAppID)
	{
		SharedPreferences.Editor editor = spf.edit();
		editor.putString("inappid", inInAppID);
		editor.commit();			
	}
	
	/**
	 * Called only after message 22, once the milk has been credited.
	 */
	void removePurchasedParam()
	{
		SharedPreferences.Editor editor = spf.edit();
		editor.remove("inappid");
		editor.commit();			
	}
	
	void verifyPendingInAppUpdate()
	{
		if(spf.contains("inappid"))
		{
			String	 pcValue;
			// contains alone does not rule out a null value, hence the second check.
			String pcParam = spf.getString("inappid", null);
			if(pcParam != null)
			{									
				pcValue = spf.getString("inappid", null);
				// Uses whatever miMessageType holds; from onCreate that is 119.
				sendRequest(pcValue);				
			}
		}
	}

		/**
		 * Plays the alert sound, moves the gallery to the tapped thumbnail and moves the
		 * cross-fade highlight there. The thumbnail's tag must be its gallery index as a string,
		 * or parseInt throws.
		 */
		public void milkClicked(View target) 
		{
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_alert);
			mMilkDisplay.setSelection(Integer.parseInt(target.getTag().toString()), true);
			((ImageView)findViewById(miID)).setImageDrawable(new BitmapDrawable(mMilkThumbBitmapNormal));
			
			// Updated after the old thumbnail is reset, so the reset targets the previous
			// highlight.
			miID = target.getId();
			// Each call restarts the cross-fade from the smoke layer, over ksmiTRANSFORM_DURATION
			// milliseconds.
			mTransform.startTransition(ksmiTRANSFORM_DURATION);
			
			((ImageView) target).setImageDrawable(mTransform);
		}
		
		/**
		 * Loads one bitmap per name in the resource array, so array order defines gallery
		 * positions. A missing file ends the loop, keeping only the images loaded before it.
		 */
		void loadMilkDisplayImages()
		{
			String[] milkNames = getResources().getStringArray(R.array.milk_display_image_name);
			String RootFolder = CVGeneralMethods.getAssetPath(CVEarning.this, R.string.earnmilk_root);

			mMilkImages = new ArrayList<Bitmap>();
			try {
					for (String name : milkNames)
					{	
						mMilkImages.add(CVGeneralMethods.getBitmapFromSDCARD(CVEarning.this,RootFolder, name));
					}
			} 
			catch (FileNotFoundException e) 
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Loads every button and thumbnail bitmap and builds the smoke-covered thumbnail. A
		 * missing file or resource ends the method at that point, leaving the later fields null.
		 */
		void createBitmap()
		{
			try 
			{
				// SDCARD path for general assets
				
				String RootFolder = CVGeneralMethods.getAssetPath(CVEarning.this, R.string.earnmilk_root);
				
				// SDCARD path for farm game assets
				
				String FarmGameRootFolder = CVGeneralMethods.getAssetPath(CVEarning.this, R.string.earnmilk_farmGame_root);
				
				// SDCARD path for build folder assets
				
				String BuildRootFolder = CVGeneralMethods.getAssetPath(CVEarning.this, R.string.earnmilk_build_root);
				
				// The only bitmap here decoded from packaged resources rather than the asset
				// folders.
				mEarnMilkLayoutBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.milkbg);
				
				mMilkThumbBitmapNormal = CVGeneralMethods.getBitmapFromSDCARD(CVEarning.this,RootFolder,  getResources().getString(R.string.earnmilk_milkthumbnormal));
				
				mMilkThumbBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(CVEarning.this,RootFolder, getResources().getString(R.string.earnmilk_milkthumbpressed));
				
				mCloseBitmap = CVGeneralMethods.getBitmapFromSDCARD(CVEarning.this,BuildRootFolder, getResources().getString(R.string.earnmilk_close));
				
				mCloseBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(CVEarning.this,BuildRootFolder, getResources().getString(R.string.earnmilk_close_pressed));
				
				mBuyBitmapNormal = CVGeneralMethods.getBitmapFromSDCARD(CVEarning.this,FarmGameRootFolder, getResources().getString(R.string.earnmilk_buymilknormal));
				mBuyBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(CVEarning.this,FarmGameRootFolder, getResources().getString(R.string.earnmilk_buymilkpress));
				
				mEarnMilkBitmapNormal = CVGeneralMethods.getBitmapFromSDCARD(CVEarning.this,RootFolder, getResources().getString(R.string.earnmilk_earnmilknormal));
				mEarnMilkBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(CVEarning.this,RootFolder, getResources().getString(R.string.earnmilk_earnmilkpress));
				
				// Pressed thumb with the smoke overlay drawn on top, used as transition start
				mSmokeBitmap = mMilkThumbBitmapPressed.copy(mMilkThumbBitmapPressed.getConfig(), true);
				
				// The overlay is drawn at the origin onto the mutable copy, which Canvas requires,
				// then recycled because its pixels are already painted in.
				Bitmap SmokeBitmap = CVGeneralMethods.getBitmapFromSDCARD(CVEarning.this,RootFolder, getResources().getString(R.string.earnmilk_smoke));

				Canvas canvas = new Canvas(mSmokeBitmap);
				canvas.drawBitmap(SmokeBitmap, 0f, 0f, null);
				SmokeBitmap.recycle();
			}
			catch (FileNotFoundException e) 
			{	
				e.printStackTrace();
			}
			catch (Resources.NotFoundException e) 
			{
				e.printStackTrace();
			}		
		}
		
		/**
		 * Puts the screen in its starting state: normal buttons with only the first thumbnail
		 * pressed, matching miID and miPos.
		 */
		void setBitmap()
		{
			mEarnMilkLayout.setBackgroundDrawable(new BitmapDrawable(mEarnMilkLayoutBitmap));
			mClose.setImageBitmap(mCloseBitmap);
			mBuy.setImageBitmap(mBuyBitmapNormal);
			mEarnMilk.setImageBitmap(mEarnMilkBitmapNormal);
			
			mMilk1.setImageDrawable(new BitmapDrawable(mMilkThumbBitmapPressed));
			mMilk2.setImageDrawable(new BitmapDrawable(mMilkThumbBitmapNormal));
			mMilk3.setImageBitmap(mMilkThumbBitmapNormal);
			mMilk4.setImageBitmap(mMilkThumbBitmapNormal);
			mMilk5.setImageBitmap(mMilkThumbBitmapNormal);
			
		}
		
		/**
		 * ACTION_DOWN shows the pressed image, and for Buy also starts the purchase; ACTION_UP
		 * restores the image and does the button's action. Returning true for every event keeps
		 * the ACTION_UP coming to this listener.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if( (event.getAction() == MotionEvent.ACTION_DOWN) )
			{
				switch(v.getId())
				{	
					case R.id.earnmilk_close:
						mClose.setImageBitmap(mCloseBitmapPressed);
						
						break; 
					case R.id.earnmilk_buy:					
						mBuy.setImageBitmap(mBuyBitmapPressed);
						
						// Request the in-app purchase dialog 
						
						if (!mBillingService.requestPurchase(mSku, mPayloadContents))
				        {
				            // requestPurchase returned false, so the user gets the cannot-connect
				            // alert instead of the billing dialog.
				            createAlertDialog(getString(R.string.cannot_connect_title), getString(R.string.cannot_connect_message));
				        }
						
						// Log analytics event for the buy click
			    		try
			    		{
			    			// Analytics code 2 is sent for the buy press, with the currently
			    			// selected item.
			    			CVEarningView.sendEarningAnalytics(2, CATALOG[iItemPosition].miItemCount, CATALOG[iItemPosition].mPrice);
			    		}
			    		catch (Exception ignore)
			    		{
			    			// Swallowing exception and allowing in-game usage to continue
			    		}
						
						break; 
					case R.id.earnmilk_earnmilk:
						mEarnMilk.setImageBitmap(mEarnMilkBitmapPressed);
						break;
					default:
						break;
				}
			}
			
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				switch(v.getId())
				{	
					case R.id.earnmilk_close:
						// Keeps the music playing, reports the back status, and returns
						// miMilkCount to the caller through sendResult, which finishes the
						// activity.
						mbPauseMusic = false;
						mClose.setImageBitmap(mCloseBitmap);
						CVEarningView.updateStatus(CVGameConstants.EarningStatus.SL_EARNING_BACK_BUTTON);
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_button);
						sendResult(miMilkCount);
						break; 
					case R.id.earnmilk_buy:
						// Play Audio
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_button);
						
						mBuy.setImageBitmap(mBuyBitmapNormal);
						
						break; 
					case R.id.earnmilk_earnmilk:	
						// Play Audio
						CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_button);
						
						mEarnMilk.setImageBitmap(mEarnMilkBitmapNormal);
						
						try
				    	{
							// Analytics post for the earn tap; any failure is ignored so the
							// button still works.
							mDataSender.PostEvent_getMilk_refrigerator_earnCurrency_tap();
				    	}
						catch (Exception ignore)
						{
							// Swallowing the exception and allowing in-game functionality to continue
						}
						
						// Opens the earn page from a resource URL formatted with the device id,
						// using an external VIEW intent.
						startActivity
						(	
							new Intent (Intent.ACTION_VIEW,	Uri.parse (getString(R.string.earning_earnmilk_webview_url, CVGeneralMethods.getDeviceId(this))))	
						); 
						
						break;
					default:
						break;
				}
			}
			
			return true;
		}


		//======================================================================
    	// Data members
		//======================================================================
		
    	private static final String DB_INITIALIZED = "db_initialized";
    	
    	//Index of selected milk
    	
    	int miPos = 0;
    	
    	// Milk count returned to the caller on close
    	
    	int miMilkCount = 0;
    	
    	/**
    	 * XStatus from the last reply; reset to 0 at the start of each parseJSON call.
    	 */
    	int miXStatus = 0;
    	
    	/**
    	 * True when this screen's music should be stopped on pause; see onPause and onResume.
    	 */
    	boolean mbPauseMusic = true;
    	
    	/**
    	 * Cross-fade length in milliseconds.
    	 */
    	static final int ksmiTRANSFORM_DURATION 				    = 500;
                
        //////////////////////////////////////////////////////////////////
        // Auxiliary Classes
        //////////////////////////////////////////////////////////////////
        
        private static class CatalogEntry 
        {
        	/**
        	 * Product code passed to billing as the SKU.
        	 */
        	public String sku;
        	public String name;
        	public int miItemCount;
        	public String mPrice;
            public Managed managed;
    
        	/**
        	 * The count argument comes before managed, unlike the field order.
        	 */
        	public CatalogEntry(String sku, String name, int iniItemCount, Managed managed, String inPrice) 
        	{
        		this.sku = sku;
        		this.name = name;
        		this.managed = managed;
        		this.mPrice = inPrice;
        		this.miItemCount = iniItemCount;
        	}
        }
        	
    	/** An array of product list entries for the products that can be purchased. */
        
		private static CatalogEntry[] CATALOG;
        
        /**
         * setInAppItems marks every entry UNMANAGED.
         */
        private enum Managed { MANAGED, UNMANAGED } 
            
      //////////////////////////////////////////////////////////////////
        // Milk Gallery
        //////////////////////////////////////////////////////////////////

        private ArrayList<Bitmap> mMilkImages;
        
        public static class MyGallery extends Gallery 
        {
        	public MyGallery(Context context, AttributeSet attrs) 
        	{
        		super(context, attrs);

        	}
    
        	// Slows down horizontal flings
        	@Override
        	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) 
        	{
        		// Only horizontal speed is cut, e.g. 900 px/s becomes 300, so a fling moves fewer
        		// items.
        		return super.onFling(e1, e2, velocityX / 3, velocityY);
        	}
        }
	    
        //======================================================================
    	// CVGenericParser interface implementation
    	//======================================================================

        @Override
    	public boolean parseJSON(String inURL,JSONObject inObject) throws JSONException 
        {
        	// Ignores the object and returns false.
        	return false;
        }
    
    	// Position of the selected catalog item
    		
    	int iItemPosition = 0;
    	
    	/**
    	 * Performs the blocking HTTP request itself and reports only through mHandler, so nothing
    	 * here touches views. Every call posts exactly one message.
    	 */
    	@Override
    	public boolean parseJSON(String inURL,String inMessageVal,int iniMessageType) throws JSONException 
    	{ 	
    		miXStatus = 0;
    		
    		int iHandlerMessage = 0;
    		Message msg;
    		 		
    		// what stays 0 unless the request succeeds or a catch assigns an error code.
    		msg = mHandler.obtainMessage();
    		
    		try
    		{
    			switch (iniMessageType)
    			{
    				case 121:

    					// Reads XStatus from the reply's MessageData object; a missing key throws
    					// JSONException, which falls to the generic catch below.
    					JSONObject MilkData = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, iniMessageType, createRequestData(iniMessageType, inMessageVal))).getJSONObject("MessageData"); 
    					miXStatus =  MilkData.getInt("XStatus");
    					
    					// 316 is the server's success status
    					if (miXStatus == 316)
    					{
    						iHandlerMessage = 22;
    						// The value sent is forwarded so the handler can credit it as the milk
    						// count.
    						msg.obj = inMessageVal;
    					}

    					break;
    					
    				case 119:
    					
    					JSONObject messageData = new JSONObject(CVHttpPostConnect.sendRequestToServer(this, iniMessageType, createRequestData(iniMessageType, inMessageVal))).getJSONObject("MessageData");
    					miXStatus =  messageData.getInt("XStatus");
    					
    					if (miXStatus == 316)
    					{
        					iHandlerMessage = 21;
        					// The reply's NewMilk string becomes the input of the type 121 request
        					// started by message 21.
        					msg.obj = messageData.getString("NewMilk");
    					}			
    					
    					break;
    					
    				default:
    					break;
    			}
    			
    			
    		}
    		catch(ConnectTimeoutException e)
    		{
    			// Subclasses are caught before their parents: ConnectException before
    			// SocketException, and all of them before Exception, which Java requires.
    			iHandlerMessage = CVEarningConstants.ksmHANDLER_INTERNET_CONNECTION_LOST;
    			e.printStackTrace();
    		}
    		catch(SocketTimeoutException e)
    		{
    			iHandlerMessage = CVEarningConstants.ksmHANDLER_INTERNET_CONNECTION_LOST;
    			e.printStackTrace();
    		}
    		catch(ConnectException e)
    		{
    			iHandlerMessage = CVEarningConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED;
    			e.printStackTrace();
    		}
    		catch(SocketException e)
    		{
    			iHandlerMessage = CVEarningConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED;
    			e.printStackTrace();
    		}
    		catch(UnknownHostException e)
    		{
    			iHandlerMessage = CVEarningConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED;
    			e.printStackTrace();
    		}
    		catch(Exception e)
    		{
    			iHandlerMessage = CVEarningConstants.ksmHANDLER_EXCEPTION;
    			Log.d("CVMyParty", "------- Parser Exception ");
    			e.printStackTrace();
    		}
    		
    		// Sent whatever the outcome, including what 0, which the handler ignores.
    		msg.what = iHandlerMessage;
    		mHandler.sendMessage(msg);
    		
    		// Results go through the handler, so the return value carries nothing.
    		return false;
    	}
    	
    	
    	
    	
    	/**
    	 * Type 119 gets ProductCode and PriceLocale, type 121 gets NewMilk, any other type an
    	 * empty object.
    	 */
    	private JSONObject createRequestData(int iniMessageType, String inMessageVal)
    	{
    		JSONObject requestData = new JSONObject();
    		
    		try
    		{
    			if (iniMessageType == 119)
    			{
        			requestData.put("ProductCode", inMessageVal);
        			requestData.put("PriceLocale", "USD");
    			}
    			else if (iniMessageType == 121)
    			{
    				requestData.put("NewMilk", inMessageVal);
    			}
    			
    		}
    		catch(JSONException e)
    		{
    			e.printStackTrace();
    		}
    		
    		return requestData;
    	}
    	
    	//Send Intent with milk credits upon clicking close button
    		
    	void sendResult(int milkCount)
    	{ 		
    		// Send back Result Intent
    		Intent ResultIntent = new Intent();
    		// The caller reads the count under "milk"; finish right after makes the result final.
    		ResultIntent.putExtra("milk", milkCount);
    		setResult(Activity.RESULT_OK, ResultIntent);
    		finish();
    		// Finish the Intent & send control back to the Parent Activity 
    		// Shouldn't be any code after this
    	}
    	
    	//Connecting to server
    		
    	private void sendRequest(String inMessageVal)
    	{
    		// Each request gets its own thread, started with the current miMessageType.
    		if(CVUtils.isOnline(CVEarning.this))
    		{    
    			new CVParseThread(null, null,inMessageVal, miMessageType, CVEarning.this).start();  
    		}
    		else
    		{
    			// Offline: no request is made and any stored product id stays saved for a later
    			// onCreate.
    			createAlertDialog(getResources().getString(R.string.myparty_connectionerror), getResources().getString(R.string.myparty_connectionerrormessage));
    		}
    	}    
    	
	       //======================================================================
		    // Custom Dialog Conditions
	       //======================================================================
	       
	       
	       
	       AlertDialog.Builder mBuilder;
	       
	       // Data members that hold the title/message for creating a dialog box
	       
	       String 				mDialogTitleString;
	       String 				mDialogMessageString;
	       
	       Handler				mHandler;
	       	
	       
	       /**
	       * Method used to create an alert dialog based on the passed in error message
	       */
	       
	       void createAlertDialog(String title, String message)
	       {
	    	  // Remember members & call showDialog - this determines which dialog
	    	  // to show based on the ID parameter passed in. Since there is only
	    	  // one type of dialog, this change in call is also made simpler.
	    	  
	    	  // Set the title according to the error message
    	  
	    	  mDialogTitleString   = title;
	    	  mDialogMessageString = message;
	    	  // The activity creates dialog 2 once and reuses it; onPrepareDialog copies the
	    	  // strings in each time, which is why they are stored first.
	    	  showDialog(2);
	       }
	       
	       @Override
	       protected Dialog onCreateDialog(int id) 
	       {
	    	  Dialog	dialog = null;
	    	  
	    	  // Only id 2 is built; any other id returns null.
	    	  if (id == 2)
	    	  {
	    		//Create the warning dialog with instructons
		        
		        mBuilder = new AlertDialog.Builder(this);
		        mBuilder.setTitle(mDialogTitleString)
		        .setMessage(mDialogMessageString)
		        .setCancelable(true)
		        .setPositiveButton(R.string.SL_STRING_OK, new DialogInterface.OnClickListener() 
		        {
		        	public void onClick(DialogInterface dialog, int id) 
		        	{
		        		// Dismisses rather than removes, so the same dialog is reused next time.
		        		dismissDialog(2);
		        	}
		        });
				
		        dialog = mBuilder.create();
	    	  }
	    	  
	    	  return dialog;
	       }
	       
	       @Override
	       protected void onPrepareDialog(int id, Dialog dialog) 
	       {
	    	   // Reapplies title and message because the cached dialog keeps old text; the cast
	    	   // expects the builder's create to return a CVAlertDialog.
	    	   super.onPrepareDialog(id, dialog);
	    	   
	    	   // Play Audio
			   
		       CVObjectRegistry.getInstance().getSoundManager(getApplicationContext())
		                   .play(this, R.raw.common_alert);
		       ((CVAlertDialog) dialog).setMessage(mDialogMessageString);
		       ((CVAlertDialog) dialog).setTitle(mDialogTitleString);
	       }
	       

	       //======================================================================
		    // Key Handling
	       //======================================================================   
	       
	       @Override
	       public boolean onKeyUp(int keyCode, KeyEvent event)
	       {
	    	   // Volume keys resume the music.
	    	   if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
	    	   {
	    		   CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).resumeMusic(getApplicationContext());
	    	   }
	    	   
	    	   return super.onKeyUp(keyCode, event);
	       }

	       /**
	        * Asks billing to restore transactions until onRestoreTransactionsResponse records
	        * DB_INITIALIZED; uses this activity's private preferences, separate from spf.
	        */
	       private void restoreDatabase() 
	       {
	           SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	           boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
	           if (!initialized) 
	           {
	               mBillingService.restoreTransactions();
	           }
	       }
	       
	       /**
	        * Receives billing callbacks and turns a completed purchase into the server credit
	        * steps.
	        */
	       private class EarningPurchaseObserver extends CVPurchaseObserver {
	           public EarningPurchaseObserver(Handler handler) {
	               super(CVEarning.this, handler);
	           }

	           @Override
	           public void onBillingSupported(boolean supported) 
	           {
	               // Supported billing triggers the one-time restore; unsupported shows an alert.
	               if (supported) {
	                   restoreDatabase();
	               } 
	               else 
	               {
	                   createAlertDialog(getString(R.string.billing_not_supported_title), getString(R.string.billing_not_supported_message));
	               }
	           }

	           @Override
	           public void onPurchaseStateChange(CVInAppConsts.PurchaseState purchaseState, String itemId,
	                   int quantity, long purchaseTime, String developerPayload) 
	           {
	               if (developerPayload == null) 
	               {
	                   logProductActivity(itemId, purchaseState.toString());
	               } 
	               else 
	               {
	                   logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
	               }
	               
	               // Only PURCHASED starts the credit; other states are just logged.
	               if (purchaseState == CVInAppConsts.PurchaseState.PURCHASED) 
	               {
               		//Switch miMessageType in order to process new product code
               		
               		miMessageType = 119;
               		
               		// Saved before the request so a credit cut short is retried on the next
               		// onCreate.
               		setPurchasedParam(itemId);
               		
               		sendRequest(itemId);
	               }
	           }

	           @Override
	           public void onRequestPurchaseResponse(CVBillingService.RequestPurchase request,
	                   CVInAppConsts.ResponseCode responseCode) {
	               if (responseCode == CVInAppConsts.ResponseCode.RESULT_OK) {
	                   logProductActivity(request.mProductId, "sending purchase request");
	               } 
	               else if (responseCode == CVInAppConsts.ResponseCode.RESULT_USER_CANCELED) 
	               {
	                   logProductActivity(request.mProductId, "dismissed purchase dialog");
	               } 
	               else 
	               {
	                   logProductActivity(request.mProductId, "request purchase returned " + responseCode);
	               }
	           }

	           @Override
	           public void onRestoreTransactionsResponse(CVBillingService.RestoreTransactions request,
	                   CVInAppConsts.ResponseCode responseCode) {
	               // The flag is written only on RESULT_OK, so a failed restore is tried again
	               // next time billing is supported.
	               if (responseCode == CVInAppConsts.ResponseCode.RESULT_OK) {
	                   SharedPreferences prefs = getPreferences(MODE_PRIVATE);
	                   SharedPreferences.Editor edit = prefs.edit();
	                   edit.putBoolean(DB_INITIALIZED, true);
	                   edit.commit();
	               }
	           }
	       }

	       /**
	        * Builds a styled line with the product in bold followed by the activity text.
	        */
	       private void logProductActivity(String product, String activity) 
	       {
	           SpannableStringBuilder contents = new SpannableStringBuilder();
	           contents.append(Html.fromHtml("<b>" + product + "</b>: "));
	           contents.append(activity);
	       }
	       
	       /**
	        * Builds CATALOG from the store items and fills the labels. Costs are parsed and
	        * formatted with "###.##", e.g. "1.990" becomes "1.99", "2.50" becomes "2.5" and "3.0"
	        * becomes "3".
	        */
	       void setInAppItems()
	       {
	    	   CVMilkItemInfo[] MilkItemInfo = CVEarningView.getMilkStoreItems();
	    	   
	    	   // A null or empty list leaves CATALOG and the labels as they were.
	    	   if(MilkItemInfo != null && (MilkItemInfo.length > 0))
	    	   {
	    		   int iTotalItems = MilkItemInfo.length; 
	    		   
	    		   CATALOG = new CatalogEntry[iTotalItems];
	    		   CVMilkItemInfo milkitem;
	    		   DecimalFormat dec = new DecimalFormat("###.##");


	    		   for(int iIndex = 0; iIndex < iTotalItems; iIndex++)
	    		   {
	    			   milkitem = MilkItemInfo[iIndex];
	    			   
	    			   try
	    			   {
	    				   // The name is built as count plus " Milk", e.g. 50 gives "50 Milk".
	    				   CATALOG[iIndex] = new CatalogEntry(
	    						   milkitem.mProductCode, (milkitem.miMilkCount+" Milk"), milkitem.miMilkCount,
	    						   Managed.UNMANAGED, dec.format(Double.parseDouble(milkitem.mfCost)));
	    			   }
	    			   catch(Exception e)
	    			   {
	    				   // An item whose cost does not parse leaves its slot null and the loop
	    				   // goes on.
	    				   continue;
	    			   }
	    		   }
	    		   	 
	    		   try
	    		   {
	    			   // The five labels need at least five entries; with fewer, the index error
	    			   // is caught after the labels before it are set.
	    			   setItemSelected(0);
	    				    
	    			   mMilkDisplayCount.setText(getString(R.string.milkstoredisplay_count_selected, CATALOG[0].miItemCount));
	    			   mMilkDisplayCost.setText(getString(R.string.milkstoredisplay_cost, CATALOG[0].mPrice));
	    			   
	    			   ((TextView)findViewById(R.id.milklabel1)).setText(getString(R.string.milkstoredisplay_count, CATALOG[0].miItemCount));
	    			   ((TextView)findViewById(R.id.milklabel2)).setText(getString(R.string.milkstoredisplay_count, CATALOG[1].miItemCount));
	    			   ((TextView)findViewById(R.id.milklabel3)).setText(getString(R.string.milkstoredisplay_count, CATALOG[2].miItemCount));
	    			   ((TextView)findViewById(R.id.milklabel4)).setText(getString(R.string.milkstoredisplay_count, CATALOG[3].miItemCount));
	    			   ((TextView)findViewById(R.id.milklabel5)).setText(getString(R.string.milkstoredisplay_count, CATALOG[4].miItemCount));
	    		   }
	    		   catch(Exception e)
	    		   {
	    			   e.printStackTrace();
	    		   }
	    	   }
	       }
	       
	       /**
	        * Copies the name and SKU of the entry at position; a null slot or out-of-range
	        * position throws.
	        */
	       public void setItemSelected(int position)
	       {
	    	    mItemName 	= CATALOG[position].name;
	    	    // Logs the selected item name under TAG.
	    	    Log.d(TAG, "mItemName+================"+mItemName);
	    	    mSku 	  	= CATALOG[position].sku;
	       }
	    
}
