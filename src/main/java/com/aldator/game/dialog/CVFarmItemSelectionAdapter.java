/*
 * Fills a list with one row per virtual item, loading the shared row images once in the
 * constructor and each item's icon while binding its row. Each row shows the name, a timing line
 * and earnings chosen by item type, plus a milk or gold price. Rows above the user's level are
 * dimmed and disabled, and rows the user cannot afford get a red warning. The price and purchase
 * type are kept in view tags so the click handler can re-check the current balance. An accepted
 * click passes the item ID to the listener and CVChooseAnItem, then dismisses the selection
 * dialog.
 */
package com.aldator.game.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.CVGameConstants;
import com.aldator.game.dto.CVUserStats;
import com.aldator.gameengine.game.chooseacandy.CVBasicVirtualItem;
import com.aldator.gameengine.game.chooseacandy.CVChooseAnItem;
import com.aldator.gameengine.utilities.CVUtilities;
import com.aldator.utils.CVGeneralMethods;

import java.io.FileNotFoundException;
import java.util.Scanner;
import java.util.regex.Pattern;

class CVFarmItemSelectionAdapter extends BaseAdapter  {
	
	String                           mFarmItemReadtTime ;
	/**
	 * Used for inflating rows, strings and the alert dialog; mActivityContext loads bitmaps, plays
	 * sounds and is cast to Activity to dismiss the dialog.
	 */
	Context                          mContext;
	CVBasicVirtualItem             [] mBasicVirtualItem;
	String                           RootFolder;
	/**
	 * Shared by all rows and overwritten on every getView call, so it only ever holds the icon of
	 * the last row bound.
	 */
	Bitmap                           mGamescreenSelectFarmItemItemImageBitmap;
	Bitmap                           mGamescreenSelectFarmItemItemImageBackgroundBitmap;
	Bitmap                           mGamescreenSelectFarmItemItemLayoutBitmap;
	Bitmap							 mGamescreenSelectFarmItemItemGoldImageBitmap;
	Bitmap 						     mGamescreenSelectFarmItemItemMilkImageBitmap;
 	CVFarmItemSelectionListener      mItemListener;
	Context                          mActivityContext;
	CVUserStats                      mUserStats;
	/**
	 * Fixed-opacity animations (0.3 dims a locked row, 1.0 shows it fully) applied to whole rows.
	 */
	AlphaAnimation                   locked,unlocked;
	/**
	 * Click latch: set by the first handled click, and nothing in this class clears it, so each
	 * adapter handles at most one selection or alert.
	 */
	boolean                          mbIsclickDisabled=false;
	/**
	 * ID of the clicked item, written by the click handler before sendClickedData reads it.
	 */
	int                              miID=-1;
	/**
	 * Selection result passed to CVChooseAnItem: 0 after a selection, 1 after an alert.
	 */
	int                              mStatus=1;
	
