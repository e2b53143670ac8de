/*
 * An Android activity that shows the buildable items of one category, passed in the launch intent,
 * as a grid of cells. Each cell gets a texture, a name, a cost label and an overlay for locked,
 * exhausted, unaffordable or purchased items. Tapping an unlocked, affordable item that tutorial
 * objectives allow ends the activity with that item's ID as the result; any other tap shows an
 * alert. The flag mbPauseMusic links the click handlers, onPause, onResume and onActivityResult so
 * music stops only when the activity is left for something outside the game's own screens.
 * preloadStaticBitmaps must run before loadBuildItems, because getLockImage returns the bitmaps it
 * loads.
 */
package com.aldator.game.build;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldator.CVApplication;
import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.CVGameConstants;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.game.dialog.CVAlertDialog;
import com.aldator.game.earningui.CVEarning;
import com.aldator.gameengine.game.CVFarmManager;
import com.aldator.gameengine.game.buildui.CVBuildScreen;
import com.aldator.gameengine.game.buildui.CVVirtualItemInfo;
import com.aldator.utils.CVBitmapRecycler;
import com.aldator.utils.CVGeneralMethods;

import java.io.FileNotFoundException;

public class CVBuildItemsActivity extends Activity implements View.OnClickListener
{
	/**
	 * Dialog IDs shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int		ALERT_ITEM_LOCKED_GOLD_DESC					= 1;
	private static final int		ALERT_ITEM_LOCKED_MILK_DESC					= 2;
	private static final int		ALERT_ITEM_LOCKED_DESC						= 3;
	private static final int		ALERT_ITEM_LOCKED_COMPLETE_OBJ				= 4;

	/**
	 * A new row container is inflated every NO_OF_COLUMNS items, so 5 items give containers at
	 * indexes 0, 2 and 4, and the last one holds a single cell.
	 */
	private static final int		NO_OF_COLUMNS								= 2;
	
	int                             mBuildItemType;
	/**
	 * When true, the next onPause stops the music. Handlers clear it before moving to another
	 * screen of the game, and set it again after showing a dialog, since a dialog does not pause
	 * the activity.
	 */
	boolean							mbPauseMusic								= true;

	private Bitmap					mItemExhaustedBmp;
	private Bitmap					mLockBmp;
	private Bitmap					mNoGoldBmp;
	private Bitmap					mNoMilkBmp;
	private Bitmap					mPurchasedBmp;
	
	private String					mLockedDesc;

	/**
	 * Collects every bitmap this activity decodes, so onDestroy can recycle them all at once.
	 */
	private CVBitmapRecycler		mBitmapRecycler;
	View                            mScroller;
	ProgressBar                     mProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mBitmapRecycler = new CVBitmapRecycler();

		setContentView(R.layout.build_items);
		
		mProgressBar = (ProgressBar) findViewById(R.id.build_items_progress);
		mScroller    = findViewById(R.id.build_items_scroller);
		
		preloadStaticBitmaps();
		setViewProperties();

		// getExtras returns null when the intent carries no extras, so launching without this key
		// fails here.
		mBuildItemType = getIntent().getExtras().getInt("com.aldator.buildItemType");

		CVVirtualItemInfo[] virtualItems = CVBuildScreen.getVirtualItems(mBuildItemType);
		loadBuildItems(virtualItems);
		
