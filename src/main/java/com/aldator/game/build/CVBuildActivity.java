/*
 * Runs the island build menu: onCreate decodes each category button's image into a two-layer fade
 * background and tags the button with its build item type, then gives mHandler to the shared build
 * screen and tutorial so they can post alerts, button enable changes and arrow animations back to
 * this screen. Tapping a category fades in the overlay and, after TRANSFORM_DURATION milliseconds,
 * opens CVBuildItemsActivity for a result; an OK result is passed straight to this activity's
 * caller and the menu finishes. mbDisableButton is set by each handled click and cleared when the
 * child returns or a dialog button is pressed. mbPauseMusic decides whether onPause stops the
 * music and whether onResume restarts it. Decoded bitmaps are gathered in mBitmapRecycler and
 * recycled in onDestroy.
 */
package com.aldator.game.build;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldator.CVApplication;
import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.CVGameConstants;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.game.dialog.CVAlertDialog;
import com.aldator.game.dto.CVAlertData;
import com.aldator.gameengine.game.buildui.CVBuildScreen;
import com.aldator.utils.CVBitmapRecycler;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

/**
 * Activity for building island.
 * 
 *
 */
public class CVBuildActivity extends Activity implements View.OnClickListener, DialogInterface.OnClickListener
{
    /**
     * Filled from resource ids in onCreate; they must hold their values before setViewProperties
     * tags any view with them.
     */
    private static int VIEW_TAG_ID_KEY;
    private static int VIEW_TAG_TRANSITION_KEY;
    private static final int TRANSFORM_DURATION = 250;
    /**
     * Matched in onActivityResult to recognise the return from the build items screen.
     */
    private static final int BUILD_DTL_SCRN_REQUEST_CODE = 1;