	CVFarmItemSelectionAdapter(Context contextForResources, Context context, CVBasicVirtualItem [] items, CVFarmItemSelectionListener listener) {
		mContext                                         = contextForResources;
		mItemListener                                    = listener;
		mActivityContext                                 = context;
		mBasicVirtualItem                                = items;
		// Must be set before the createBitmap calls below, which resolve image names against this
		// folder.
		RootFolder                                       = CVGeneralMethods.getAssetPath( mContext, R.string.image_base);
		

		
		
        mGamescreenSelectFarmItemItemImageBackgroundBitmap=createBitmap(contextForResources.getString( R.string.gamescreen_dialog_select_farmitem_cropbackgroumd));
        
        mGamescreenSelectFarmItemItemLayoutBitmap=createBitmap(contextForResources.getString( R.string.gamescreen_dialog_select_farmitem_rowbackground));
		
        mGamescreenSelectFarmItemItemGoldImageBitmap=createBitmap(contextForResources.getString( R.string.gamescreen_dialog_select_farmitem_gold));
  
        mGamescreenSelectFarmItemItemMilkImageBitmap=createBitmap(contextForResources.getString(R.string.gamescreen_dialog_select_farmitem_milk));
        
        mUserStats                                       = CVObjectRegistry.userStats;
       
        locked           = new AlphaAnimation(0.3F, 0.3F);
        unlocked         = new AlphaAnimation(1.0F, 1.0F);
        
        // Zero duration with fill-after makes the animation simply hold its alpha, so starting it
        // sets a row's opacity at once.
        locked.setDuration(0);
        locked.setFillAfter(true);
        
        unlocked.setDuration(0);
        unlocked.setFillAfter(true);
        
    	Log.d( this.getClass().getSimpleName(),"----- item length: "+mBasicVirtualItem.length);
        
		
	}
	@Override
	public int getCount() {
		return mBasicVirtualItem.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the item, so callers must index the item array
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		CVBasicVirtualItem basicVirtualItem = mBasicVirtualItem[position];
		View view=convertView;
		
		// Recycled rows are reused as they are, so every branch below must reset text, colour,
		// visibility, tags and enabled state.
		if (view == null){
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view= inflater.inflate(R.layout.gamescreen_farmitemselection_dialog_row,null);
		}
				
		
		

		String textureName= basicVirtualItem.mTextureName;
		                   
		// Creates the item image
		
		Scanner s = new Scanner( textureName );
		
	    // Derives the icon file name by replacing the first pattern match with "Icon.png". For
	    // "corn3.png" the pattern "\d*.png" matches "3.png", giving "cornIcon.png". Names
	    // containing the protection string use ".pvr", so any digits are kept. If nothing matches,
	    // findInLine returns null and String.replace throws a NullPointerException.
	    mGamescreenSelectFarmItemItemImageBitmap=createBitmap(textureName.replace(s.findInLine(Pattern.compile(textureName.contains( mContext.getString(R.string.protection) )? ".pvr":  (textureName.endsWith( ".pvr" )? "\\d*.pvr": "\\d*.png"))), "Icon.png"));
		
 

		View itemLayout=view.findViewById(R.id.gamescreen_selectfarmitem_itemlayout);
		
		ImageView  itemImageView=(ImageView)view.findViewById(R.id.gamescreen_selectfarmitem_itemimage);
		
		ImageView  milkGoldImageView = (ImageView) view.findViewById( R.id.gamescreen_selectfarmitem_itemgoldimage);
		
		TextView   itemNameView=(TextView)view.findViewById(R.id.gamescreen_selectfarmitem_itemname);
		
		TextView   itemReadyTimeView=(TextView)view.findViewById(R.id.gamescreen_selectfarmitem_itemreadytime);
		
		TextView   itemBenefitsView=(TextView)view.findViewById(R.id.gamescreen_selectfarmitem_itembenefits);
		
		TextView itemGoldTextView=(TextView) view.findViewById(R.id.gamescreen_selectfarmitem_itemgoldtext);
		
		// The click handler parses this tag back with toString and parseInt, so the ID must print
		// as a plain integer.
		itemLayout.setTag( basicVirtualItem.mID);
		
		itemNameView.setText(basicVirtualItem.mName);
		
		itemLayout.setBackgroundDrawable(new BitmapDrawable(mGamescreenSelectFarmItemItemLayoutBitmap));
		
		itemImageView.setBackgroundDrawable(new BitmapDrawable(mGamescreenSelectFarmItemItemImageBackgroundBitmap));
		
	    itemImageView.setImageBitmap(mGamescreenSelectFarmItemItemImageBitmap);
		
		int goldPrice = basicVirtualItem.mCostGold;
		int milkPrice = basicVirtualItem.mCostMilk;
		int unlock = basicVirtualItem.mUnlockLevel;
		int userLevel=mUserStats.mCurrentLevel;
		int userGold=mUserStats.mGoldCount;
		int userMilk   = mUserStats.mMilkCount;
		int itemtype = basicVirtualItem.mType;
		String readyTime = CVUtilities.getTimeInString(mContext, basicVirtualItem.mTime);
		

		// Resets the colour because a recycled row may still show the red warning colour.
		itemBenefitsView.setTextColor( Color.WHITE);
		// The field update the user on the readiness of the item.
		
		if ( itemtype == 9) 
		{
		    itemReadyTimeView.setText( mContext.getString( R.string.SL_CHOOSE_A_ITEM_HARVEST, readyTime));
		    itemBenefitsView .setText( mContext.getString( R.string.SL_CHOOSE_A_ITEM_SELL, basicVirtualItem.mEarnedGold, basicVirtualItem.mEarnedXP));
		}
		else if(itemtype == 6 
				 || itemtype == 7 )
		
		{
			itemReadyTimeView.setText( mContext.getString( R.string.SL_CHOOSE_A_ITEM_LIFETIME, readyTime));
			itemBenefitsView .setText("");
		}
		else 
		{
			itemReadyTimeView.setText( mContext.getString( R.string.SL_CHOOSE_A_ITEM_COMPLETE, readyTime));
			
			itemBenefitsView .setText( mContext.getString( R.string.SL_CHOOSE_A_ITEM_SELL, basicVirtualItem.mEarnedGold, basicVirtualItem.mEarnedXP));
	          
		}
		// Shows the purchase price of the item; the tag holds the purchase type (4 = milk, 5 = gold).
		if(milkPrice>0)
		{
			itemGoldTextView.setText(Integer.toString(milkPrice));
			itemGoldTextView.setTag(Integer.toString(milkPrice));
			milkGoldImageView.setImageBitmap( mGamescreenSelectFarmItemItemMilkImageBitmap);
			milkGoldImageView.setTag(4);
			milkGoldImageView.setVisibility(View.VISIBLE);
			itemGoldTextView.setVisibility(View.VISIBLE);
		}
		else if(goldPrice>0)
		{
			itemGoldTextView.setText(Integer.toString(goldPrice));
			itemGoldTextView.setTag(Integer.toString(goldPrice));
			milkGoldImageView.setImageBitmap( mGamescreenSelectFarmItemItemGoldImageBitmap);
			milkGoldImageView.setTag(Integer.toString(5));
			milkGoldImageView.setVisibility(View.VISIBLE);
			itemGoldTextView.setVisibility(View.VISIBLE);
		}	
		else
		{
			// With no price, the amount tag "0" and type 5 let a click pass the gold check
			// whenever gold is not negative, so the item is selected.
			itemGoldTextView.setText(Integer.toString(0));
			itemGoldTextView.setTag(Integer.toString(0));
			milkGoldImageView.setTag(5);
			milkGoldImageView.setVisibility(View.INVISIBLE);
			itemGoldTextView.setVisibility(View.INVISIBLE);
		}

		// The item only gets a click listener if the user has the required level to unlock it.
		if (unlock <= userLevel)
		{
	
			// The warning only changes the text; the row stays clickable and the click handler
			// re-checks the balance.
			if( milkPrice > 0 )
			{
				if ( milkPrice > userMilk )
				{
					itemBenefitsView.setText( mContext.getString( R.string.SL_CHOOSE_A_ITEM_NO_MILK));
					itemBenefitsView.setTextColor( Color.rgb( 235, 30, 30));
				}
			}
			else if( goldPrice > 0 )
			{
				if ( goldPrice > userGold )
				{
					itemBenefitsView.setText( mContext.getString( R.string.SL_CHOOSE_A_ITEM_NO_GOLD));
					itemBenefitsView.setTextColor( Color.rgb( 235, 30, 30));
				}
					
			}
	
			// Re-enables the row, because a recycled view may have been disabled as a locked row.
			itemLayout.setEnabled(true);
			itemLayout.setOnClickListener( new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					
					if(!mbIsclickDisabled)
					{
		                mbIsclickDisabled=true;
		                
						miID = Integer.parseInt( itemLayout.getTag().toString());

						// Reads balances at click time, so any change since the row was bound is
						// taken into account.
						int userMilk   = mUserStats.mMilkCount;
						int userGold   = mUserStats.mGoldCount;
						int purchaseAmount = Integer.parseInt(itemGoldTextView.getTag().toString());
						// The tag may be an Integer (4 or 5) or the String "5"; going through
						// toString parses both.
						int purchaseType = Integer.parseInt(milkGoldImageView.getTag().toString());
						
						
							if ( purchaseAmount >= 0 ) 
							{
								if ( purchaseType == 5 )
								{
									if ( purchaseAmount > userGold )
									{
										showAleartDialog( mContext.getString( R.string.NOT_ENOUGH_GOLD_HEADER), mContext.getString( R.string.NOT_ENOUGH_GOLD_DESC));
									}
									else
									{
										sendClickedData();
									}
								}
								else if ( purchaseType == 4 )
								{
									if ( purchaseAmount > userMilk )
									{
										showAleartDialog( mContext.getString( R.string.NOT_ENOUGH_MILK_HEADER), mContext.getString( R.string.NOT_ENOUGH_MILK_DESC));
									}
									else
									{
										sendClickedData();
									}
								}
								else
								{
									sendClickedData();
								}
							}
							else
							{
								sendClickedData();
							}

						
												
					}
				
				}
			});	
			
