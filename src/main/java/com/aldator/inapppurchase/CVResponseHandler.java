/*
 * Acts as a static switchboard between CVBillingService and the current CVPurchaseObserver. Each
 * method checks for a registered observer under the class lock and forwards to it, and the answer
 * is dropped when none is registered.
 */
package com.aldator.inapppurchase;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Holds the one store screen that takes the billing service's answers (register/unregister follow
 * the screen's lifecycle) and hands each answer to it.
 */
public class CVResponseHandler
{
	private static CVPurchaseObserver sPurchaseObserver;

	public static synchronized void register(CVPurchaseObserver observer)
	{
		// Replaces any earlier observer.
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(CVPurchaseObserver observer)
	{
		// Clears only when the caller is the current observer. Example: if screen A registers,
		// then screen B, a later unregister(A) leaves B in place.
		if (sPurchaseObserver == observer)
		{
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(boolean supported)
	{
		if (sPurchaseObserver != null)
		{
			// The callback runs on the caller's thread while the class lock is held.
			sPurchaseObserver.onBillingSupported(supported);
		}
	}

	static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
		}
	}

	/**
	 * Returns false when no store screen took the change (it is then left unconfirmed, so the
	 * service notifies it again).
	 */
	static synchronized boolean purchaseResponse(CVInAppConsts.PurchaseState purchaseState, String productId,
			long purchaseTime, String developerPayload)
	{
		if (sPurchaseObserver == null)
		{
			return false;
		}
		// Only posts the change. The observer's callback runs later on its Handler's thread.
		sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, purchaseTime, developerPayload);
		return true;
	}

	static synchronized void responseCodeReceived(CVBillingService.RequestPurchase request,
			CVInAppConsts.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	static synchronized void responseCodeReceived(CVBillingService.RestoreTransactions request,
			CVInAppConsts.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}
}
