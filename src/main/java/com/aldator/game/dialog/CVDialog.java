/*
 * Builds one of several full-screen transparent game dialogs and wires their touch handling: a
 * round progress panel for a placed farm item, a multi-page tutorial message box, and a scrollable
 * farm-item picker. The type passed to the constructor decides in onCreate which layout is
 * inflated, which bitmaps are loaded and whether animations are built. The picker is inflated
 * separately through farmItemSelectionDialog. One onTouch handler serves every layout: it swaps
 * buttons to pressed images on touch-down, and on touch-up it acts and reports to CVStatusPanel,
 * CVTutorial or a Handler. The tutorial creates its own Handler, while the progress panel uses the
 * one handed to setFarmItemProgressDialogStatus.
 */
package com.aldator.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.CVGameConstants;
import com.aldator.game.dto.CVFarmItemSelectDialogData;
import com.aldator.game.dto.CVStatusPanelData;
import com.aldator.gameengine.game.farmobjectstate.CVStatusPanel;
import com.aldator.gameengine.game.tutorial.CVTutorial;
import com.aldator.utils.CVGeneralMethods;

import java.io.FileNotFoundException;

/**
 * 게임화면 다이얼로그 클래스
 *
 */
public class CVDialog extends Dialog implements View.OnTouchListener, CVFarmItemSelectionListener
{
	// 다이얼로그 형태와 관련된 멤버 변수.
	// 튜토리얼 위젯
	private View mTutorialContent;
    /**
     * Tutorial views are found in tutorialDialog and stay null for other dialog types.
     * startAnimationLeft and setVisibility use them without a null check, so call those only on a
     * tutorial dialog.
     */
    ImageView mGamescreenTutorialBackground;
    ImageView mGamescreenTutorialIcon;
    public TextView mGamescreenTutorialMessage;
    ImageView mGamescreenTutorialButton;
    /**
     * Static, so one size is shared by every instance; it takes effect only when
     * updateTutorialDialogMessageFontSize is called.
     */
    public static float ksmfTutorialFont = 14;
	
    // Round dialog 위젯(원형 다이어로그)
    LinearLayout mProgressDialogLayout;
    LinearLayout mProgressDialogLayoutInner;
    ImageView mRoundDialogCrop;
    TextView mProgressDialogStatus;
    Button mRoundDialogUseMilk;
    ImageButton mProgressDialogGetMilk;
    ImageButton mProgressDialogProtection;
    TextView mProgressDialogTitle;
    TextView mProgressDialogTimeRemaining;
    public ProgressBar mRoundDialogProgressBar;
    Animation mAnimationFromLeft;
    Animation mAnimationToLeft;
    
    // 툴팁 메시지 관련 변수
	boolean mbHasNextKey = false;
	/**
	 * Base string resource name of the current tutorial; follow-up pages are looked up as this
	 * name plus an underscore and the page number.
	 */
	String mTutorialMessageKey;
	int miNextTutorialKey = 1;	// 다음 튜토리얼 메시지를 체크하기 위한 변수
	/**
	 * Single integer passed as the format argument to every page of the current tutorial message.
	 */
	int miTutorialValues = 0;

    // 멤버변수.
    Handler mHandler;
    
    /**
     * Supplies the picker's item array and the identifier of the farm cell it was opened for; it
     * can be replaced before each farmItemSelectionDialog call.
     */
    CVFarmItemSelectDialogData mFarmObjectSelectData;
    ListView mFarmObjectList = null;
    CVFarmItemSelectionAdapter mAdapter;
    LinearLayout mFarmItemSelectionDialogLayout;
    /**
     * Item id last reported through itemSelected. It is used to scroll back to that item when the
     * picker reopens for the same cell, and is reset to 0 for a different cell.
     */
    int miFarmItemSelectionID = 0;
    /**
     * Cell identifier from the previous farmItemSelectionDialog call, compared with the new one to
     * decide whether to restore the scroll position.
     */
    String mItemSelectionDialogIdentifier = "";
    
