/*
 * Builds and runs one of four full-screen game popups, chosen by the type passed to the
 * constructor: a friend-farm good/bad choice, a stolen notice, a negative-item alert and a
 * level-up notice. The constructor calls one create method, which inflates that popup's layout,
 * looks up its views, loads button artwork from external storage and registers this object as the
 * touch listener. Callers then fill in text through the matching setup method. A single onTouch
 * serves every popup: a press swaps in pressed artwork, and a release restores it, plays a sound,
 * reports the choice through the native setStatus or the Handler, and dismisses. Several close
 * paths also call CVFarmManager.setDialogHidden(true).
 */
package com.aldator.gameengine.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.CVGameConstants;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.gameengine.game.CVFarmManager;
import com.aldator.utils.CVGeneralMethods;

import java.io.FileNotFoundException;

public class CVDialog extends Dialog implements View.OnTouchListener
{
    /**
     * Holds the dialog type given to the constructor. It is public so that owners can tell which
     * popup this instance is.
     */
    public int miDialogType = 0;
    /**
     * Uses a transparent full-screen theme and starts out ignoring taps outside the window. A type
     * that matches no case gets no content view, so every view field stays null and the setup
     * methods would fail. The good/bad and level-up popups cannot be closed with the back key, but
     * the stolen and negative-item popups can.
     */
    public CVDialog(Context context, int iDialogType, Handler refHandler)
    {
        super(context, R.style.Theme_Transparent_Fullscreen);
        setCanceledOnTouchOutside(false);
        mHandler = refHandler;
        mContext = context;
        miDialogType = iDialogType;
        switch (iDialogType)
        {
            case CVGameConstants.DialogConstant.SL_DIALOG_FRIEND_FARM_MODE:
                createGoodBadDialog();
                setCancelable(false);
                break;
            case CVGameConstants.DialogConstant.SL_DIALOG_STOLEN:
                createStolenDialog();
                setCancelable(true);
                break;
            case CVGameConstants.DialogConstant.SL_DIALOG_NEGETIVE_ITEM:
                createNegativeItemDialog();
                setCancelable(true);
                break;
            case CVGameConstants.DialogConstant.SL_DIALOG_LEVEL_UP:
                createLevelUpDialog();
                setCancelable(false);
                break;
        }
    }

