/*
 * Base class a store screen extends to receive billing results. Subclasses implement the four
 * callbacks, and CVResponseHandler calls the package-private helpers. Buy pages start from the
 * given Activity, and purchase changes are posted to the given Handler rather than delivered on
 * the broadcast's thread.
 */
package com.aldator.inapppurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * A store screen's view of the billing service. CVResponseHandler hands the registered observer
 * the service's answers; a purchase state change reaches it through its Handler, on the UI thread.
 */
public abstract class CVPurchaseObserver
{
	private static final String TAG = "CVPurchaseObserver";

	private final Activity mActivity;
	private final Handler mHandler;

	public CVPurchaseObserver(Activity activity, Handler handler)
	{
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(CVInAppConsts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(CVBillingService.RequestPurchase request,
			CVInAppConsts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(CVBillingService.RestoreTransactions request,
			CVInAppConsts.ResponseCode responseCode);

	/**
	 * Opens the service's buy page over the store.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
	{
		try
		{
			// No extra flags are passed. A failure is only logged, so the observer gets no
			// callback for it.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		}
		catch (IntentSender.SendIntentException e)
		{
			Log.e(TAG, "error starting the buy page", e);
		}
	}

	void postPurchaseStateChange(final CVInAppConsts.PurchaseState purchaseState, final String itemId,
			final long purchaseTime, final String developerPayload)
	{
		// Posting returns before the callback runs, and the arguments are captured as finals.
		mHandler.post(new Runnable()
		{
			public void run()
			{
				// The quantity is always 1, since purchaseStateChanged reads none from the order.
				onPurchaseStateChange(purchaseState, itemId, 1, purchaseTime, developerPayload);
			}
		});
	}
}