    // Dialog Bitmap 변수
    // Progress Dialog Bitmap
    Bitmap mProgressDialogBackgroundBitmap;
    /**
     * Pressed variants double as the disabled look: setFarmItemProgressDialogStatus shows them on
     * the buttons it disables.
     */
    Bitmap mProgressDialogCropBitmap;
    Bitmap mProgressDialogUseMilkBitmap;
    Bitmap mProgressDialogUseMilkBitmapPressed;
    Bitmap mProgressDialogGetMilkBitmap;
    Bitmap mProgressDialogGetMilkBitmapPressed;
    Bitmap mProgressDialogProtectionBitmap;
    Bitmap mProgressDialogProtectionBitmapPressed;
    // Tutorial Bitmap
    Bitmap mTutorialDialogBackgroundBitmap;
    Bitmap mTutorialDialogIconBitmap;
    Bitmap mTutorialDialogNextButtonBitmap;
    Bitmap mTutorialDialogNextButtonBitmapPressed;
    Bitmap mTutorialDialogAcceptButtonBitmap;
    Bitmap mTutorialDialogAcceptButtonBitmapPressed;
    
    // 다이얼로그 타입변수.
    public int miDialogType;
    
    /**
     * Kept separately from getContext(), which returns the dialog's themed context; this one is
     * used for resources, sounds and the alert dialog.
     */
    Context mContext;
    
    /**
     * Only stores state. No views exist until onCreate has run (Dialog calls it on first show or
     * create), so methods that touch views must wait until then.
     */
    public CVDialog(Context context, int dialogType, CVFarmItemSelectDialogData farmObjectSelectData)
    {
    	super(context, R.style.Theme_Transparent_Fullscreen);
    	mContext = context;
    	miDialogType = dialogType;
    	setFarmObjectSelectData(farmObjectSelectData);
    }
    
    public void setFarmObjectSelectData(CVFarmItemSelectDialogData farmObjectSelectData){
    	mFarmObjectSelectData = farmObjectSelectData;
    }

    // 다이얼로그 생성함수.
	protected void onCreate(Bundle savedInstanceState) 
	{
		// Types other than progress and tutorial inflate nothing here; the picker layout comes
		// from farmItemSelectionDialog.
		super.onCreate(savedInstanceState);
		// 1: 프로그레스 다이얼로그, 3: 튜토리얼 다이얼로그
		if(miDialogType == CVGameConstants.ksmiDIALOG_FARM_ITEM_PROGRESS)
			farmItemProgressDialog();
        if(miDialogType == CVGameConstants.ksmiDIALOG_TUTORIAL)
        	tutorialDialog();
	}
	
	/**
	 * 튜토리얼 다이얼로그 화면표시
	 */
    public void initTutorialDialog() 
    {
    	// Needs tutorialDialog to have run, since that builds the animation and finds the views;
    	// fades the three views in and makes them visible.
    	startAnimationLeft(mAnimationFromLeft);
    	setVisibility(true);
    }
    