    /**
     * Builds the negative-item popup. It also turns outside-tap cancel back on, overriding the
     * false set in the constructor, but only for this type.
     */
    private void createNegativeItemDialog()
    {
        this.setContentView(R.layout.gamescreen_negativeitem_dialog);
        setCanceledOnTouchOutside(true);
        mNegativeItemLayoutParent = (LinearLayout) findViewById(R.id.gamescreen_stolen_parent_layout);
        mNegativeItemDialogLayout = (RelativeLayout) findViewById(R.id.gamescreen_stolen_layout);
        mNegativeItemImage = (ImageView)findViewById(R.id.negativeitem_image);
        mNegativeItemTittle = (TextView)findViewById(R.id.negativeitem_tittle);
        mNegativeItemCaption = (TextView)findViewById(R.id.negativeitem_caption);
        mNegativeItemProgressBar = (ProgressBar)findViewById(R.id.negativeitem_progressbar);
        mNegativeItemTimeRemaining = (TextView)findViewById(R.id.negativeitem_time_remaining);
        mNegativeItemMessage = (TextView) findViewById(R.id.negativeitem_stolen_message);
        mBuyMilk = (ImageButton) findViewById(R.id.negativeitem_buymilk);
        mNegativeItemFarm =(ImageButton) findViewById(R.id.negativeitem_stolen_farm);
        mCleanButton = (Button)findViewById(R.id.negativeitem_cleanmilk);

        this.setOnCancelListener(new OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                // A cancel by back key or outside tap records the popup as hidden, so the rest of
                // the game knows no dialog is showing.
                CVFarmManager.setDialogHidden(true);
            }
        });
        String farmGameRoot;
        // Both format the same asset base into a resource pattern. farmGameRoot and root are built
        // from the same resource, so they resolve to the same folder, while myPartyRoot points at
        // a second one.
        farmGameRoot = mContext.getString(R.string.cvdialog_dialog_root, mContext.getString(R.string.asset_base));

        String myPartyRoot;
        myPartyRoot = mContext.getString(R.string.cvdialog_dialog_myparty_root, mContext.getString(R.string.asset_base));

        String root = mContext
                .getString(R.string.cvdialog_dialog_root, mContext.getString(R.string.asset_base));

        // The first file that fails to load skips every later load and every background assignment
        // in this block. The buttons then keep their layout backgrounds, and any pressed bitmap
        // not yet loaded stays null.
        try
        {
            mNegativeItemDialogLayoutBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    root,
                    mContext.getString(R.string.cvdialog_dialog_background));

            mNegativeItemBuyMilkBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    farmGameRoot,
                    mContext.getString(R.string.cvdialog_dialog_buymilk));

            mNegativeItemBuyMilkBitmapPress = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    farmGameRoot,
                    mContext.getString(R.string.cvdialog_dialog_buymilkpress));

            mNegativeItemFarmBitmapNormal = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    myPartyRoot,
                    mContext.getString(R.string.cvdialog_dialog_farm));

            mNegativeItemFarmBitmapPress = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    myPartyRoot,
                    mContext.getString(R.string.cvdialog_dialog_farmpress));

            mNegativeItemCleanBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    farmGameRoot,
                    mContext.getString(R.string.cvdialog_dialog_cleanmilk));


            mNegativeItemCleanBitmapPress = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    farmGameRoot,
                    mContext.getString(R.string.cvdialog_dialog_cleanmilkpress));

            mNegativeItemDialogLayout.setBackgroundDrawable(new BitmapDrawable(mNegativeItemDialogLayoutBitmap));
            mBuyMilk.setBackgroundDrawable(new BitmapDrawable(mNegativeItemBuyMilkBitmap));
            mNegativeItemFarm.setBackgroundDrawable(new BitmapDrawable(mNegativeItemFarmBitmapNormal));
            mCleanButton.setBackgroundDrawable(new BitmapDrawable(mNegativeItemCleanBitmap));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }

        // The listeners are attached after the try, so they are registered even when artwork
        // loading stopped early. onTouch closes the popup on a release over this parent layout.
        mNegativeItemLayoutParent.setOnTouchListener(this);
        mBuyMilk.setOnTouchListener(this);
        mCleanButton.setOnTouchListener(this);
        mNegativeItemFarm.setOnTouchListener(this);
    }
    /**
     * Must run after a constructor call with the negative-item type, because it writes into the
     * views found by createNegativeItemDialog. It fills every field of the popup from the item
     * snapshot.
     */
    public void setupNegativeDialog(CVDialogManager.CVLevelUP.CVNegativeItem obj)
    {

        String root = mContext
                .getString(R.string.cvdialog_dialog_build_root, mContext.getString(R.string.asset_base));
        try
        {
            // The icon file name is derived from the item's image path by replacing ".png" with
            // "Icon.png", so "weed.png" becomes "weedIcon.png". The file is loaded from the build
            // asset folder. If the file is missing, the image view keeps its previous content.
            mNegativeItemBitmap = CVGeneralMethods.getBitmapFromSDCARD(
                    mContext, root, obj.mImagePath.replace(".png","Icon.png"));
            mNegativeItemImage.setImageBitmap(mNegativeItemBitmap);
            mNegativeItemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } catch (FileNotFoundException e)
        {

            e.printStackTrace();
        }
        mNegativeItemTittle.setText(mContext.getString(R.string.SL_DIALOG_DETECTED,obj.mTittle));
        mNegativeItemCaption.setText(obj.mState);
        mNegativeItemTimeRemaining.setText(obj.mTimeRemainingText);
        mNegativeItemMessage.setText(mContext.getString(R.string.SL_DIALOG_PLACED,obj.mName,obj.mTittle));
        // The count is shown zero-padded to two digits, so 3 shows as "03". The plain number "3"
        // is stored as the tag, and onTouch later parses it back to compare against the user's
        // milk.
        mCleanButton.setText(String.format("%02d",obj.miUseMilkCount));
        mCleanButton.setTag(Integer.toString(obj.miUseMilkCount));
        mNegativeItemProgressBar.setProgress(obj.miProgress);
    }
    /**
     * Refreshes only the countdown text and the progress bar, so the caller can update an open
     * popup without reloading the icon or the texts.
     */
    public void updateNegativeDialog(CVDialogManager.CVLevelUP.CVNegativeItem obj)
    {
        mNegativeItemTimeRemaining.setText(obj.mTimeRemainingText);
        mNegativeItemProgressBar.setProgress(obj.miProgress);
    }

    /**
     * Builds the stolen popup. Outside-tap cancel stays off here; a release on the parent layout
     * closes the popup through onTouch.
     */
    private void createStolenDialog()
    {
        this.setContentView(R.layout.gamescreen_stole);

        mStolenDialogLayoutParent = (LinearLayout) findViewById(R.id.gamescreen_stolen_layout_parent);
        mStolenDialogLayout = (RelativeLayout) findViewById(R.id.gamescreen_stolen_layout);
        mStolenMessage = (TextView) findViewById(R.id.gamescreen_stolen_message);
        mClean = (ImageView) findViewById(R.id.gamescreen_stolen_clean);
        mFarm = (ImageView) findViewById(R.id.gamescreen_stolen_farm);

        mClean.setOnTouchListener(this);
        mFarm.setOnTouchListener(this);
        mStolenDialogLayoutParent.setOnTouchListener(this);

        this.setOnCancelListener(new OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                // The back key marks the dialog hidden, just like a tap on its backdrop.
                CVFarmManager.setDialogHidden(true);
            }
        });

        String root = mContext
                .getString(R.string.cvdialog_dialog_root, mContext.getString(R.string.asset_base));
        String myPartyRoot = mContext
                .getString(R.string.cvdialog_dialog_myparty_root, mContext.getString(R.string.asset_base));
        // If any load fails, the rest are skipped and the background and button images are left as
        // the layout defines them.
        try
        {
            mStolenDialogLayoutBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    root,
                    mContext.getString(R.string.cvdialog_dialog_background));

            mStolenDialogCleanBitmapNormal = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    root,
                    mContext.getString(R.string.cvdialog_dialog_clean));

            mStolenDialogCleanBitmapPress = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    root,
                    mContext.getString(R.string.cvdialog_dialog_cleanpress));

            mStolenDialogFarmBitmapNormal = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    myPartyRoot,
                    mContext.getString(R.string.cvdialog_dialog_farm));

            mStolenDialogFarmBitmapPress = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    myPartyRoot,
                    mContext.getString(R.string.cvdialog_dialog_farmpress));

            mStolenDialogLayout.setBackgroundDrawable(new BitmapDrawable(mStolenDialogLayoutBitmap));
            mClean.setImageBitmap(mStolenDialogCleanBitmapNormal);
            mFarm.setImageBitmap(mStolenDialogFarmBitmapNormal);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the body text of the stolen popup. It is only valid on a dialog built with the stolen
     * type.
     */
    public void setupStolenDialog(String message)
    {
        mStolenMessage.setText(message);
    }

    /**
     * Builds the level-up popup. Its only button uses drawable resources for both artwork states,
     * so nothing is read from external storage.
     */
    private void createLevelUpDialog()
    {
        this.setContentView(R.layout.gamescreen_levelup);
        mLevel = (TextView) findViewById(R.id.levelup_level);
        mMilk = (TextView) findViewById(R.id.levelup_milk);
        mLevelNo = (TextView) findViewById(R.id.levelup_levelno);
        mYayButton = (ImageView) findViewById(R.id.levelup_yay);
        mYayButton.setOnTouchListener(this);
    }

    /**
     * Fills the three level-up text fields. It is only valid on a dialog built with the level-up
     * type.
     */
    public void setupLevelUpDialog(String level, String milk, String levelno)
    {
        mLevel.setText(level);
        mMilk.setText(milk);
        mLevelNo.setText(levelno);
    }

    /**
     * Builds the friend-farm choice popup. The good button shows one composed image, while the bad
     * button keeps its background and icon as separate layers.
     */
    void createGoodBadDialog()
    {
        this.setContentView(R.layout.gamescreen_goodbad_dialog);
        mGoodBadDialogLayout = (LinearLayout) findViewById(R.id.goodbad_dialog_layout);
        mUserName = (TextView) findViewById(R.id.goodbad_dialog_username);
        mMessage = (TextView) findViewById(R.id.goodbad_dialog_message);
        mGood = (ImageView) findViewById(R.id.goodbad_dialog_good);
        mBad = (ImageView) findViewById(R.id.goodbad_dialog_bad);

        // Only the good button listens to touches at this point. The bad button starts listening
        // in setGoodBadDialogUsername.
        mGood.setOnTouchListener(this);
        String root = mContext
                .getString(R.string.cvdialog_dialog_root, mContext.getString(R.string.asset_base));

        try
        {
            // These two button backgrounds come from packaged drawables, not from storage, so the
            // FileNotFoundException handler does not cover them.
            mGoodBadButtonBackground = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.avatarbuttonnormal);

            mGoodBadButtonBackgroundPress = BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.avatarbuttonpress);

            mGoodBadDialogLayoutBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    root,
                    mContext.getString(R.string.cvdialog_dialog_background));

            mGoodBitmapNormal = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    root,
                    mContext.getString(R.string.cvdialog_dialog_good));

            mGoodBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    root,
                    mContext.getString(R.string.cvdialog_dialog_good_press));

            mBadBitmapNormal = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    root,
                    mContext.getString(R.string.cvdialog_dialog_bad));

            mBadBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(mContext,
                    root,
                    mContext.getString(R.string.cvdialog_dialog_bad_press));

            mBad.setBackgroundDrawable(new BitmapDrawable(mGoodBadButtonBackground));
            mBad.setImageBitmap(mBadBitmapNormal);

            // Makes a mutable copy of the normal background and draws the good icon centred on it.
            // With a 100x80 background and a 60x40 icon, the offset is ((100-60)/2, (80-40)/2) =
            // (20, 20). Integer division drops any odd pixel, and an icon larger than the
            // background gets a negative offset.
            Bitmap result = mGoodBadButtonBackground.copy(mGoodBadButtonBackground.getConfig(), true);
            Canvas can = new Canvas(result);
            can.drawBitmap(mGoodBitmapNormal,
                    (mGoodBadButtonBackground.getWidth() - mGoodBitmapNormal.getWidth())/2,
                    (mGoodBadButtonBackground.getHeight() - mGoodBitmapNormal.getHeight())/2,
                    null);
            // The field now holds the composed image rather than the raw icon, and onTouch
            // restores this composed image on release.
            mGoodBitmapNormal = result;

            // The same compositing, using the pressed background and the pressed icon.
            result = mGoodBadButtonBackgroundPress.copy(mGoodBadButtonBackgroundPress.getConfig(), true);
            can = new Canvas(result);
            can.drawBitmap(mGoodBitmapPressed,
                    (mGoodBadButtonBackgroundPress.getWidth() - mGoodBitmapPressed.getWidth())/2,
                    (mGoodBadButtonBackgroundPress.getHeight() - mGoodBitmapPressed.getHeight())/2,
                    null);
            mGoodBitmapPressed = result;

            mGoodBadDialogLayout
                    .setBackgroundDrawable(new BitmapDrawable(mGoodBadDialogLayoutBitmap));

            mGood.setImageBitmap(mGoodBitmapNormal);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sets the title to include the friend's name. It also attaches the bad button's listener, so
     * the bad choice can only be picked after this call.
     */
    public void setGoodBadDialogUsername(String username)
    {
        mUserName.setText(mContext.getString(R.string.SL_FRIEND_FARM_DIALOG_TITLE, username));
        mBad.setOnTouchListener(this);
    }


    /**
     * Views of the friend-farm choice popup.
     */
    LinearLayout mGoodBadDialogLayout;
    TextView mUserName;
    TextView mMessage;
    ImageView mGood;
    ImageView mBad;

    /**
     * Receives the message codes that ask the game screen to visit a farm, set a friend or start
     * getting milk.
     */
    Handler mHandler;
    Context mContext;

    /**
     * Views of the stolen popup.
     */
    RelativeLayout mStolenDialogLayout;
    LinearLayout mStolenDialogLayoutParent;
    TextView mStolenMessage;
    ImageView mFarm;
    ImageView mClean;

    /**
     * Views of the negative-item popup.
     */
    RelativeLayout mNegativeItemDialogLayout;
    LinearLayout mNegativeItemLayoutParent;
    TextView mNegativeItemTittle;
    TextView mNegativeItemCaption;
    ProgressBar mNegativeItemProgressBar;
    TextView mNegativeItemTimeRemaining;
    TextView mNegativeItemMessage;
    ImageButton mBuyMilk;
    ImageButton mNegativeItemFarm;
    Button mCleanButton;
    ImageView mNegativeItemImage;

    /**
     * Views of the level-up popup.
     */
    TextView mLevel;
    TextView mMilk;
    TextView mLevelNo;
    ImageView mYayButton;

    /**
     * Artwork for the good/bad popup. The good fields hold composed images once
     * createGoodBadDialog has run.
     */
    Bitmap mBadBitmapNormal;
    Bitmap mBadBitmapPressed;
    Bitmap mGoodBitmapNormal;
    Bitmap mGoodBitmapPressed;
    Bitmap mGoodBadDialogLayoutBitmap;

    /**
     * Artwork for the stolen popup. The two good/bad button backgrounds are also kept here and
     * reused for the bad button's normal and pressed states.
     */
    Bitmap mStolenDialogFarmBitmapNormal;
    Bitmap mStolenDialogFarmBitmapPress;
    Bitmap mStolenDialogCleanBitmapNormal;
    Bitmap mStolenDialogCleanBitmapPress;
    Bitmap mStolenDialogLayoutBitmap;
    Bitmap mGoodBadButtonBackground;
    Bitmap mGoodBadButtonBackgroundPress;

    /**
     * Artwork for the negative-item popup, including the item icon loaded by setupNegativeDialog.
     */
    Bitmap mNegativeItemDialogLayoutBitmap;
    Bitmap mNegativeItemBuyMilkBitmap;
    Bitmap mNegativeItemBuyMilkBitmapPress;
    Bitmap mNegativeItemFarmBitmapNormal;
    Bitmap mNegativeItemFarmBitmapPress;
    Bitmap mNegativeItemCleanBitmap;
    Bitmap mNegativeItemCleanBitmapPress;
    Bitmap mNegativeItemBitmap;


    /**
     * Serves every popup type, because the view id alone decides the action. It returns true for
     * every event, so each touch is consumed here and never reaches other handlers.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // A press only swaps in the pressed artwork. No choice is made until the finger is
        // released.
        if(event.getAction() == MotionEvent.ACTION_DOWN)
        {
            switch (v.getId())
            {
                case R.id.goodbad_dialog_good:
                    {
                        mGood.setImageBitmap(mGoodBitmapPressed);
                        break;
                    }
                // The bad button switches both its background and its icon, because the two are
                // separate layers.
                case R.id.goodbad_dialog_bad:
                    {
                        mBad.setBackgroundDrawable(new BitmapDrawable(mGoodBadButtonBackgroundPress));
                        mBad.setImageBitmap(mBadBitmapPressed);
                        break;
                    }
                case R.id.levelup_yay:
                    {
                        mYayButton.setImageResource(R.drawable.yaypress);
                        break;
                    }
                case R.id.negativeitem_stolen_farm:
                    {
                        mNegativeItemFarm.setBackgroundDrawable(new BitmapDrawable(mNegativeItemFarmBitmapPress));
                        break;
                    }
                case R.id.negativeitem_buymilk:
                    {
                        mBuyMilk.setBackgroundDrawable(new BitmapDrawable(mNegativeItemBuyMilkBitmapPress));
                        break;
                    }
                case R.id.negativeitem_cleanmilk:
                    {
                        mCleanButton.setBackgroundDrawable(new BitmapDrawable(mNegativeItemCleanBitmapPress));
                        break;
                    }

                case R.id.gamescreen_stolen_farm:
                    {
                        mFarm.setImageBitmap(mStolenDialogFarmBitmapPress);
                        break;
                    }
                case R.id.gamescreen_stolen_clean:
                    {
                        mClean.setImageBitmap(mStolenDialogCleanBitmapPress);
                        break;
                    }
            }
        }
        // A release restores the normal artwork, plays the button sound, reports the choice and
        // closes the popup.
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            switch (v.getId())
            {
                case R.id.goodbad_dialog_good:
                    {
                        mGood.setImageBitmap(mGoodBitmapNormal);
                        CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
                        setStatus(CVGameConstants.DialogButton.SL_DIALOG_GOOD);
                        dismiss();
                        break;
                    }
                case R.id.goodbad_dialog_bad:
                    {
                        // Detaches the listener so further touches on the bad button are ignored
                        // until setGoodBadDialogUsername attaches it again.
                        mBad.setOnTouchListener(null);
                        mBad.setBackgroundDrawable(new BitmapDrawable(mGoodBadButtonBackground));
                        mBad.setImageBitmap(mBadBitmapNormal);
                        CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
                        setStatus(CVGameConstants.DialogButton.SL_DIALOG_BAD);
                        dismiss();
                        break;
                    }
                case R.id.levelup_yay:
                    {
                        mYayButton.setImageResource(R.drawable.yaynormal);
                        CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
                        setStatus(CVGameConstants.DialogButton.SL_DIALOG_LEVEL_UP_OK);
                        dismiss();
                        break;
                    }
                // This is the id of the negative-item parent layout. A release on the backdrop
                // marks the popup hidden and closes it without reporting a choice.
                case R.id.gamescreen_stolen_parent_layout:
                    {
                        CVFarmManager.setDialogHidden(true);
                        dismiss();
                        break;
                    }
                case R.id.negativeitem_stolen_farm:
                    {
                        mNegativeItemFarm.setBackgroundDrawable(new BitmapDrawable(mNegativeItemFarmBitmapNormal));
                        CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
                        setStatus(CVGameConstants.DialogButton.SL_DIALOG_VISIT_FARM);
                        // Reports the visit choice natively and also asks the Handler to open the
                        // farm.
                        mHandler.sendEmptyMessage(CVGameConstants.MessageVerb.FARM_CLICKED);
                        dismiss();
                        break;
                    }
                // Buy milk reports nothing through setStatus. It only marks the popup hidden and
                // posts START_GETMILK.
                case R.id.negativeitem_buymilk:
                    {
                        CVFarmManager.setDialogHidden(true);
                        mBuyMilk.setBackgroundDrawable(new BitmapDrawable(mNegativeItemBuyMilkBitmap));
                        mHandler.sendEmptyMessage(CVGameConstants.MessageVerb.START_GETMILK);
                        dismiss();
                        break;
                    }
                case R.id.negativeitem_cleanmilk:
                    {
                        mCleanButton.setBackgroundDrawable(new BitmapDrawable(mNegativeItemCleanBitmap));
                        CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
                        // Compares the user's milk against the cost stored in the tag. With a cost
                        // of "3", a count of 5 reports a clean-with-milk choice, while a count of
                        // 2 takes the alert branch.
                        if(CVObjectRegistry.userStats.mMilkCount >= Integer.parseInt((String) v.getTag()))
                        {
                            setStatus(CVGameConstants.DialogButton.SL_DIALOG_CLEAN_USING_MILK);
                            dismiss();
                        }
                        else
                        {
                            // This popup is closed first, and then an alert is shown on the same
                            // context, offering to dismiss or to start getting milk.
                            dismiss();
                            CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_alert);
                            new AlertDialog.Builder(mContext)
                                    .setTitle(mContext.getString(R.string.SL_CHOOSE_A_ITEM_NO_MILK))
                                    .setMessage(mContext.getString(R.string.NOT_ENOUGH_MILK_DESC))
                                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }

                                    })
                                    .setPositiveButton(R.string.getmilk, new DialogInterface.OnClickListener()
                                    {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                            mHandler.sendEmptyMessage(CVGameConstants.MessageVerb.START_GETMILK);
                                        }

                                    }).show();
                            // Marks the dialog state hidden right after showing the alert, even
                            // though the alert is still on screen.
                            CVFarmManager.setDialogHidden(true);

                        }
                        break;
                    }
                // A release on the stolen backdrop closes the popup without reporting a choice.
                case R.id.gamescreen_stolen_layout_parent:
                    {
                        CVFarmManager.setDialogHidden(true);
                        dismiss();
                        break;
                    }
                case R.id.gamescreen_stolen_farm:
                    {
                        CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
                        mFarm.setImageBitmap(mStolenDialogFarmBitmapNormal);
                        setStatus(CVGameConstants.DialogButton.SL_DIALOG_VISIT_FARM);
                        // Posts SET_FRIEND before FARM_CLICKED from the same thread, so the
                        // Handler receives them in that order.
                        mHandler.sendEmptyMessage(CVGameConstants.MessageVerb.SET_FRIEND);
                        mHandler.sendEmptyMessage(CVGameConstants.MessageVerb.FARM_CLICKED);
                        dismiss();
                        break;
                    }
                case R.id.gamescreen_stolen_clean:
                    {
                        CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
                        mClean.setImageBitmap(mStolenDialogCleanBitmapNormal);
                        setStatus(CVGameConstants.DialogButton.SL_DIALOG_CLEAN);
                        dismiss();
                        break;
                    }
            }
        }
        return true;
    }

    /* to prevent layout popup when search button is pressed */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) { return true;	}
        // Every other key gets the default Dialog handling, so the back key cancels only the types
        // marked cancelable, which fires their onCancel listeners.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Declared native, so its body comes from a loaded native library. It receives the
     * DialogButton code of the user's choice.
     */
    public static native void setStatus(int iChoice);
}