    /**
     * Indexed by the build item type passed to setCategoryViewProperties; slots no category fills
     * stay null, which setEnabled skips.
     */
    private View[] views = new View[7];
    private String mImageRoot;
    /**
     * Second layer of every category's TransitionDrawable, decoded once and shared by all of them.
     */
    private Bitmap mOverlay;
    private CVBitmapRecycler mBitmapRecycler;
    private boolean mbDisableButton = false;
    /**
     * The transition of the last tapped category, kept so onResume can undo the highlight when
     * this screen returns.
     */
    private TransitionDrawable mClickedTransform;
	CVBuildScreen mBuildScreen;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.build);

        // Must run before setViewProperties, which uses these keys for setTag.
        VIEW_TAG_ID_KEY = R.id.view_tag_id_key;
        VIEW_TAG_TRANSITION_KEY = R.id.view_tag_transition_key;
        
        setViewProperties();

		mBuildScreen = CVObjectRegistry.getInstance().buildScreen;
        // mHandler is a field initialised at construction, so it already exists when handed over
        // here.
        mBuildScreen.bootstrap(mHandler, getApplicationContext());

        CVObjectRegistry.getInstance().tutorial.setBuildUIHandler(mHandler);
        
        CVBuildScreen.processTutorial();
    }
    
    private void setViewProperties() {
        mBitmapRecycler = new CVBitmapRecycler();
        mImageRoot = CVGeneralMethods.getImageRootPath(this);
        
        String sVersionName = CVUtils.getAppVersionName(this);
        TextView buildVersionInfo = (TextView) findViewById(R.id.build_version_info);
        buildVersionInfo.setText(
        		getString(R.string.SL_VERSION_NUMBER, getString(R.string.SL_PRODUCT_NAME), sVersionName));

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.build_homes);
        findViewById(R.id.build).setBackgroundDrawable(new BitmapDrawable(bitmap));
        mBitmapRecycler.add(bitmap);

        ImageView closeView = (ImageView) findViewById(R.id.build_close);
        CVUtils.setStateListDrawables(closeView,
                CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.buildscreen_close),
                CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.buildscreen_close_press)
        );
        closeView.setOnClickListener(this);
        
        View redesignView = findViewById(R.id.build_redesign);
        CVUtils.setStateListDrawables(redesignView,
        		CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.buildscreen_redesign),
        		CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.buildscreen_redesign_press)
        );
        redesignView.setOnClickListener(this);
        redesignView.setTag(VIEW_TAG_ID_KEY, CVGameConstants.SelectedMode.BUILD_REDESIGN_MODE);
        
        // Decoded before the setCategoryViewProperties calls below, since each one builds its
        // transition from this bitmap.
        mOverlay = BitmapFactory.decodeFile(mImageRoot + getString(R.string.buildscreen_island_press_fg));
		setCategoryViewProperties(CVGameConstants.BuildItemType.GOLDEARNING, R.id.build_amusement, R.string.buildscreen_amusement, null);
		setCategoryViewProperties(CVGameConstants.BuildItemType.PLOTUPGRADES, R.id.build_homes, R.string.buildscreen_homes, null);
		setCategoryViewProperties(CVGameConstants.BuildItemType.PRODUCTION, R.id.build_shops, R.string.buildscreen_shops, null);
        
        // Only the animals and plants buttons get an arrow view; showArrowAnimation and
        // hideArrowAnimation find it through the tag set in setCategoryViewProperties.
        ImageView animalsArrowImage = (ImageView) findViewById(R.id.build_animals_arrow);
        animalsArrowImage.setImageDrawable(
        		CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_tutorial_pointer));
        setCategoryViewProperties(CVGameConstants.BuildItemType.ANIMALENCLOSURE, R.id.build_animals, R.string.buildscreen_animals, animalsArrowImage);
        setCategoryViewProperties(CVGameConstants.BuildItemType.DECORATIVES, R.id.build_decorations, R.string.buildscreen_decorations, null);
        ImageView plantsArrowImage = (ImageView) findViewById(R.id.build_plants_arrow);
        plantsArrowImage.setImageDrawable(
        		CVGeneralMethods.getBmpDrawable(this, mImageRoot, R.string.gamescreen_tutorial_pointer));
        
        setCategoryViewProperties(CVGameConstants.BuildItemType.SOIL, R.id.build_plants, R.string.buildscreen_plants, plantsArrowImage);
    }
    
    /**
     * Looks up the button, registers the click listener, and decodes its image into a fade from
     * that image to mOverlay; idx is both the views slot and the id tag that onClick later sends
     * as the build item type.
     */
    private void setCategoryViewProperties(int idx, int viewId, int resPath, View arrowView) {
        views[idx] = findViewById(viewId);
        views[idx].setOnClickListener(this);
        Bitmap bitmap = BitmapFactory.decodeFile(mImageRoot + getString(resPath));
        mBitmapRecycler.add(bitmap);

        // Layer 0 shows first; startTransition in onClick fades layer 1, the overlay, over it, and
        // resetTransition in onResume shows layer 0 again.
        TransitionDrawable td = new TransitionDrawable(new Drawable[] {
        	new BitmapDrawable(bitmap),
        	new BitmapDrawable(mOverlay)
        });
        views[idx].setBackgroundDrawable(td);

        // set idx, which will later be used for transition
        views[idx].setTag(VIEW_TAG_ID_KEY, idx);
        views[idx].setTag(VIEW_TAG_TRANSITION_KEY, td);
        if (arrowView != null) {
			views[idx].setTag(R.id.view_tag_arrow_anim, arrowView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any return from the build items screen re-enables clicks and sets mbPauseMusic, so the
        // onResume that follows skips playMusic; the click cleared it before launch, so onPause
        // left the music playing across the child.
        switch (requestCode)
        {
            case BUILD_DTL_SCRN_REQUEST_CODE:
                mbPauseMusic = true;
                mbDisableButton = false;
                break;

            default:
                break;
        }

        switch (resultCode)
        {
            // On OK the child's data is forwarded unchanged and this menu closes too, so the
            // choice reaches whoever started the build menu.
            case RESULT_OK: {
                switch (requestCode)
                {
                    case BUILD_DTL_SCRN_REQUEST_CODE: {
                    	// Pass result from child activity
                        setResult(RESULT_OK, data);
                        finish();
                        break;
                    }

                    default:
                        break;
                }
                break;
            }

            case RESULT_CANCELED:
                break;
        }
    }

    public void onClick(View v)
    {
        if (!mbDisableButton) {
            // The close button has no id tag, so it gets -1.
            int nTag = (v.getTag(VIEW_TAG_ID_KEY) == null) ? -1 : (Integer) v.getTag(VIEW_TAG_ID_KEY);

            switch (v.getId())
            {
                case R.id.build_close:
	                // Cleared so the onPause that follows finish leaves the music playing.
	                mbPauseMusic = false;
	                mbDisableButton = true;
                    CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_button);
                    close();
                    finish();
                    break;

                case R.id.build_redesign:
                	mbPauseMusic = false;
                	mbDisableButton = true;
                    CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_button);
                    // While the tutorial is running, redesign neither changes status nor finishes,
                    // and mbDisableButton stays set until a dialog button or a child result clears
                    // it.
                    if (!mBuildScreen.isTutorialRunning(nTag)) {
                        CVBuildScreen.setBuildScreenStatus(CVGameConstants.SelectedMode.BUILD_REDESIGN_MODE);
                        finish();
						break;
                    }
                    break;
                    
                default:
	                mbPauseMusic = false;
	                mbDisableButton = true;
                    CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(this, R.raw.common_button);
                    
                    if (!mBuildScreen.isTutorialRunning(nTag)) {
	                    mClickedTransform = ((TransitionDrawable) v.getTag(VIEW_TAG_TRANSITION_KEY));
	                    if(mClickedTransform != null) {
	                    	// A zero duration shows the overlay at once; the delayed post below
	                    	// lets it be seen for TRANSFORM_DURATION ms before the next screen
	                    	// opens.
	                    	mClickedTransform.startTransition(0);
	                    }
	                    // Copied into a final local so the anonymous Runnable can read it.
	                    final int buildItemType = nTag;
	
	                    new Handler().postDelayed(new Runnable() {
	                        @Override
	                        public void run() {
	                            startActivityForResult(new Intent(CVBuildActivity.this, CVBuildItemsActivity.class)
	                                    .putExtra("com.aldator.buildItemType", buildItemType), BUILD_DTL_SCRN_REQUEST_CODE);
	                        }
	                    }, TRANSFORM_DURATION);
	                    break;
                    }
            }
        }
    }
    
    /**
     * Marks the build screen closed and reports cancel to the caller; the click handler calls
     * finish afterwards.
     */
    private void close() {
        CVBuildScreen.setBuildScreenStatus(CVGameConstants.SelectedMode.BUILD_CLOSED);
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onBackPressed()
    {
    	// Keeps the music playing when this menu is left with the back key.
    	mbPauseMusic = false;
        CVBuildScreen.setBuildScreenStatus(CVGameConstants.SelectedMode.BUILD_CLOSED);
        super.onBackPressed();
    }
    
    /**
     * True means the next onPause should stop the music; false means onResume should start it
     * again.
     */
    boolean mbPauseMusic = true;
    
    @Override
    protected void onPause() {
        super.onPause();
        ((CVApplication)getApplicationContext()).setGameVisiblityStatus(false);
        if(mbPauseMusic) {
	        mbPauseMusic = false;
	        CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stopMusic();
        }
        // Runs after the music is handled, asking for memory back while this screen is hidden.
        System.gc();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ((CVApplication)getApplicationContext()).setGameVisiblityStatus(true);
        // Clears the overlay on the tapped category so the menu looks untouched after returning
        // from the child screen.
        if(mClickedTransform != null) {
        	mClickedTransform.resetTransition();
        }
        if(!mbPauseMusic) {
	        mbPauseMusic = true;
	        CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).playMusic(getApplicationContext());
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees every bitmap decoded in setViewProperties and setCategoryViewProperties, the
        // background included.
        mBitmapRecycler.recycleAll();
        System.gc();
    }
    
    public void onClick(DialogInterface dialog, int which)
    {
        // The only button alerts have is wired to this listener, so dismissing an alert always
        // re-enables the menu's buttons.
        mbDisableButton = false;
        dialog.dismiss();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys resume the music through the sound manager before the default key
                // handling runs.
                CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).resumeMusic(getApplicationContext());
                break;
        }

        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * NIL changes nothing, ALL_BUTTONS applies to every filled slot of views, and any other value
     * changes just that slot.
     */
    private void setEnabled(int buttonBit, boolean enabled) {
    	assert (buttonBit > -1 && buttonBit < 9);
    	if (buttonBit == CVGameConstants.BuildItemType.NIL) {
    		// nothing to enable
    	} else if (buttonBit == CVGameConstants.BuildItemType.ALL_BUTTONS) {
            for (View view : views)
    		{
    			if (view != null)
				{
    				view.setEnabled(enabled);
				}
    		}
    	} else {
			views[buttonBit].setEnabled(enabled);
    	}
    }
    
    /**
     * Runs on the main thread, so the build screen and tutorial can change views only by posting
     * messages here.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
            case CVGameConstants.MessageVerb.ALERT_SHOW:
                // Set so that if the activity pauses while the alert is up, the music is stopped.
                mbPauseMusic = true;
                CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).play(CVBuildActivity.this, R.raw.common_alert);
                CVAlertData alertData = (CVAlertData) msg.obj;
                CVAlertDialog alertDialog = new AlertDialog.Builder(CVBuildActivity.this)
                    .setTitle(alertData.title)
                    .setMessage(alertData.message)
                    .setPositiveButton(alertData.cancelBtnLabel, CVBuildActivity.this)
                    .create();
				alertDialog.show();
                break;
                
            case CVGameConstants.MessageVerb.BUILD_ENABLE_VIEW:
            	// arg1 picks the button or group; an arg2 of 0 enables, any other value disables.
            	setEnabled(msg.arg1, msg.arg2==0);
            	break;

            case CVGameConstants.MessageVerb.TUTORIAL_DIALOG_SHOW_ARROW:
            	showArrowAnimation(msg.arg1);
                break;
            case CVGameConstants.MessageVerb.TUTORIAL_DIALOG_HIDE_ARROW:
            	hideArrowAnimation(msg.arg1);
                break;
            default:
                break;
            }
        }
    };

    void showArrowAnimation(int nTag) {
        // The tag holds the arrow view stored for this category in setCategoryViewProperties.
        CVGeneralMethods.startArrowAnimation((View) views[nTag].getTag(R.id.view_tag_arrow_anim));
    }

    void hideArrowAnimation(int nTag) {
		((View) views[nTag].getTag(R.id.view_tag_arrow_anim)).clearAnimation();
    }
}