        // The grid is already built by this point; the spinner simply stays up for a fixed 500 ms
        // before the scroller is revealed.
        new Handler().postDelayed(new Runnable()
        {
			@Override
			public void run()
			{
				mProgressBar.setVisibility(View.GONE);
				mScroller.setVisibility(View.VISIBLE);
			}
        }, 500);

	}

	private void setViewProperties()
	{
		String imageRoot = CVGeneralMethods.getImageRootPath(this);
		
		// The background comes from a packaged resource, while the close button is read from a
		// file under the image root.
		findViewById(R.id.build_items_bg).setBackgroundDrawable(
				new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.itemdisplayscreen)));

		ImageView ivCloseBtn = (ImageView) findViewById(R.id.build_items_close);
		Bitmap btnBitmap = BitmapFactory.decodeFile(imageRoot + getString(R.string.buildscreen_close));
		ivCloseBtn.setImageBitmap(btnBitmap);
		ivCloseBtn.setOnClickListener(this);
		
		TextView tvGoldCount = (TextView) findViewById(R.id.gamescreen_ctrls_economydisplay_gold_count);
		tvGoldCount.setText(String.valueOf(CVObjectRegistry.userStats.mGoldCount));
		
		TextView tvMilkCount = (TextView) findViewById(R.id.gamescreen_ctrls_economydisplay_milk_count);
		tvMilkCount.setText(String.valueOf(CVObjectRegistry.userStats.mMilkCount));
		
		findViewById(R.id.gamescreen_ctrls_economydisplay_getmilk).setOnClickListener(this);
	}
	
    private void loadBuildItems(CVVirtualItemInfo[] virtualItems)
	{
		CVVirtualItemInfo virtualItem;
		LinearLayout column = null;

		LinearLayout itemsContainer = (LinearLayout) findViewById(R.id.build_items_scroller_container);
		LayoutInflater inflater = getLayoutInflater();

		View cellView;
		// The folder that item textures are read from, passed to getBitmapFromSDCARD for each
		// cell.
		String root = getString(R.string.image_base, getString(R.string.asset_base))+getString(R.string.buildscreen_imagebase);
		
		for (int idx = 0, len = virtualItems.length; idx < len; ++idx)
		{
			if (idx % NO_OF_COLUMNS == 0)
			{
				column = (LinearLayout) inflater.inflate(R.layout.build_items_column, null);
				itemsContainer.addView(column);
			}

			virtualItem = virtualItems[idx];
			cellView = inflater.inflate(R.layout.build_items_cell, null);

			column.addView(cellView);
			// A missing texture file ends the activity with a RuntimeException instead of leaving
			// an empty cell.
			try
			{
				// Platform upgrades without their own texture use the generic upgrade image
				Bitmap itemTexture = CVGeneralMethods.getBitmapFromSDCARD(this, root,
						virtualItem.mType == 8 && virtualItem.mTextureName.length() == 0 ? getString(R.string.buildscreen_pltupgrade)
								: virtualItem.mTextureName);
				mBitmapRecycler.add(itemTexture);
				ImageView ivTexture = (ImageView) cellView.findViewById(R.id.build_item_texture);
				ivTexture.setImageBitmap(itemTexture);
			}
			catch (FileNotFoundException e)
			{
				throw new RuntimeException(e);
			}

			// Milk wins over gold: an item costing 5 milk and 100 gold is bought with milk. Gold
			// is used only when the milk cost is 0 and the gold cost is not, and an item with both
			// costs 0 is treated as a milk item.
			virtualItem.canPurchaseUsingGold = (virtualItem.mCostMilk != 0) ? false : (virtualItem.mCostGold != 0);

			// A purchased type-8 item with its own texture becomes unlocked and free, so
			// getLockImage finds it affordable. Its label reads "0" plus the currency chosen
			// above, because canPurchaseUsingGold was set before the costs were zeroed.
			if (virtualItem.mType == 8 && virtualItem.mTextureName.length() != 0 && virtualItem.mIsPurchased)
			{
				virtualItem.isLocked = false;
				virtualItem.mGainedXp = 0;
				virtualItem.mCostMilk = 0;
				virtualItem.mCostGold = 0;
			}

			((TextView) cellView.findViewById(R.id.build_item_name)).setText(virtualItem.mName);

			Bitmap lockBitmap = getLockImage(virtualItem);

			if (lockBitmap != null)
			{
				// Purchased items never get the lock overlay; they get the purchased mark below
				// instead.
				if(!virtualItem.mIsPurchased)
				{
				ImageView ivLock = (ImageView) cellView.findViewById(R.id.build_item_locked);
				ivLock.setImageBitmap(lockBitmap);
				}
			}
			
			if (virtualItem.mIsPurchased)
			{
				ImageView ivPurchased = (ImageView) cellView.findViewById(R.id.build_item_purchased);
				ivPurchased.setImageBitmap(mPurchasedBmp);
			}
			((TextView) cellView.findViewById(R.id.build_item_cost)).setText(getCostLabel(virtualItem));

			// The tag is the only link from a tapped cell back to its item; onClick's default
			// branch reads it.
			cellView.setTag(virtualItem);
			cellView.setOnClickListener(this);
		}

	}

    /**
     * Shows the milk cost if it is nonzero, otherwise the gold cost, otherwise 0. The currency
     * word comes from canPurchaseUsingGold, so this must be called after that field is set.
     */
    private String getCostLabel(CVVirtualItemInfo virtualItemInfo)
	{
		int cost = 0;

		if (virtualItemInfo.mCostMilk != 0)
		{
			cost = virtualItemInfo.mCostMilk;
		}
		else if (virtualItemInfo.mCostGold != 0)
		{
			cost = virtualItemInfo.mCostGold;
		}

		return cost + " "
				+ (virtualItemInfo.canPurchaseUsingGold ? getString(R.string.SL_GOLD) : getString(R.string.SL_MILK));
	}

    private void preloadStaticBitmaps()
	{
		String imageRoot = CVGeneralMethods.getImageRootPath(this);

		mItemExhaustedBmp = BitmapFactory.decodeFile(imageRoot + getString(R.string.buildscreen_itemexhausted));
		mBitmapRecycler.add(mItemExhaustedBmp);

		mLockBmp = BitmapFactory.decodeFile(imageRoot + getString(R.string.buildscreen_locked));
		mBitmapRecycler.add(mLockBmp);

		mNoGoldBmp = BitmapFactory.decodeFile(imageRoot + getString(R.string.buildscreen_nogold));
		mBitmapRecycler.add(mNoGoldBmp);

		mNoMilkBmp = BitmapFactory.decodeFile(imageRoot + getString(R.string.buildscreen_nomilk));
		mBitmapRecycler.add(mNoMilkBmp);

		mPurchasedBmp = BitmapFactory.decodeFile(imageRoot + getString(R.string.buildscreen_purchased));
		mBitmapRecycler.add(mPurchasedBmp);
	}

    /**
     * A locked item shows exhausted if its max count is reached, otherwise the lock. An unlocked
     * item shows nothing if both costs fit the balances. A milk shortfall is checked before gold,
     * so costing 50 gold with 30 held and enough milk gives the no-gold image.
     */
    private Bitmap getLockImage(CVVirtualItemInfo virtualItemInfo)
	{
		int goldCount = CVObjectRegistry.userStats.mGoldCount;
		int milkCount = CVObjectRegistry.userStats.mMilkCount;
		return (virtualItemInfo.isLocked ? (virtualItemInfo.mIsMaxCountReached ? mItemExhaustedBmp : mLockBmp) : ((virtualItemInfo.mCostGold <= goldCount && virtualItemInfo.mCostMilk <= milkCount) ? null
				: (virtualItemInfo.mCostMilk > milkCount ? mNoMilkBmp : mNoGoldBmp)));
	}

	/**
	 * Android creates each ID's dialog once and reuses it, so the text built here from mLockedDesc
	 * is refreshed in onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setNegativeButton(R.string.SL_STRING_OK, null);
		
		switch (id)
		{
			case ALERT_ITEM_LOCKED_GOLD_DESC:
				builder.setTitle(R.string.SL_HEADER_SORRY).setMessage(R.string.SL_BUILD_ITEM_LOCKED_GOLD_DESC);
				break;

			case ALERT_ITEM_LOCKED_MILK_DESC:
				// The buy button opens the earning screen through getMilk, which keeps the music
				// playing.
				builder.setTitle(R.string.NOT_ENOUGH_MILK_HEADER).setMessage(R.string.NOT_ENOUGH_MILK_DESC).setPositiveButton(R.string.BUY_MILK, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							getMilk();
						}
					});
				break;

			case ALERT_ITEM_LOCKED_COMPLETE_OBJ:
				builder.setTitle(R.string.SL_HEADER_SORRY).setMessage(R.string.TUTOR_COMPLETE);
				break;
				
			case ALERT_ITEM_LOCKED_DESC:
				builder.setTitle(R.string.SL_HEADER_SORRY).setMessage(mLockedDesc);
				break;
		}

		return builder.create();
	}
	
	@Override
	public void onBackPressed()
	{
		// Going back stays inside the game, so onPause must not stop the music.
		mbPauseMusic = false;
		super.onBackPressed();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		((CVApplication)getApplicationContext()).setGameVisiblityStatus(false);
		// Stopping clears the flag, so the next onResume knows to restart the music.
		if (mbPauseMusic)
		{
			mbPauseMusic = false;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stopMusic();
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		((CVApplication)getApplicationContext()).setGameVisiblityStatus(true);
		// The flag is false here after onPause stopped the music. It is also false after a handler
		// cleared it and the activity stayed in front, so playback is requested again.
		if (!mbPauseMusic)
		{
			mbPauseMusic = true;
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).playMusic(getApplicationContext());
		}
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		// The alert sound plays on every showing, including reuses of a cached dialog.
		CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_alert);
		if (id == ALERT_ITEM_LOCKED_DESC)
		{
			((CVAlertDialog) dialog).setMessage(mLockedDesc);
		}
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.build_items_close:
				mbPauseMusic = false;
				CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_button);
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.gamescreen_ctrls_economydisplay_getmilk:
			{
				CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_button);
				mbPauseMusic = false;
				getMilk();
				break;
			}

			default:
				mbPauseMusic = false;
				CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_button);
				// Any view other than the two buttons is an item cell, whose tag holds its item.
				CVVirtualItemInfo virtualItem = (CVVirtualItemInfo) v.getTag();
				boolean valid = false;
				if (!virtualItem.isLocked)
				{
					if (virtualItem.canPurchaseUsingGold)
					{
						if (virtualItem.mCostGold <= CVObjectRegistry.userStats.mGoldCount)
						{
							//If we are in tutorial we need to check for tutorial objective
							int farmObjective = CVFarmManager.getFarmObjective();
							// While the farm objective is from 23 to 28, gold items can be picked
							// only for build types 3 and 4; milk items are blocked for every type
							// in that range.
							if (farmObjective >= 23 && farmObjective < 29
									&& mBuildItemType != 3 && mBuildItemType != 4)
							{
								showDialog(ALERT_ITEM_LOCKED_COMPLETE_OBJ);
								// The dialog keeps the activity in front, so the flag is re-armed
								// to stop the music if the user then leaves the app.
								mbPauseMusic = true;
							}
							else
							{
								valid = true;
							}
						}
						else
						{
							showDialog(ALERT_ITEM_LOCKED_GOLD_DESC);
							mbPauseMusic = true;
						}
					}
					else
					{
						if (virtualItem.mCostMilk <= CVObjectRegistry.userStats.mMilkCount)
						{
							int farmObjective = CVFarmManager.getFarmObjective();
							if(farmObjective>=23 && farmObjective<29) {
								showDialog(ALERT_ITEM_LOCKED_COMPLETE_OBJ);
								mbPauseMusic = true;
							} else {
								valid = true;
							}
						}
						else
						{
							showDialog(ALERT_ITEM_LOCKED_MILK_DESC);
							mbPauseMusic = true;
						}
					}
				}
				else
				{
					// A locked item with unlock level 0 gets no dialog; the tap only plays the
					// button sound.
					if (virtualItem.mUnlockLevel > 0)
					{
						// The format argument is the unlock level while the player is below it.
						// With unlock level 10, a level 7 player sees 10, and a level 12 player
						// sees mLockedDescParams[0].
						mLockedDesc = getString(
								getResources().getIdentifier(virtualItem.mLockedDesc, "string", getPackageName()),
								virtualItem.mUnlockLevel > CVObjectRegistry.userStats.mCurrentLevel ? virtualItem.mUnlockLevel : virtualItem.mLockedDescParams[0]);

						showDialog(ALERT_ITEM_LOCKED_DESC);
						mbPauseMusic = true;
					}
				}

				if (valid)
				{
					// The caller reads the chosen item from this extra.
					setResult(RESULT_OK, new Intent().putExtra("com.aldator.selectedVirtualItemId", virtualItem.mID));
					finish();
				}

				break;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Returning the views to their loading state comes just before every tracked bitmap is
		// recycled, after which none of them may be drawn.
		mScroller.setVisibility(View.INVISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mBitmapRecycler.recycleAll();
	}
	
	void getMilk()
	{
		mbPauseMusic = false;
		// The flag is cleared so that the onPause caused by the earning screen leaves the music
		// playing.
		startActivityForResult(new Intent(this, CVEarning.class), CVGameConstants.IntentRequestCodes.GET_MILK);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case CVGameConstants.IntentRequestCodes.GET_MILK:
			// onActivityResult runs before onResume, so re-arming the flag here keeps onResume
			// from restarting music that was never stopped. This happens whatever the result code.
			mbPauseMusic = true;

		}
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// Pressing a volume key asks the sound manager to resume the music.
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).resumeMusic(getApplicationContext());
		}
		return super.onKeyUp(keyCode, event);
	}
}
