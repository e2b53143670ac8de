/*
 * Splash activity that, when online, asks the server for the current splash image location,
 * downloads that image, saves it under the SD card cache folder and shows it as the background.
 * Background threads run the server request and download in parseJSON and the asset extraction in
 * unzip, and they report only through mHandler messages, which the UI thread turns into error
 * alerts, the new background and the download dialog. Once the splash is saved, the bundled
 * cvassets zip is extracted to the SD card asset folder, advancing the dialog's progress bar one
 * step per extracted file. After extraction the game activity starts with the splash file name,
 * deferred until the window has focus, and the OK button of any error alert finishes this
 * activity.
 */
package com.aldator.setup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.aldator.CVObjectRegistry;
import com.aldator.R;
import com.aldator.game.CVGameActivity;
import com.aldator.game.dialog.AlertDialog;
import com.aldator.game.dialog.CVAlertDialog;
import com.aldator.gameengine.game.CVFileDownloadTask;
import com.aldator.serverconnect.CVGenericParser;
import com.aldator.serverconnect.CVHttpPostConnect;
import com.aldator.serverconnect.CVParseThread;
import com.aldator.utils.CVFileUnzipListener;
import com.aldator.utils.CVGeneralMethods;
import com.aldator.utils.CVUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class CVSplashManager extends Activity implements CVGenericParser,CVFileDownloadTask.FileCallback, CVFileUnzipListener
{
	 private static final String TAG = CVSplashManager.class.getSimpleName();

	/**
	 * Dialog id for the extraction progress dialog; 0 differs from ksmMESSAGE_DIALOG, which is 2.
	 */
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Created on the UI thread in onCreate, so messages posted from the worker threads run their
	 * view and dialog changes there; it is nulled in onDestroy.
	 */
	Handler mHandler;

	RelativeLayout mSplashScreenBackground;
	RelativeLayout mProgressBarLayout;

	/**
	 * Written by the parse thread and read by the handler for ksmHANDLER_UPDATE_SPLASH; after a
	 * failed IO step, a null value means the fetch failed and a non-null one means the save
	 * failed.
	 */
	Bitmap mSplashScreenBitmap;

	/**
	 * Mirrors window focus; callGameScreen starts the game only while this is true.
	 */
	private boolean mbCallNextScreen;

	/**
	 * Bare file name of the splash, such as winter_1x.png, used both as the saved file name and as
	 * the extra passed to the game activity.
	 */
	String mSeasonSplashPath;

	SharedPreferences spf;

	public static final int ksmiMINIMUMSPACE_IN_MB = 100;

	/**
	 * Cleared by callGameScreen so that onPause and onDestroy leave the music playing into the
	 * game activity.
	 */
	private boolean mbReleaseSound = true;

	private Dialog mProgressDialog;
	ProgressBar mProgressBar;
	/**
	 * Step per extracted file; because unzip sets the maximum to the zip's entry count, the bar
	 * fills once every entry has been extracted.
	 */
	public static final int ksmiPROGRESSBY = 1;


	String mCVAssetLocation;
	String mAssetFileName;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.splashmanager );

		spf = getSharedPreferences( "aldator", Context.MODE_PRIVATE );

		mSplashScreenBackground = (RelativeLayout) findViewById( R.id.setup_splashmanager_progressdialod_layout );
		mProgressBar =  (ProgressBar) findViewById(R.id.setup_splashmanager_progressdialog);
		mProgressBarLayout=  (RelativeLayout) findViewById(R.id.setup_splashmanager_progressbarlayout);

		mHandler = new Handler()
		{
			public void handleMessage( Message msg )
			{
				switch ( msg.what )
				{
				case CVSetupConstants.ksmHANDLER_SDCARD_NOTMOUNTED:
					createAlertDialog( getResources().getString( R.string.sdcard_notfound_tittle ), getResources().getString( R.string.sdcard_notfound_message ) );
					break;
				case CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED:
					createAlertDialog( getResources().getString( R.string.setup_connectionerror ), getResources().getString( R.string.setup_connectionerrormessage ) );
					mProgressBar.setVisibility(View.GONE);
					break;
				case CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST:
					createAlertDialog( getResources().getString( R.string.SL_NETWORK_CONNECTION_LOST_0 ), getResources().getString( R.string.SL_NETWORK_CONNECTION_LOST_1 ) );
					mProgressBar.setVisibility(View.GONE);
					break;
				case CVSetupConstants.ksmHANDLER_SDCARD_NOTENOUGHSPACE:
					createAlertDialog( getResources().getString( R.string.sdcard_notenoughspace_tittle ), getResources().getString( R.string.sdcard_notenoughspace_message ) );
					break;

				case CVSetupConstants.ksmHANDLER_UPDATE_SPLASH:

					mSplashScreenBackground.setBackgroundDrawable( new BitmapDrawable( mSplashScreenBitmap ) );
					mProgressBar.setVisibility(View.GONE);
					mProgressBarLayout.setVisibility(View.GONE);
					// showDialog must come before downloadAssets, because creating the dialog
					// rebinds mProgressBar to the dialog's bar before unzip sets its maximum.
					showDialog( DIALOG_DOWNLOAD_PROGRESS );
					downloadAssets();

					break;

				case CVSetupConstants.ksmHANDLER_ENTER_GAMESCREEN:

					// No launch once the activity is finishing, for example after an error alert
					// was confirmed.
					if ( isFinishing() == false )
					{
						callGameScreen();
						dismissDialog( DIALOG_DOWNLOAD_PROGRESS );
					}
					break;
				default:
					break;
				}
			}
		};
		// Everything after this is driven by handler messages from the worker threads.
		downloadNewSplashScreen();

	}

	@Override
	protected void onDestroy()
	{
		if(mbReleaseSound)
		{
			// Stops sound and clears the shared registry only if the game screen was never
			// entered.
			CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stop();
			CVObjectRegistry.clearInstance();
		}

		super.onDestroy();
		// unzip runs on its own thread and checks mHandler for null, so it sends nothing once the
		// activity is destroyed.
		mHandler = null;
	}

	@Override
	protected Dialog onCreateDialog( int id )
	{
		Dialog dialog = null;
		switch ( id )
		{
		case DIALOG_DOWNLOAD_PROGRESS: //Downloading Assets dialog
			CVGeneralMethods.getAssetPath( CVSplashManager.this, R.string.download_dialog_root  );
			// onCreateDialog runs once per id; the dialog is not cancelable, so extraction cannot
			// be dismissed partway.
			mProgressDialog = new Dialog(this,R.style.Theme_Transparent_Fullscreen);
			mProgressDialog.setCancelable(false);
			mProgressDialog.setContentView(R.layout.download_dialog);
			// From here on, progress calls update the dialog's bar instead of the layout's
			// spinner.
			mProgressBar  = (ProgressBar)mProgressDialog.findViewById(R.id.download_dialog_progressbar);
			dialog = mProgressDialog;
			break;

		case CVSetupConstants.ksmMESSAGE_DIALOG:
			mBuilder = new AlertDialog.Builder( this );
			mBuilder.setTitle( mDialogTitleString )
			.setMessage( mDialogMessageString )
			.setCancelable( true )
			.setPositiveButton( R.string.SL_STRING_OK, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick( DialogInterface dialog, int id )
				{
					dismissDialog( CVSetupConstants.ksmMESSAGE_DIALOG );
					// Confirming any error alert ends the splash activity.
					finish();
				}
			} );
			dialog = mBuilder.create();
			break;

		}
		return dialog;
	}

	com.aldator.game.dialog.AlertDialog.Builder mBuilder;
	String mDialogMessageString,mDialogTitleString;

	@Override
	protected void onPrepareDialog( int id, Dialog dialog )
	{
		super.onPrepareDialog( id, dialog );

		switch ( id )
		{
		case CVSetupConstants.ksmMESSAGE_DIALOG:
			CVAlertDialog lAlertDialog = (CVAlertDialog) dialog;
			// showDialog reuses a dialog that was already built, so later alerts get their new
			// title and message here; the cast requires the builder to produce a CVAlertDialog.
			lAlertDialog.setMessage( mDialogMessageString );
			lAlertDialog.setTitle( mDialogTitleString );
			break;
		}
	}

	@Override
	public boolean parseJSON( String inURL, JSONObject inObject ) throws JSONException
	{
		// The URL and object passed in are not read: the method sends its own request (code 103)
		// with the stored userid and returns false on every path, reporting results only through
		// mHandler.
		String SplashLocation = null;
		String seasonSplashPath = null;

		try
		{
			JSONObject GetNewEventJSON = new JSONObject( CVHttpPostConnect.sendRequestToServer( this, spf.getString( "userid", "" ), 103, new JSONObject() ) );
			JSONObject lMessageData = GetNewEventJSON .getJSONObject( "MessageData" );

			SplashLocation = lMessageData.getString( "SplashLocation" ) + "1x.png";
			// A SplashLocation ending in splash/winter_ becomes splash/winter_1x.png, and the
			// pattern match gives winter_1x.png, the last segment when it holds only word
			// characters.
			seasonSplashPath = ( new Scanner(SplashLocation ) ).findInLine( Pattern.compile( "\\w*1x.png" ) );
			mSeasonSplashPath = seasonSplashPath;
		}catch (ConnectTimeoutException e) 
		{
			// A timeout means a dropped connection, while socket and host errors mean there is no
			// usable connection.
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST);
			e.printStackTrace();
			return false;
		} catch (SocketTimeoutException e) 
		{
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST);
			e.printStackTrace();
			return false;
		}
		catch (SocketException e) 
		{
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
			e.printStackTrace();
			return false;
		}
		catch (UnknownHostException e) 
		{
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
			e.printStackTrace();
			return false;
		}
		catch (JSONException e)
		{
			// A reply without a splash location leaves nothing to download.
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
			e.printStackTrace();
		}
		catch ( Exception e )
		{
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
			Log.d( "CVHttpPostConnect", "------- Exception " );
			e.printStackTrace();
		}

		////********************************* Code for Splash Download Starts here *************************************************////

		if( SplashLocation != null )
		{
			HttpURLConnection urlConn = null;
			try
			{
				URL url = new URL( SplashLocation );
				urlConn = (HttpURLConnection) url.openConnection();

				InputStream in = new BufferedInputStream( urlConn.getInputStream() );

				mSplashScreenBitmap = BitmapFactory.decodeStream( in );
				in.close();
				// Data that is not an image is a failed download, reported by the IOException catch.
				if ( mSplashScreenBitmap == null )
				{
					throw new IOException( "The splash is not an image: " + SplashLocation );
				}

				// The folder is the SD card path plus splash_base formatted with cache_base;
				// mkdirs also creates any missing parents.
				File SplashFolder = new File( CVUtils.getSDCardPath() + getString( R.string.splash_base, getString( R.string.cache_base ) ) );

				if ( SplashFolder.exists() == false )
				{
					SplashFolder.mkdirs();
				}

				Log.d(TAG, "..........................== getAvailableSpaceInSDCARD(): " + CVGeneralMethods.getAvailableSpaceInSDCARD() );
				if( CVGeneralMethods.getAvailableSpaceInSDCARD() >= ksmiMINIMUMSPACE_IN_MB ) // Check if minimum 100 mb space is available in SDCARD
				{

					// The same name is passed to the game activity as "com.aldator.SplashPath".
					FileOutputStream out = new FileOutputStream( SplashFolder.getPath() + "/" + seasonSplashPath );
					mSplashScreenBitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
					out.flush();
					out.close();
					// The handler shows the splash and starts extraction only after the file has
					// been written.
					mHandler.sendEmptyMessage( CVSetupConstants.ksmHANDLER_UPDATE_SPLASH );
				}
				else
				{
					// With too little space the alert finishes the activity and no assets are
					// extracted.
					mHandler.sendEmptyMessage( CVSetupConstants.ksmHANDLER_SDCARD_NOTENOUGHSPACE );
				}
			}
			catch (ConnectTimeoutException e) 
			{
				// All four socket catches handle subclasses of IOException, so they must stay
				// above the IOException catch, which the compiler otherwise rejects.
				mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST);
				e.printStackTrace();
				return false;
			} 
			catch (SocketTimeoutException e) 
			{
				mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_LOST);
				e.printStackTrace();
				return false;
			}
			catch (SocketException e) 
			{
				mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
				e.printStackTrace();
				return false;
			}
			catch (UnknownHostException e) 
			{
				mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED);
				e.printStackTrace();
				return false;
			}
			catch ( IOException e )
			{
				// Without a decoded image the download failed (an HTTP error such as not found
				// included); after it, storing the image on the SD card did.
				if ( mSplashScreenBitmap != null )
				{
					mHandler.sendEmptyMessage( CVSetupConstants.ksmHANDLER_SDCARD_NOTMOUNTED );
				}
				else
				{
					mHandler.sendEmptyMessage( CVSetupConstants.ksmHANDLER_INTERNET_CONNECTION_REQUIRED );
				}
				e.printStackTrace();
				return false;
			} finally
			{
				// The connection is missing when the URL could not be opened
				if ( urlConn != null )
				{
					urlConn.disconnect();
				}
			}
		}
		return false;
	}

	void callGameScreen()
	{
		// Cleared before the focus check, so that onWindowFocusChanged retries the launch when
		// focus returns.
		mbReleaseSound = false;
		if ( mbCallNextScreen == true )
		{
			Intent intent = new Intent( CVSplashManager.this, CVGameActivity.class );
			intent.putExtra( "com.aldator.SplashPath", mSeasonSplashPath );
			startActivity( intent );
			finish();
		}
	}

	void createAlertDialog( String inTittleString, String inMessageString )
	{
		// onCreateDialog and onPrepareDialog read these fields, so they must be set before
		// showDialog.
		mDialogTitleString = inTittleString;
		mDialogMessageString = inMessageString;
		showDialog( CVSetupConstants.ksmMESSAGE_DIALOG );
	}

	void downloadNewSplashScreen()
	{
		if ( CVUtils.isOnline( this ) )
		{
			// The activity is passed as the parser, with the other three arguments null.
			CVParseThread lParseThread = new CVParseThread( null, null, null, this );
			lParseThread.start();
		}
		else
		{
			// Offline, no thread starts, and confirming this alert finishes the activity.
			createAlertDialog( getString( R.string.setup_connectionerror ), getString( R.string.setup_connectionerrormessage ) );
		}
	}

	void createBitmap()
	{
		// Loads the bundled splash drawable into the shared bitmap; setBitmap shows whichever
		// bitmap is current.
		mSplashScreenBitmap = BitmapFactory.decodeResource( getResources(), R.drawable.splashscreen );
	}

	void setBitmap()
	{
		mSplashScreenBackground.setBackgroundDrawable( new BitmapDrawable( mSplashScreenBitmap ) );
	}

	@Override
	public void onPostExecuteCallback( int id, CVFileDownloadTask.FileResponse response )
	{
		// Extracts only with at least ksmiMINIMUMSPACE_IN_MB free, and on a new thread because
		// unzip does file I/O.
		if( CVGeneralMethods.getAvailableSpaceInSDCARD() >= ksmiMINIMUMSPACE_IN_MB ) 
		{
			new Thread( new Runnable()
			{
				@Override
				public void run() 
				{
					unzip();
				}
			}).start();
		}
		else
		{
			mHandler.sendEmptyMessage(CVSetupConstants.ksmHANDLER_SDCARD_NOTENOUGHSPACE);
		}
	}

	@Override
	public void onProgressUpdateCallback(int percent) 
	{
		// Maps percent onto 0 to 80: 50 gives 40, and 99 gives 7920 / 100 = 79 by integer
		// division.
		mProgressBar.setProgress(( 80 * percent ) / 100);
	}

	public void unzip()
	{
		try 
		{
			File  AssetFolder = new File( CVUtils.getSDCardPath()+  getString( R.string.asset_base ));
			
			if ( AssetFolder.exists() == false )
			{
				AssetFolder.mkdirs();
			}

			// The trailing slash lets entry names be appended directly.
			mCVAssetLocation = AssetFolder.getPath() +"/" ;
			long start = SystemClock.uptimeMillis();
			// Counting the entries consumes one stream, so the raw resource is opened again for
			// the extraction itself.
			mProgressBar.setMax(CVUtils.zipFileCount(getResources().openRawResource(R.raw.cvassets)));
			
			CVUtils.unzip(getResources().openRawResource(R.raw.cvassets), mCVAssetLocation, this);
			
			Log.v(TAG, "Timet taken for unzipping: " + ((SystemClock.uptimeMillis()-start)/1000.0f));
			//Delete the virtual item list if it exists, so that it can be created again.

			File  virtualitemlist = new File( AssetFolder.getPath()+  getString( R.string.virtualitemtext ));

			if ( virtualitemlist.exists() ) 
			{
				virtualitemlist.delete();
			}

			SharedPreferences.Editor preferenceEditor = spf.edit();
			// CVAssetSize holds the extracted folder's size, and CVAssetSizeUnziped holds the
			// length of the raw zip resource.
			preferenceEditor.putLong( "CVAssetSize", CVUtils.getFileSize(AssetFolder));
			AssetFileDescriptor lAssetFd = getResources().openRawResourceFd(R.raw.cvassets);
			preferenceEditor.putLong( "CVAssetSizeUnziped", lAssetFd.getLength());
			lAssetFd.close();
			// commit writes synchronously, so both sizes are stored before the game screen is
			// requested.
			preferenceEditor.commit();
			
			
			if(mHandler!=null)
			{
				mHandler.sendEmptyMessage( CVSetupConstants.ksmHANDLER_ENTER_GAMESCREEN );
			}
		} 
		catch (IOException e)
		{
			if(mHandler!=null)
			mHandler.sendEmptyMessage( CVSetupConstants.ksmHANDLER_SDCARD_NOTMOUNTED );
			e.printStackTrace();
		}
	}

	void downloadAssets()
	{
		// Runs unzip off the UI thread; the handler calls this only after the progress dialog has
		// been shown.
		new Thread( new Runnable()
		{
			@Override
			public void run() 
			{
				unzip();
			}
		}).start();
	}
	@Override
	public boolean parseJSON(String inURL, String inJSONString, int inMessageID) throws JSONException {
		return false;
	}

	@Override
	public void onDoInBackgrondPostProcessCallback(int id, CVFileDownloadTask.FileResponse response) {

	}

	@Override
	public void onFileExtract(String filePath) {
		mProgressBar.incrementProgressBy(ksmiPROGRESSBY);
		
	}

	@Override
	protected void onPause() 
	{
		if(mbReleaseSound)
		{
		// Skipped once the game screen is entered, so its music carries on.
		CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).stopMusic();
		}
		super.onPause();
	}

	@Override
	protected void onResume() 
	{
		// Runs on every resume, the first one included.
		CVObjectRegistry.getInstance().getSoundManager(getApplicationContext()).playMusic(getApplicationContext());
		super.onResume();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		// Losing focus holds back callGameScreen; regaining it after extraction, when
		// mbReleaseSound is false, launches the game.
		mbCallNextScreen = hasFocus;
		if ( hasFocus == true && mbReleaseSound == false)
		{
			callGameScreen();
		}
	}
}
