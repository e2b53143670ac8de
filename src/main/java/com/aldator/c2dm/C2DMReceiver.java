/*
 * Receives push registration and messages: a new registration id is saved as PushToken and, when
 * the game's C2DM handler exists, sent to the server; each message payload goes to that handler if
 * present and, while the game is not visible, also becomes a status-bar notification. Tapping the
 * notification starts CVActivitySelecterService rather than an activity.
 */
package com.aldator.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.aldator.CVApplication;
import com.aldator.R;
import com.aldator.game.CVGameActivity;
import com.aldator.serverconnect.CVHttpPostConnect;
import com.aldator.utils.CVGeneralMethods;
import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {
	public C2DMReceiver() {
		super("push-sender@example.com");
	}

	@Override
	public void onRegistered(Context context, String registrationId)
	throws IOException {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"aldator", Context.MODE_PRIVATE);
		// commit writes synchronously, so the token is stored before sendPushToken builds its
		// request from preferences.
		sharedPreferences.edit().putString("PushToken", registrationId)
		.commit();
		// Without a live handler the token is only stored.
		if (CVGameActivity.mC2DMHandler != null) {
			CVHttpPostConnect.mDeviceId = CVGeneralMethods
					.getDeviceId(context);
			CVGameActivity.mC2DMHandler.sendPushToken(registrationId);
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {

		Bundle extras = intent.getExtras();
		// An intent with no extras is ignored.
		if (extras != null) {
			System.out.println("C2DM message: " + extras.get("payload"));
			if (CVGameActivity.mC2DMHandler != null) {
				CVGameActivity.mC2DMHandler.pushMessage(extras
						.get("payload").toString());
			}
			CVApplication app = ((CVApplication) getApplicationContext());
			// The visibility flag lives on CVApplication; while the game shows, the message is
			// only forwarded, with no notification.
			if(!app.isGameVisible()) {
				showNotification(extras);
			}
		}

	}

	/**
	 * This method displays notification in any state.
	 */
	private void showNotification(Bundle extras) {
		Object messageObject;
		try {
			messageObject = new JSONObject(extras.get("payload")
					.toString()).getJSONObject("aps").get("alert");
			String message;
			if (messageObject instanceof JSONObject) {
				JSONObject messageJsonObject = (JSONObject) messageObject;
				message = messageJsonObject.getString("body");
			} else {
				message = (String) messageObject;
			}
			showNotification(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError(Context context, String errorId) {
		// Errors are only logged; errorId is not used.
		Log.e("C2DM", "Error occured!!!");

	}

	// This method is to show the notification in the status bar.
	private void showNotification(String message) {
		CharSequence text = message;
		Notification notification = new Notification(R.drawable.appicon, text,
				System.currentTimeMillis());
		// The PendingIntent to start the activity selecter service if the
		// user selects this notification
		//notification Behaviour
		notification.flags = Notification.FLAG_AUTO_CANCEL
				| Notification.FLAG_INSISTENT;
		// FLAG_AUTO_CANCEL, set above, removes the notification when tapped, and FLAG_INSISTENT
		// repeats its sound until it is opened or cancelled.
		PendingIntent contentIntent = PendingIntent.getService(this, 0,
				new Intent(this, CVActivitySelecterService.class), 0);
		notification.setLatestEventInfo(this, getText(R.string.app_name), text,
				contentIntent);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Using app_name's resource id as the notification id means each new notification replaces
		// the previous one.
		nm.notify(R.string.app_name, notification);
	}

}
