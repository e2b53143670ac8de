/*
 * Package-private message codes and three string keys for the earning UI package. The six int
 * codes are all distinct, so they can be told apart by value.
 */
package com.aldator.game.earningui;

public class CVEarningConstants
{
	static final int ksmHANDLER_INTERNET_CONNECTION_REQUIRED = 2;
	static final int ksmHANDLER_EMPTY_MESSAGE = 13;
	static final int ksmHANDLER_EXCEPTION = 14;
	static final String ksmPRODUCT_CODE = "ProductCode";
	static final String ksmPRICE_LOCAL = "PriceLocale";
	static final String ksmNEW_MILK = "NewMilk";
	static final int ksmHANDLER_IN_APP_PURCHASE_CHECK = 21;
	static final int ksmHANDLER_GET_MILK_CHECK = 22;
	static final int ksmHANDLER_INTERNET_CONNECTION_LOST = 12;
}