    /**
     * 튜토리얼 다이얼로그 View 레이아웃 설정
     */
	private void tutorialDialog() {
		
		// Cancel and outside touch are off, so the tutorial can only be closed through its
		// button's touch-up path.
		setContentView(R.layout.gamescreen_tutorial_dialog);
        setCanceledOnTouchOutside(false); // 바깥쪽 터치 비활성화
        setCancelable(false); // 뒤로버튼 비활성화
        
		mTutorialContent = findViewById(R.id.gamescreen_tutorial_content);
    	mGamescreenTutorialBackground = (ImageView)findViewById(R.id.gamescreen_tutorial_background);
    	mGamescreenTutorialButton = (ImageView)findViewById(R.id.gamescreen_tutorial_button);
    	mGamescreenTutorialIcon = (ImageView)findViewById(R.id.gamescreen_tutorial_icon);
        mGamescreenTutorialMessage = (TextView)findViewById(R.id.gamescreen_tutorial_message);
        
        // Touches on this button drive both paging and closing in onTouch.
        mGamescreenTutorialButton.setOnTouchListener(this);
    	
        // Handler bound to the thread running onCreate. It receives the dismiss message that is
        // posted with a delay after the fade-out, so the dialog closes once the animation duration
        // has passed.
        mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg);
				switch(msg.what)
				{
					// 다이얼로그 히든.
					case CVGameConstants.ksmiHANDLER_DISMISS_TUTORIAL_DIALOG:
						// Tells the tutorial the step was accepted and re-enables the button that
						// onTouch disabled, so a reused dialog accepts taps again.
						CVTutorial.okButtonPressed();
						mGamescreenTutorialButton.setEnabled(true);
						
						dismiss();
						break;
				}
			}
    	};
    	
    	// 비트맵 생성
    	createBitmap(CVGameConstants.ksmiDIALOG_TUTORIAL);
    	// View 에 비트맵 적용
    	setBitmap(CVGameConstants.ksmiDIALOG_TUTORIAL);
    	// 애니메이션 생성
    	createAnimation();
	}
	
	// 튜토리얼 메시지 사이즈 설정
	public void updateTutorialDialogMessageFontSize() {
		if(mGamescreenTutorialMessage != null) {
			mGamescreenTutorialMessage.setTextSize(ksmfTutorialFont);
		}
	}	
	
	/**
	* 다이얼로그의 View 에 비트맵 적용
	*/
	private void setBitmap(int iDialogType)
	{
		// Both branches need createBitmap of the same type to have run and the matching layout
		// views to have been found.
		if(iDialogType == CVGameConstants.ksmiDIALOG_TUTORIAL)
		{
			mGamescreenTutorialBackground.setImageBitmap(mTutorialDialogBackgroundBitmap);
			mGamescreenTutorialIcon.setImageBitmap(mTutorialDialogIconBitmap);
			mGamescreenTutorialButton.setImageBitmap(mTutorialDialogAcceptButtonBitmap);
		}
		else if(iDialogType == CVGameConstants.ksmiDIALOG_FARM_ITEM_PROGRESS)
		{
			// The background and the use-milk button get drawables wrapped around the bitmaps,
			// while the two image buttons take the bitmaps directly.
			mProgressDialogLayoutInner.setBackgroundDrawable(new BitmapDrawable(mProgressDialogBackgroundBitmap));
			mRoundDialogUseMilk.setBackgroundDrawable(new BitmapDrawable(mProgressDialogUseMilkBitmap));
			mProgressDialogGetMilk.setImageBitmap(mProgressDialogGetMilkBitmap);
			mProgressDialogProtection.setImageBitmap(mProgressDialogProtectionBitmap);
		}
	}
	
    /**
    * 다이얼로그 View 에 쓰일 비트맵을 SDCARD에서 추출 
    */
	private void createBitmap(int iDialogType)
	{
		if(iDialogType == CVGameConstants.ksmiDIALOG_TUTORIAL) // 튜토리얼 비트맵
		{
		    // Two folders are used: the accept button images come from a different root than the
		    // other tutorial images.
		    String RootFolder = CVGeneralMethods.getAssetPath(mContext, R.string.gamescreen_dialog_tutorial_root);
		    String RootMyParty = CVGeneralMethods.getAssetPath(mContext, R.string.gamescreen_dialog_myparty_root);
		    
		    // One try block covers every load. If a file is missing, the fields after it are not
		    // assigned in this call and the error is only printed.
		    try {
		    	// 다이얼로그 배경
		    	mTutorialDialogBackgroundBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_tutorial_background));
		    	// 타이틀 아이콘
		    	mTutorialDialogIconBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_tutorial_icon));
		    	// 다음단계 버튼
		    	mTutorialDialogNextButtonBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_tutorial_nextnormal));
		    	mTutorialDialogNextButtonBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_tutorial_nextpress));
		    	// 확인 버튼
		    	mTutorialDialogAcceptButtonBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootMyParty, mContext.getResources().getString(R.string.gamescreen_dialog_tutorial_acceptnormal));
		    	mTutorialDialogAcceptButtonBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootMyParty, mContext.getResources().getString(R.string.gamescreen_dialog_tutorial_acceptpress));
		    } catch (FileNotFoundException e) {
		    	e.printStackTrace();
		    } catch (Resources.NotFoundException e) {
		    	e.printStackTrace();
		    }
	    }	// if iDialogType			
		else if(iDialogType == CVGameConstants.ksmiDIALOG_FARM_ITEM_PROGRESS) // 프로그레스바 비트맵
		{
		    // Same pattern as the tutorial branch, with a normal and a pressed bitmap for each
		    // button.
		    String RootFolder = CVGeneralMethods.getAssetPath(mContext, R.string.gamescreen_dialog_progress_root);		// 다이얼로그 루트경로 설정
		    
		    try {
		    	mProgressDialogBackgroundBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_progress_background));
		    	mProgressDialogUseMilkBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_progress_usemilk));
		    	mProgressDialogUseMilkBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_progress_usemilkpress));
		    	mProgressDialogGetMilkBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_progress_buymilk));
		    	mProgressDialogGetMilkBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_progress_buymilkpress));
		    	mProgressDialogProtectionBitmap = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_progress_protection));
		    	mProgressDialogProtectionBitmapPressed = CVGeneralMethods.getBitmapFromSDCARD(mContext, RootFolder, mContext.getResources().getString(R.string.gamescreen_dialog_progress_protectionpress));
		    } catch (FileNotFoundException e) {
		    	e.printStackTrace();
		    } catch (Resources.NotFoundException e) {
		    	e.printStackTrace();
		    }
	    }
	}
	
	/**
	 * 애니메이션 생성
	 */
	private void createAnimation()
	{
    	// Both are opacity fades, in from 0 to 1 and out from 1 to 0. The shared duration also
    	// times the delayed dismiss message sent in onTouch.
    	mAnimationFromLeft = new AlphaAnimation(0, 1);
    	mAnimationFromLeft.setDuration(CVGameConstants.ksmANIMATION_DURATION);
    	mAnimationToLeft = new AlphaAnimation(1, 0);
    	mAnimationToLeft.setDuration(CVGameConstants.ksmANIMATION_DURATION);
	}
	
	/**
	 * 튜토리얼 다이얼로그 에니메이션 실행
	 */
    void startAnimationLeft(Animation animation)
    {
		// The icon is not animated; only the background, button and message fade.
		mGamescreenTutorialBackground.startAnimation(animation);
		mGamescreenTutorialButton.startAnimation(animation);
		mGamescreenTutorialMessage.startAnimation(animation);
    }	

    /**
     * 튜토리얼 다이얼로그 화면표시
     */
	void setVisibility(boolean visible)
	{
		// The icon's visibility is left untouched either way.
		if(visible)
		{
			mGamescreenTutorialBackground.setVisibility(View.VISIBLE);
			mGamescreenTutorialButton.setVisibility(View.VISIBLE);
			mGamescreenTutorialMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			mGamescreenTutorialBackground.setVisibility(View.GONE);
			mGamescreenTutorialButton.setVisibility(View.GONE);
			mGamescreenTutorialMessage.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 농장 아이템 선택 Layout 생성
	 */
    public void farmItemSelectionDialog() 
    {
		// Any exception while inflating or wiring is printed and swallowed, which leaves the
		// dialog partly set up.
		try {
			setContentView(R.layout.gamescreen_farmitemselection_dialog);
			setCanceledOnTouchOutside(false); // 바깥쪽 터치 비활성화
			setCancelable(false); // 뒤로버튼 비활성화
			 
			// Target Layout Objects.
			mFarmItemSelectionDialogLayout = (LinearLayout)findViewById(R.id.gamescreen_selectfarmitem_dialog_layout);
			mFarmObjectList = (ListView)findViewById(R.id.gamescreen_selectfarmitem_itemlist);
			// The adapter gets both the dialog context and the stored context, and takes this
			// dialog as listener, so item choices arrive in itemSelected.
			mAdapter = new CVFarmItemSelectionAdapter(getContext(), mContext, mFarmObjectSelectData.mCandyListData, this);
			mFarmObjectList.setAdapter(mAdapter);
			mFarmItemSelectionDialogLayout.setOnTouchListener(this);
			
			// 같은 셀에서 다시 열린 경우 이전 선택 위치로 이동
			if (mItemSelectionDialogIdentifier.equals(mFarmObjectSelectData.mCellIdentifier))
			{
				// Posting defers setSelection until after this call returns, giving the list a
				// chance to take in the new adapter before it scrolls.
				mFarmObjectList.post(new Runnable() {
				    public void run() {
				    	mFarmObjectList.setSelection(findPreviousSelection());
				    }
				});
			}
			else
			{
				// A different cell forgets the last choice, so a later findPreviousSelection would
				// fall back to the top.
				miFarmItemSelectionID = 0;
			}
			
			// Recorded after the comparison, so the next call compares against this cell.
			mItemSelectionDialogIdentifier = mFarmObjectSelectData.mCellIdentifier;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Scans the item array for the first entry whose mID equals the last selected id and returns
     * its index. Indexes 0 to 2 and no match all give 0. Example: a match at index 5 scrolls to 5,
     * while a match at index 2 scrolls to the top.
     */
    private int findPreviousSelection()
	{
		int iPosition = 0;
		int iItemsCount = mFarmObjectSelectData.mCandyListData.length;
		for (int idx = 0; idx < iItemsCount; idx++)
		{
			if (mFarmObjectSelectData.mCandyListData[idx].mID == miFarmItemSelectionID)
			{
				iPosition = idx;
				// 앞쪽 항목이면 맨 위로
				if (iPosition <= 2)
					iPosition = 0;
				
				break;
			}
		}
		return iPosition;
	}
    
    public void enableFarmItemSelectionDialog()
    {
    	// Requires farmItemSelectionDialog to have built mAdapter; lets taps in the list register
    	// again.
    	mAdapter.mbIsclickDisabled = false;
    }
    
    public void setFarmItemSelectionDialogPanelImage(Bitmap panelIconBitmap)
    {
    	// Looked up in the current content view, so call this only after farmItemSelectionDialog
    	// has inflated the picker layout.
    	ImageView panelImage = (ImageView)findViewById(R.id.gamescreen_selectfarmitem_itemtitleimage);
    	panelImage.setImageBitmap(panelIconBitmap);
    }
	
    /**
	 * 원형 프로그레스 Layout 생성
	 */
    private void farmItemProgressDialog()
    {
    	// Unlike the tutorial and the picker, outside-touch cancellation is not turned off here;
    	// the full-screen outer layout dismisses on touch-up in onTouch.
    	setContentView(R.layout.gamescreen_farmitemprogress_dialog);
        setCancelable(false); // 뒤로버튼 비활성화
        
    	// Target Layout Objects.
        mProgressDialogLayout = (LinearLayout) findViewById(R.id.round_dialog_layout);
        mProgressDialogLayoutInner = (LinearLayout) findViewById(R.id.round_dialog_layout_inner);
        mRoundDialogCrop = (ImageView)findViewById(R.id.round_dialog_crop);
        mRoundDialogUseMilk = (Button)findViewById(R.id.round_dialog_usemilk);
        mProgressDialogGetMilk = (ImageButton)findViewById(R.id.round_dialog_getmilk);
        mProgressDialogProtection = (ImageButton)findViewById(R.id.round_dialog_protection);
        mProgressDialogTitle = (TextView)findViewById(R.id.round_dialog_title);
        mProgressDialogStatus = (TextView)findViewById(R.id.round_dialog_status);
        mProgressDialogTimeRemaining = (TextView)findViewById(R.id.round_dialog_time_remaining);
        mRoundDialogProgressBar = (ProgressBar)findViewById(R.id.round_dialog_progressbar);
                
        // Both the outer and inner layouts are registered. onTouch dismisses on the outer one,
        // while touches on the inner one are consumed without action, so tapping the panel itself
        // does not close it.
        mProgressDialogLayout.setOnTouchListener(this);
        mProgressDialogLayoutInner.setOnTouchListener(this);
        mRoundDialogUseMilk.setOnTouchListener(this);
        mProgressDialogGetMilk.setOnTouchListener(this);
        mProgressDialogProtection.setOnTouchListener(this);

    	// 비트맵 생성
    	createBitmap(CVGameConstants.ksmiDIALOG_FARM_ITEM_PROGRESS);
    	// View 에 비트맵 적용
    	setBitmap(CVGameConstants.ksmiDIALOG_FARM_ITEM_PROGRESS);
    	
    	// 다이얼로그 취소 시 처리
    	setOnCancelListener(new DialogInterface.OnCancelListener()
    	{
    		// Cancel and dismiss both mark the status panel dialog as hidden, so every way of
    		// closing keeps that flag in step.
    		public void onCancel(DialogInterface dialog) 
    		{
    			CVStatusPanel.setDialogHidden(true);
    		}
    	});
    	
    	// 다이얼로그 닫힐 때 처리
    	setOnDismissListener(new OnDismissListener() 
    	{
            public void onDismiss(DialogInterface dialog) 
            {
            	CVStatusPanel.setDialogHidden(true);
            }
        });	    	

    }
    
    /**
     * 배치된 모이에 따른 스테이터스패널의 상태메세지와 진행도 표시
     * @param data
     * @param handler 
     */
    public void setFarmItemProgressDialogStatus(CVStatusPanelData data, Handler handler)
    {
    	// Fills the fixed texts and icon, then resets the bar to 0 before
    	// updateFarmItemProgressDialogStatus sets the real value.
    	mProgressDialogTimeRemaining.setText(data.timeRemaining);
        mProgressDialogTitle.setText(data.productName);
        mRoundDialogCrop.setImageBitmap(data.productIcon);
        mProgressDialogStatus.setText(data.status);
        
        updateProgressBar(0);
        
        // For each button, enabled shows the normal bitmap and disabled shows the pressed bitmap
        // as its greyed look.
        mProgressDialogProtection.setEnabled(data.buyProtectionButtonEnabled);
        if (mProgressDialogProtection.isEnabled())
        	mProgressDialogProtection.setImageBitmap(mProgressDialogProtectionBitmap);
        else
        	mProgressDialogProtection.setImageBitmap(mProgressDialogProtectionBitmapPressed);
        
        mProgressDialogGetMilk.setEnabled(data.buyMilkButtonEnabled);
        if (mProgressDialogGetMilk.isEnabled())
        	mProgressDialogGetMilk.setImageBitmap(mProgressDialogGetMilkBitmap);
        else
        	mProgressDialogGetMilk.setImageBitmap(mProgressDialogGetMilkBitmapPressed);
        
        mRoundDialogUseMilk.setEnabled(data.useMilkButtonEnabled);
        if (mRoundDialogUseMilk.isEnabled())
            mRoundDialogUseMilk.setBackgroundDrawable(new BitmapDrawable(mProgressDialogUseMilkBitmap));
        else
        	mRoundDialogUseMilk.setBackgroundDrawable(new BitmapDrawable(mProgressDialogUseMilkBitmapPressed));

        // 핸들러 할당.
        mHandler = handler;
        
        // The caller's Handler was stored just above; the not-enough-milk alert uses it to request
        // a milk purchase. This call then sets the time, the use-milk text and the progress.
        updateFarmItemProgressDialogStatus(data);
    }
    
    /**
     * 남은 시간, 상태 메세지, 진행도
     * @param data
     */
    public void updateFarmItemProgressDialogStatus(CVStatusPanelData data)
    {
        // Does nothing until the progress layout is inflated, so updates that arrive before
        // onCreate are ignored.
        if (mProgressDialogTimeRemaining != null)
        {
         	mProgressDialogTimeRemaining.setText(data.timeRemaining);
         	
         	// An empty count text removes the touch listener, so the use-milk button never reaches
         	// the integer parse in onTouch with an empty tag.
         	if (data.useMilkCountText.equals(""))
         		mRoundDialogUseMilk.setOnTouchListener(null);
         	else
         		mRoundDialogUseMilk.setOnTouchListener(this);
         	
         	mRoundDialogUseMilk.setText(data.useMilkCountText);
         	// The tag holds the required milk count, which onTouch reads back on touch-up.
         	mRoundDialogUseMilk.setTag(data.useMilkCountText);
         	
         	// Percent done from remaining and total time. Example: remaining 30 and completion 120
         	// give 100 - 25 = 75. With completionTime 0, the float division gives infinity or NaN,
         	// which the int cast turns into Integer.MIN_VALUE or 0.
         	int iProgress = (int)(100 - ((float)data.remainingTime / data.completionTime) * 100);
         	updateProgressBar(iProgress);
	    }
    }
    
	// 버튼의 리스너.
    public boolean onTouch(View v, MotionEvent event) 
	{
    	// Touch-down only swaps to pressed images; the actions run on touch-up below.
    	if(event.getAction() == MotionEvent.ACTION_DOWN)
    	{
	        switch (v.getId()) 
	        {
	        	case R.id.round_dialog_usemilk:
	        		mRoundDialogUseMilk.setBackgroundDrawable(new BitmapDrawable(mProgressDialogUseMilkBitmapPressed));
	        		break;
	        	case R.id.round_dialog_getmilk:
	        		mProgressDialogGetMilk.setImageBitmap(mProgressDialogGetMilkBitmapPressed);
	        		break;    			        
	        	case R.id.round_dialog_protection:
	        		mProgressDialogProtection.setImageBitmap(mProgressDialogProtectionBitmapPressed);
	        		break;        
		        case R.id.gamescreen_tutorial_button:
		        	if(mbHasNextKey)
		        		mGamescreenTutorialButton.setImageBitmap(mTutorialDialogNextButtonBitmapPressed);
		        	else
		        		mGamescreenTutorialButton.setImageBitmap(mTutorialDialogAcceptButtonBitmapPressed);
		        	break;
	        }		         	
    	}
			    	
    	// Touch-up restores the normal images and acts. Because onTouch returns true, these views
    	// never get their own click or press handling.
    	if(event.getAction() == MotionEvent.ACTION_UP)
    	{
	        switch(v.getId())
	        {
	        	case R.id.round_dialog_layout:
	        		// Dismissing fires the dismiss listener, which marks the status panel dialog
	        		// hidden.
	        		dismiss();
	        		break;
	        	case R.id.round_dialog_usemilk:
	        		mRoundDialogUseMilk.setBackgroundDrawable(new BitmapDrawable(mProgressDialogUseMilkBitmap));
	        		// The tag must be a decimal integer string set by
	        		// updateFarmItemProgressDialogStatus. With enough milk, the use action goes to
	        		// the status panel; otherwise the dialog closes and an alert offers to buy
	        		// milk.
	        		if (v.getTag() != null)
	        		{
	        			// 보유 밀크가 필요량 이상일 때
	        			if (CVObjectRegistry.userStats.mMilkCount >= Integer.parseInt((String)v.getTag()))
	        			{
	        	        	CVStatusPanel.setButtonStatus(CVGameConstants.FarmObjectAction.USE_MILK);
	        			}
	        			else 
	        			{
		                	// The dialog closes first so the alert shows on its own; the
		                	// dialog-hidden flag is set again after the alert is shown.
		                	dismiss();
		                	CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_alert);
			    			// Display Alert 
			    			new AlertDialog.Builder(mContext)
			    			.setTitle(mContext.getString(R.string.SL_CHOOSE_A_ITEM_NO_MILK))
			    			.setMessage(mContext.getString(R.string.NOT_ENOUGH_MILK_DESC))
			    			.setNeutralButton(R.string.ok,
			    					new DialogInterface.OnClickListener() 
			    					{
			    						public void onClick(DialogInterface dialog, int which) 
			    						{
			    							dialog.dismiss();
			    						}
			    					})
		    					.setPositiveButton(R.string.getmilk, 
		    							new DialogInterface.OnClickListener() 
		    							{
		    								public void onClick(DialogInterface dialog, int which) 
		    								{
		    									// The buy choice posts START_GETMILK to the Handler
		    									// from setFarmItemProgressDialogStatus.
		    									dialog.dismiss();
		    									// 핸들러로 밀크 구매 이벤트 전달.
		    									mHandler.sendEmptyMessage(CVGameConstants.MessageVerb.START_GETMILK);
		    								}
		    							})
			    			.show();
		                	
		    				// 다이얼로그 히든.
		                	CVStatusPanel.setDialogHidden(true);
	        			}
	        		}
	        		break;
	        	// Get-milk and protection only restore their images and pass the action to the
	        	// status panel; the dialog stays open.
	        	case R.id.round_dialog_getmilk:
	        		mProgressDialogGetMilk.setImageBitmap(mProgressDialogGetMilkBitmap);
		        	// 밀크 구매 창 띄우기.	        	
		        	CVStatusPanel.setButtonStatus(CVGameConstants.FarmObjectAction.BUY_MILK);
	        		break;    			        
	        	case R.id.round_dialog_protection:
	        		mProgressDialogProtection.setImageBitmap(mProgressDialogProtectionBitmap);
		        	// 보호상품 띄우기.	        	
		        	CVStatusPanel.setButtonStatus(CVGameConstants.FarmObjectAction.BUY_PROTECTION);
	        		break;  
	        	// Touch-up anywhere on the picker's outer layout closes it.
	        	case R.id.gamescreen_selectfarmitem_dialog_layout:
        			// 다이얼로그 히든.
	        		dismiss();
	        		break;
	        	// Paging example with resources k, k_1 and k_2: setTutorialMessage shows k and
	        	// finds k_1, so the next image shows. Each tap shows k_N, then checks for k_(N+1).
	        	// The tap that shows k_2 finds no k_3 and switches to accept, and the next tap
	        	// closes.
	        	case R.id.gamescreen_tutorial_button:
	    			CVObjectRegistry.getInstance().getSoundManager(mContext.getApplicationContext()).play(mContext, R.raw.common_button);
	    			
	    			// 튜토리얼 메시지 체크
	    			// 다음 튜토리얼 메시지 키를 체크
	    			if(mbHasNextKey)
	    			{	    				
		    			// Pages are formatted with the same saved value as the first page. The
		    			// pre-increment in the check below advances the page counter only after
		    			// this page is shown.
		    			int iID = mContext.getResources().getIdentifier(mTutorialMessageKey + "_" + miNextTutorialKey, "string", mContext.getPackageName());
	        			mGamescreenTutorialMessage.setText(mContext.getString(iID, miTutorialValues));
	        			
	        			// 다음 단계 check
	    				if(mContext.getResources().getIdentifier(mTutorialMessageKey + "_" + ++miNextTutorialKey, "string", mContext.getPackageName()) == 0)
	    				{
	    					// No further page, so the next tap takes the closing path.
	    					mbHasNextKey = false;
	    					mGamescreenTutorialButton.setImageBitmap(mTutorialDialogAcceptButtonBitmap);
	    				}else
	    				{
	    					mbHasNextKey = true;
	    					mGamescreenTutorialButton.setImageBitmap(mTutorialDialogNextButtonBitmap);
	    				}
	    			}else
	    			{
	    				mGamescreenTutorialButton.setImageBitmap(mTutorialDialogAcceptButtonBitmap);
	    				
	        			// 버튼 중복 방지
	    				mGamescreenTutorialButton.setEnabled(false);
		    			// The disabled button blocks repeat taps during the fade. The delay equals
		    			// the animation length, after which the handler from tutorialDialog closes
		    			// the dialog.
		    			setVisibility(false);
		    			startAnimationLeft(mAnimationToLeft);
		    			mHandler.sendEmptyMessageDelayed(CVGameConstants.ksmiHANDLER_DISMISS_TUTORIAL_DIALOG, CVGameConstants.ksmANIMATION_DURATION);
	    			}
	    			
	    			break;
    			}
    	}
    	// Every event is consumed, for both recognized and unknown views.
    	return true;
	}
	
    public void updateProgressBar(int iProgress)
    {
    	// Called with 0 for each new status and with the computed percentage on each update; needs
    	// the progress layout to be inflated.
    	mRoundDialogProgressBar.setProgress(iProgress);
    }
    
    /**
     * 튜토리얼 다이얼로그 메시지 변경
     * @param sMessageKey
     * @param iValues
     */
	public void setTutorialMessage(String sMessageKey, int iValues)
	{
		// Paging restarts at page 1 for each new message key.
		miNextTutorialKey = 1;
		miTutorialValues = iValues;
		Log.d(this.getClass().getSimpleName(), "---------- values: " + iValues);
		
		// 튜토리얼 메세지 Setup
        mTutorialMessageKey = sMessageKey;
		
    	// Resolves the key as a string resource name in this package; 0 means no such resource
    	// exists.
    	int iID = mContext.getResources().getIdentifier(sMessageKey, "string", mContext.getPackageName());

    	// When the tutorial layout is not inflated, the key and value are still stored, but no
    	// text, flag or button image changes.
    	if(mGamescreenTutorialMessage != null)
    	{
    		// A missing resource falls back to using the key itself as the format string.
    		String sMsg = iID != 0 ? mContext.getString(iID) : sMessageKey;

        	// String.format gets one int argument; a format string without a placeholder is shown
        	// unchanged.
        	mGamescreenTutorialMessage.setText(String.format(sMsg, iValues));
        	
        	// 다음 단계 check
    		if(mContext.getResources().getIdentifier(mTutorialMessageKey + "_" + miNextTutorialKey, "string", mContext.getPackageName()) == 0)
    		{
    			// No first follow-up page exists, so the button shows accept and the next tap
    			// closes.
    			mbHasNextKey = false;
				mGamescreenTutorialButton.setImageBitmap(mTutorialDialogAcceptButtonBitmap);
    		}else
    		{
    			mbHasNextKey = true;
				mGamescreenTutorialButton.setImageBitmap(mTutorialDialogNextButtonBitmap);
    		}
    	}    	
	}
	
    /**
     * 검색 키 입력을 막음
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
        // Consumes the search key while the dialog is up; every other key follows the default
        // dialog handling.
        if (keyCode == KeyEvent.KEYCODE_SEARCH)
            return true;
        else
            return super.onKeyDown(keyCode, event);
    }

	@Override
	public void itemSelected(int id) {
		// Called by the adapter when an item is chosen. The id survives dismissal and is used the
		// next time the picker opens for the same cell.
		miFarmItemSelectionID = id;
	}
}
