/*
 * Runs each billing call as a BillingRequest. runRequest sends it at once when connected, or binds
 * and queues it until onServiceConnected drains the queue. A request the service takes
 * asynchronously is remembered by its request id until the RESPONSE_CODE broadcast names it.
 * NOTIFY broadcasts start a GetPurchaseInformation, whose answer arrives as
 * PURCHASE_STATE_CHANGED, and orders the observer takes are then confirmed. setContext must come
 * before any request, and unbind undoes the binding and the receiver.
 */
package com.aldator.inapppurchase;

import static com.aldator.inapppurchase.CVInAppConsts.*;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the Market's in-app billing service (API version 1). It binds to the service in the
 * Market's package, sends it request bundles, and turns its answers and response broadcasts into
 * CVResponseHandler calls. Requests made before the service is connected wait for it.
 */
public class CVBillingService implements ServiceConnection
{
	private static final String TAG = "CVBillingService";

	/**
	 * Source of the nonces put in restore and purchase-information requests.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	private Context mContext;
	private IBinder mService;
	/**
	 * mBound means bindService succeeded and the receiver is registered. mConnected means the
	 * binder has arrived.
	 */
	private boolean mBound;
	private boolean mConnected;

	/**
	 * Requests made before the binder arrived, run in FIFO order once it connects.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Keyed by the request id the service returned. An entry is removed when its RESPONSE_CODE
	 * broadcast arrives.
	 */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (ACTION_RESPONSE_CODE.equals(action))
			{
				// -1 is used when the extra is missing, and it never matches, because only ids of
				// 0 or more are stored.
				BillingRequest request = mSentRequests.remove(intent.getLongExtra(INAPP_REQUEST_ID, -1));
				if (request != null)
				{
					// A missing code becomes RESULT_ERROR, and so does any value outside the enum.
					request.responseCodeReceived(ResponseCode.valueOf(
							intent.getIntExtra(INAPP_RESPONSE_CODE, ResponseCode.RESULT_ERROR.ordinal())));
				}
			}
			else if (ACTION_NOTIFY.equals(action))
			{
				// Each notification id is fetched in its own request.
				new GetPurchaseInformation(new String[] { intent.getStringExtra(NOTIFICATION_ID) }).runRequest();
			}
			else if (ACTION_PURCHASE_STATE_CHANGED.equals(action))
			{
				purchaseStateChanged(intent.getStringExtra(INAPP_SIGNED_DATA));
			}
		}
	};

	/**
	 * Binding, the receiver and the package name in request bundles all use this context.
	 */
	public void setContext(Context context)
	{
		mContext = context;
	}

	/**
	 * Asks whether billing is supported; the answer goes to the observer's onBillingSupported.
	 * Returns false if the service could not be reached.
	 */
	public boolean checkBillingSupported()
	{
		return new CheckBillingSupported().runRequest();
	}

	/**
	 * Asks the service for productId's buy page and opens it. Returns false if the service could
	 * not be reached or refused the purchase.
	 */
	public boolean requestPurchase(String productId, String developerPayload)
	{
		return new RequestPurchase(productId, developerPayload).runRequest();
	}

	/**
	 * Asks for the user's owned items; they arrive as purchase state changes.
	 */
	public boolean restoreTransactions()
	{
		return new RestoreTransactions().runRequest();
	}

	public void unbind()
	{
		if (mBound)
		{
			mBound = false;
			// The receiver is registered only when binding succeeds, so the same flag guards both
			// undo calls.
			mContext.unregisterReceiver(mReceiver);
			mContext.unbindService(this);
		}
		// The pending queue is left as it is, and its requests run if a later bind connects.
		mConnected = false;
		mService = null;
	}

	private boolean bindToMarketBillingService()
	{
		try
		{
			// Naming the package limits the bind to the Market app's billing service.
			mBound = mContext.bindService(new Intent(MARKET_BILLING_SERVICE_ACTION).setPackage(MARKET_PACKAGE),
					this, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e)
		{
			// A refused bind leaves mBound false, so runRequest returns false.
			Log.e(TAG, "cannot bind to the billing service", e);
		}
		if (mBound)
		{
			IntentFilter filter = new IntentFilter(ACTION_RESPONSE_CODE);
			filter.addAction(ACTION_NOTIFY);
			filter.addAction(ACTION_PURCHASE_STATE_CHANGED);
			mContext.registerReceiver(mReceiver, filter);
		}
		return mBound;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		mService = service;
		mConnected = true;
		while (!mPendingRequests.isEmpty())
		{
			// The results of run() are dropped here. Each request reports to the observer through
			// CVResponseHandler.
			mPendingRequests.removeFirst().run();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// mBound stays true, so runRequest queues new requests without binding again until the
		// system reconnects.
		mConnected = false;
		mService = null;
	}

	/**
	 * Orders in the signed data go to the observer; those it took are confirmed to the service.
	 * The signature is not checked here: no public key is in the tree; the game server's 119
	 * checks the product before any milk is credited.
	 */
	private void purchaseStateChanged(String signedData)
	{
		ArrayList<String> notifyIds = new ArrayList<String>();
		try
		{
			// A malformed order ends the loop. Orders handed on before it are still confirmed,
			// because the confirmation is sent after the catch.
			JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				// Only orders the observer took and that carry a notificationId are confirmed. A
				// missing developerPayload becomes null.
				if (CVResponseHandler.purchaseResponse(PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getLong("purchaseTime"),
						order.optString("developerPayload", null)) && order.has("notificationId"))
				{
					notifyIds.add(order.getString("notificationId"));
				}
			}
		}
		catch (JSONException e)
		{
			Log.e(TAG, "bad purchase data", e);
		}
		if (!notifyIds.isEmpty())
		{
			// All the ids taken are confirmed in a single request.
			new ConfirmNotifications(notifyIds.toArray(new String[0])).runRequest();
		}
	}

	abstract class BillingRequest
	{
		/**
		 * Sends the request to the connected service; returns false if it was not taken.
		 */
		abstract boolean run();

		/**
		 * The default ignores the asynchronous code. Only RequestPurchase and RestoreTransactions
		 * forward it.
		 */
		void responseCodeReceived(ResponseCode responseCode)
		{
		}

		boolean runRequest()
		{
			// When connected, the result of run() is returned. Otherwise true means only that the
			// request was queued, not sent.
			if (mConnected)
			{
				return run();
			}
			// Binding happens only when not already bound. A bound but unconnected service just
			// gets the request queued.
			if (!mBound && !bindToMarketBillingService())
			{
				return false;
			}
			mPendingRequests.add(this);
			return true;
		}

		Bundle makeRequestBundle(String method)
		{
			Bundle request = new Bundle();
			request.putString(BILLING_REQUEST_METHOD, method);
			request.putInt(BILLING_REQUEST_API_VERSION, 1);
			request.putString(BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		/**
		 * IMarketBillingService.sendBillingRequest(Bundle): the response, or null if the service
		 * is not there.
		 */
		Bundle sendBillingRequest(Bundle request)
		{
			if (mService == null)
			{
				return null;
			}
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try
			{
				// Builds the binder call by hand in AIDL layout: interface token, a 1 marking a
				// non-null Bundle, then the bundle. The reply holds an exception header, an int
				// flag, then the bundle.
				data.writeInterfaceToken(BILLING_SERVICE_DESCRIPTOR);
				data.writeInt(1);
				request.writeToParcel(data, 0);
				mService.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
				reply.readException();
				// A 0 flag means the service returned no bundle, and it is replaced by an empty
				// one.
				Bundle response = (reply.readInt() != 0) ? Bundle.CREATOR.createFromParcel(reply) : new Bundle();
				long requestId = response.getLong(BILLING_RESPONSE_REQUEST_ID, -1);
				if (requestId >= 0)
				{
					// Every request type is registered, so the broadcast reaches
					// responseCodeReceived, which does nothing for most types.
					mSentRequests.put(requestId, this);
				}
				return response;
			}
			catch (RemoteException e)
			{
				Log.w(TAG, "billing service gone", e);
				// Later sends return null until onServiceConnected supplies a new binder.
				mService = null;
				return null;
			}
			finally
			{
				// Both parcels are recycled on every path once obtained.
				reply.recycle();
				data.recycle();
			}
		}

		ResponseCode sendForResponseCode(Bundle request)
		{
			Bundle response = sendBillingRequest(request);
			// A null response becomes RESULT_SERVICE_UNAVAILABLE, and codes outside the enum
			// become RESULT_ERROR.
			return (response == null) ? ResponseCode.RESULT_SERVICE_UNAVAILABLE
					: ResponseCode.valueOf(response.getInt(BILLING_RESPONSE_RESPONSE_CODE));
		}
	}

	class CheckBillingSupported extends BillingRequest
	{
		@Override
		boolean run()
		{
			// The observer gets true only for RESULT_OK. run() still returns true, because the
			// answer has gone to the observer.
			CVResponseHandler.checkBillingSupportedResponse(
					sendForResponseCode(makeRequestBundle(CHECK_BILLING_SUPPORTED)) == ResponseCode.RESULT_OK);
			return true;
		}
	}

	public class RequestPurchase extends BillingRequest
	{
		public final String mProductId;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String developerPayload)
		{
			mProductId = productId;
			mDeveloperPayload = developerPayload;
		}

		@Override
		boolean run()
		{
			Bundle request = makeRequestBundle(REQUEST_PURCHASE);
			request.putString(BILLING_REQUEST_ITEM_ID, mProductId);
			// The payload key is left out when the caller gave none.
			if (mDeveloperPayload != null)
			{
				request.putString(BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			Bundle response = sendBillingRequest(request);
			PendingIntent buyPage = (response == null) ? null
					: (PendingIntent) response.getParcelable(BILLING_RESPONSE_PURCHASE_INTENT);
			// With no buy page, the failure code goes to the observer at once rather than by
			// broadcast.
			if (buyPage == null)
			{
				responseCodeReceived((response == null) ? ResponseCode.RESULT_SERVICE_UNAVAILABLE
						: ResponseCode.valueOf(response.getInt(BILLING_RESPONSE_RESPONSE_CODE)));
				return false;
			}
			// An empty fill-in intent is passed, so the buy page's intent is sent unchanged.
			CVResponseHandler.buyPageIntentResponse(buyPage, new Intent());
			return true;
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode)
		{
			CVResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public class RestoreTransactions extends BillingRequest
	{
		@Override
		boolean run()
		{
			Bundle request = makeRequestBundle(RESTORE_TRANSACTIONS);
			request.putLong(BILLING_REQUEST_NONCE, RANDOM.nextLong());
			return sendForResponseCode(request) == ResponseCode.RESULT_OK;
		}

		@Override
		void responseCodeReceived(ResponseCode responseCode)
		{
			CVResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	class GetPurchaseInformation extends BillingRequest
	{
		final String[] mNotifyIds;

		GetPurchaseInformation(String[] notifyIds)
		{
			mNotifyIds = notifyIds;
		}

		@Override
		boolean run()
		{
			Bundle request = makeRequestBundle(GET_PURCHASE_INFORMATION);
			request.putLong(BILLING_REQUEST_NONCE, RANDOM.nextLong());
			request.putStringArray(BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return sendForResponseCode(request) == ResponseCode.RESULT_OK;
		}
	}

	class ConfirmNotifications extends BillingRequest
	{
		final String[] mNotifyIds;

		ConfirmNotifications(String[] notifyIds)
		{
			mNotifyIds = notifyIds;
		}

		@Override
		boolean run()
		{
			Bundle request = makeRequestBundle(CONFIRM_NOTIFICATIONS);
			request.putStringArray(BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return sendForResponseCode(request) == ResponseCode.RESULT_OK;
		}
	}
}