			// Animate in.
			view.startAnimation(unlocked);
		}
		else 
		{
			itemBenefitsView.setText( String.format(  mContext.getString( R.string.SL_CHOOSE_A_ITEM_NOT_AVAILABLE), unlock));
			// A disabled layout does not deliver clicks, so a recycled row's earlier listener
			// cannot fire.
			itemLayout.setEnabled(false);
			// Animate out.
			view.startAnimation(locked);
		}	
		return view;
	}
	
	/**
	 * Loads an image from storage under RootFolder; if the file or resource is missing it prints
	 * the stack trace and returns null.
	 */
	private Bitmap createBitmap(String imageName)
	{
		Bitmap bitmap =null;
		try 
		{
			bitmap = CVGeneralMethods.getBitmapFromSDCARD(mActivityContext,  RootFolder,imageName);
		} 
		catch (FileNotFoundException e) 
		{
			e.printStackTrace();
		}
		catch (Resources.NotFoundException e) 
		{
			e.printStackTrace();
		}
		
		return bitmap;
		
	}
	
	/**
	 * Plays the alert sound and shows a non-cancelable message with an OK button. It then sets
	 * mStatus to 1 and dismisses the selection dialog, so the user must reopen it to choose again.
	 */
	private void showAleartDialog(String title,String message)
	{
		CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play( mActivityContext, R.raw.common_alert);
		
		new AlertDialog.Builder( mContext).setTitle(title).setMessage(message).setCancelable(false)
														 .setPositiveButton(  R.string.SL_STRING_OK, 
																			  new DialogInterface.OnClickListener() 
																			  {
															                          @Override
															                          public void onClick(DialogInterface dialog, int id) 
															                          {
															                                  dialog.dismiss();
															                          }
																			  }
														 
														).show();
		       mStatus=1;
		       ((Activity) mActivityContext).dismissDialog(CVGameConstants.ksmiDIALOG_FARM_ITEM_SELECTION);
	}
	
	/**
	 * Relies on the click handler having set miID first. It plays the button sound, marks status
	 * 0, notifies the listener, stores the ID and status in CVChooseAnItem, and then closes the
	 * selection dialog.
	 */
	void sendClickedData()
	{
		CVObjectRegistry.getInstance().getSoundManager( mContext.getApplicationContext()).play( mActivityContext, R.raw.common_button);
		mStatus=0;
		mItemListener.itemSelected( miID);
		CVChooseAnItem.setSelectedItem(miID);
		CVChooseAnItem.setStatus(mStatus);
		((Activity) mActivityContext).dismissDialog(CVGameConstants.ksmiDIALOG_FARM_ITEM_SELECTION);
	}
	

	}
