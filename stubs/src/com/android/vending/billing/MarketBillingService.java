// Stand-in for the Market's in-app billing service (package com.android.vending), which is not
// rebuilt. It speaks the service's protocol (IMarketBillingService.sendBillingRequest: a Bundle in,
// a Bundle out; then the response broadcasts) and never takes payment: billing is supported, there
// is nothing to restore, and every purchase request is refused. Only a test's own call of
// reportPurchase tells the app of a purchase, as the Market did after its buy page.
// stubs/host's MarketBillingHost binds it for the app under Robolectric.
package com.android.vending.billing;

import static com.aldator.inapppurchase.CVInAppConsts.*;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.aldator.inapppurchase.CVInAppConsts.ResponseCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MarketBillingService extends Service {
	/** A test may turn this off to have billing reported unavailable. */
	public boolean billingSupported = true;

	private final HashMap<String, String> mOrders = new HashMap<>(); // notification id -> product id
	private long mLastId;

	private final Binder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != FIRST_CALL_TRANSACTION) {
				return super.onTransact(code, data, reply, flags);
			}
			data.enforceInterface(BILLING_SERVICE_DESCRIPTOR);
			Bundle response = sendBillingRequest(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : new Bundle());
			reply.writeNoException();
			reply.writeInt(1);
			response.writeToParcel(reply, 0);
			return true;
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/** Test only: the app is told that productId was bought (IN_APP_NOTIFY), as after the buy page. */
	public void reportPurchase(String productId) {
		String notificationId = String.valueOf(++mLastId);
		mOrders.put(notificationId, productId);
		broadcast(new Intent(ACTION_NOTIFY).putExtra(NOTIFICATION_ID, notificationId));
	}

	private Bundle sendBillingRequest(Bundle request) {
		String method = request.getString(BILLING_REQUEST_METHOD);
		Bundle response = new Bundle();
		ResponseCode code = !billingSupported ? ResponseCode.RESULT_BILLING_UNAVAILABLE
				: REQUEST_PURCHASE.equals(method) ? ResponseCode.RESULT_ITEM_UNAVAILABLE : ResponseCode.RESULT_OK;
		response.putInt(BILLING_RESPONSE_RESPONSE_CODE, code.ordinal());
		if (code != ResponseCode.RESULT_OK || CHECK_BILLING_SUPPORTED.equals(method)) {
			return response;
		}
		long requestId = ++mLastId;
		response.putLong(BILLING_RESPONSE_REQUEST_ID, requestId);
		String[] notifyIds = request.getStringArray(BILLING_REQUEST_NOTIFY_IDS);
		if (GET_PURCHASE_INFORMATION.equals(method)) {
			for (String id : notifyIds) {
				Map<String, Object> order = new HashMap<>();
				order.put("notificationId", id);
				order.put("orderId", "standin." + id);
				order.put("packageName", getPackageName());
				order.put("productId", mOrders.get(id));
				// This is the time of the request, not the time of the purchase as the Market
				// reported it.
				order.put("purchaseTime", System.currentTimeMillis());
				order.put("purchaseState", PurchaseState.PURCHASED.ordinal());
				Map<String, Object> signedData = new HashMap<>();
				signedData.put("nonce", request.getLong(BILLING_REQUEST_NONCE));
				signedData.put("orders", Collections.singletonList(order));
				// Unsigned: the stand-in holds no key.
				broadcast(new Intent(ACTION_PURCHASE_STATE_CHANGED)
						.putExtra(INAPP_SIGNED_DATA, new JSONObject(signedData).toString()).putExtra(INAPP_SIGNATURE, ""));
			}
		} else if (CONFIRM_NOTIFICATIONS.equals(method)) {
			mOrders.keySet().removeAll(java.util.Arrays.asList(notifyIds));
		}
		broadcast(new Intent(ACTION_RESPONSE_CODE).putExtra(INAPP_REQUEST_ID, requestId)
				.putExtra(INAPP_RESPONSE_CODE, ResponseCode.RESULT_OK.ordinal()));
		return response;
	}

	private void broadcast(Intent intent) {
		sendBroadcast(intent.setPackage(getPackageName()));
	}
}
