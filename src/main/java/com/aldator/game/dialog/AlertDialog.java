/*
 * Supplies a dialog builder that gives the superclass one custom layout plus its title, message
 * and three button view ids. It then registers itself as the key listener on each dialog it
 * creates, so the search key is consumed.
 */
package com.aldator.game.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.aldator.R;

public class AlertDialog extends CVAlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder extends CVAlertDialog.Builder implements DialogInterface.OnKeyListener{

        public Builder(Context context) {
            super(context,
                    R.layout.custom_alert_dialog,
                    R.id.custom_alert_dialog_title,
                    R.id.custom_alert_dialog_message,
                    R.id.custom_alert_dialog_btn_positive,
                    R.id.custom_alert_dialog_btn_negative,
                    R.id.custom_alert_dialog_btn_neutral);
        }

        @Override
        public CVAlertDialog create() {
            final CVAlertDialog dialog = super.create();
            // Set after super.create() so it applies to the dialog just built; the one builder
            // instance serves as listener for every dialog it creates.
            dialog.setOnKeyListener(this);
            return dialog ;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Swallow the search key so it does not dismiss the dialog
            if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
            // Returning false leaves every key other than search to the dialog's normal handling.
            return false;
        }
    }

}
