/*
 * Names the binding target, broadcast actions and extras, and the request and response bundle keys
 * of the billing protocol. Enums decode the integer codes the service sends, and their int valueOf
 * overloads map out-of-range input to a fallback instead of throwing.
 */
package com.aldator.inapppurchase;

/**
 * Codes and names of the Market's in-app billing protocol, API version 1.
 */
public class CVInAppConsts
{
	/**
	 * The service's response codes; the ordinal is the value on the wire.
	 */
	public enum ResponseCode
	{
		RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR;

		/**
		 * The enum order must not change, because ordinals are decoded directly. Example: 2 gives
		 * RESULT_SERVICE_UNAVAILABLE, and 7 or -1 give RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index)
		{
			ResponseCode[] values = values();
			return (index < 0 || index >= values.length) ? RESULT_ERROR : values[index];
		}
	}

	/**
	 * The state of an order; the ordinal is the value in the signed purchase data.
	 */
	public enum PurchaseState
	{
		PURCHASED, CANCELED, REFUNDED;

		/**
		 * An unknown state becomes CANCELED, so it is never taken as PURCHASED. Example: 0 gives
		 * PURCHASED, and 5 gives CANCELED.
		 */
		public static PurchaseState valueOf(int index)
		{
			PurchaseState[] values = values();
			return (index < 0 || index >= values.length) ? CANCELED : values[index];
		}
	}

	public static final String MARKET_PACKAGE = "com.android.vending";
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	/** The interface the service's binder speaks: sendBillingRequest(Bundle) is its first call. */
	public static final String BILLING_SERVICE_DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

	// Broadcasts from the service
	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";
	/**
	 * A long extra that is matched against the ids CVBillingService stored when sending.
	 */
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";
	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";

	// Request bundle keys and methods
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	/**
	 * A fresh random long is sent with each restore and each purchase-information request.
	 */
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String GET_PURCHASE_INFORMATION = "GET_PURCHASE_INFORMATION";
	public static final String CONFIRM_NOTIFICATIONS = "CONFIRM_NOTIFICATIONS";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// Response bundle keys
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	/**
	 * A value of 0 or more means a RESPONSE_CODE broadcast with that id will follow.
	 */
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
}
