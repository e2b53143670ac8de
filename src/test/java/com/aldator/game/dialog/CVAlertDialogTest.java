/*
 * Checks that the package's AlertDialog.Builder yields a CVAlertDialog whose three custom buttons
 * each report their DialogInterface constant to the listener and dismiss the dialog, and whose
 * unset buttons are hidden.
 */
package com.aldator.game.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import com.aldator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CVAlertDialogTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	/**
	 * Set by the shared listener, so each check reads the which of the last click.
	 */
	private int mWhich;

	private final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			mWhich = which;
		}
	};

	@Test
	public void eachButtonPassesItsWhichAndDismisses() {
		final int[] ids = { R.id.custom_alert_dialog_btn_positive, R.id.custom_alert_dialog_btn_negative,
				R.id.custom_alert_dialog_btn_neutral };
		final int[] which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
				DialogInterface.BUTTON_NEUTRAL };
		// A new dialog is built on each pass because a click dismisses the previous one.
		for (int i = 0; i < ids.length; i++) {
			final CVAlertDialog dialog = new AlertDialog.Builder(activity).setTitle("T").setMessage("M")
					.setPositiveButton("Yes", listener).setNegativeButton("No", listener)
					.setNeutralButton("Later", listener).show();
			dialog.findViewById(ids[i]).performClick();
			assertEquals(which[i], mWhich);
			assertFalse(dialog.isShowing());
		}
	}

	@Test
	public void unsetButtonsAreHidden() {
		// A button set with a null listener still counts as set and shows.
		final CVAlertDialog dialog = new AlertDialog.Builder(activity).setPositiveButton("OK", null).show();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.custom_alert_dialog_btn_positive).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.custom_alert_dialog_btn_negative).getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.custom_alert_dialog_btn_neutral).getVisibility());
	}
}
