/*
 * Builds alert dialogs whose look comes from a caller-supplied layout. The Builder collects the
 * title, message, button labels and listeners. create() sets the layout, finds the title, message
 * and three button views by the ids given to the Builder, and wires each button. The dialog keeps
 * its title and message views so setTitle and setMessage can change the text after creation.
 */
package com.aldator.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Alert dialog drawn from a custom layout holding a title, a message and three buttons.
 */
public class CVAlertDialog extends Dialog {
	/**
	 * Both views are null until create() finds them, and Builder sets them directly because the
	 * dialog is built only through the Builder.
	 */
	private TextView mTitleView;
	private TextView mMessageView;

	protected CVAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Writes the title into the layout's title view (also reached through setTitle(int)).
	 */
	@Override
	public void setTitle(CharSequence title) {
		// The window title is still set, though create() requested FEATURE_NO_TITLE, so only the
		// layout's view shows it.
		super.setTitle(title);
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	/**
	 * Calls made before create() finds the view do nothing.
	 */
	public void setMessage(CharSequence message) {
		if (mMessageView != null) {
			mMessageView.setText(message);
		}
	}

	public static class Builder {
		/**
		 * Maps a button slot to the constant passed to its listener: slot 0 is positive, slot 1
		 * negative and slot 2 neutral.
		 */
		private static final int[] WHICH = {
			DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL
		};

		private final Context mContext;
		private final int mLayoutId;
		private final int mTitleId;
		private final int mMessageId;
		/** Button view ids, labels and listeners, indexed positive, negative, neutral. */
		private final int[] mButtonIds;
		private final CharSequence[] mButtonTexts = new CharSequence[3];
		private final DialogInterface.OnClickListener[] mListeners = new DialogInterface.OnClickListener[3];
		private CharSequence mTitle;
		private CharSequence mMessage;
		private boolean mCancelable = true;

		public Builder(Context context, int layoutId, int titleId, int messageId,
				int positiveId, int negativeId, int neutralId) {
			mContext = context;
			mLayoutId = layoutId;
			mTitleId = titleId;
			mMessageId = messageId;
			// This order fixes the slots that setButton and WHICH also use.
			mButtonIds = new int[] { positiveId, negativeId, neutralId };
		}

		public Builder setTitle(int titleId) {
			// The text is resolved now through the context, not when the dialog is shown.
			return setTitle(mContext.getText(titleId));
		}

		public Builder setTitle(CharSequence title) {
			mTitle = title;
			return this;
		}

		public Builder setMessage(int messageId) {
			return setMessage(mContext.getText(messageId));
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mCancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(0, mContext.getText(textId), listener);
		}

		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(0, text, listener);
		}

		public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(1, mContext.getText(textId), listener);
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(1, text, listener);
		}

		public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
			return setButton(2, mContext.getText(textId), listener);
		}

		public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
			return setButton(2, text, listener);
		}

		/**
		 * A later call for the same slot replaces both its label and its listener.
		 */
		private Builder setButton(int slot, CharSequence text, DialogInterface.OnClickListener listener) {
			mButtonTexts[slot] = text;
			mListeners[slot] = listener;
			return this;
		}

		/**
		 * Builds the dialog. A button without a label is hidden; a pressed button calls its
		 * listener (which may be null) with its BUTTON_* constant, then dismisses the dialog.
		 */
		public CVAlertDialog create() {
			final CVAlertDialog dialog = new CVAlertDialog(mContext);
			// Must come before setContentView, because Android rejects window features requested
			// after content is added.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(mLayoutId);
			// Lookups only work after setContentView. An id not found in the layout leaves the
			// view null, and the dialog's setters then skip it.
			dialog.mTitleView = (TextView) dialog.findViewById(mTitleId);
			dialog.mMessageView = (TextView) dialog.findViewById(mMessageId);
			// These go through the dialog's own setters so their null checks apply.
			dialog.setTitle(mTitle);
			dialog.setMessage(mMessage);
			for (int i = 0; i < mButtonIds.length; i++) {
				// Each of the three ids must name a Button in the layout, since the result is used
				// without a null check.
				final Button button = (Button) dialog.findViewById(mButtonIds[i]);
				if (mButtonTexts[i] == null) {
					// GONE rather than INVISIBLE, so the remaining buttons take the hidden one's
					// space.
					button.setVisibility(View.GONE);
					continue;
				}
				// Copied into final locals so each click listener captures its own slot's values.
				final int which = WHICH[i];
				final DialogInterface.OnClickListener listener = mListeners[i];
				button.setText(mButtonTexts[i]);
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (listener != null) {
							listener.onClick(dialog, which);
						}
						// The dialog is dismissed after the listener returns, and also when no
						// listener was given.
						dialog.dismiss();
					}
				});
			}
			// Controls whether the back key cancels the dialog.
			dialog.setCancelable(mCancelable);
			return dialog;
		}

		/**
		 * Creates the dialog through create(), so subclasses' create() applies, and shows it.
		 */
		public CVAlertDialog show() {
			final CVAlertDialog dialog = create();
			dialog.show();
			return dialog;
		}
	}
}
