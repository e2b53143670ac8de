// Host side of the Market billing stand-in (stubs/src MarketBillingService): under Robolectric the
// app's bind to the Market's billing service reaches the stand-in through this registration.
package com.android.vending.billing;

import static com.aldator.inapppurchase.CVInAppConsts.MARKET_BILLING_SERVICE_ACTION;
import static com.aldator.inapppurchase.CVInAppConsts.MARKET_PACKAGE;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class MarketBillingHost {
	private MarketBillingHost() {
	}

	/** Starts the stand-in and makes it the service the app's billing bind reaches. */
	public static MarketBillingService install() {
		MarketBillingService market = Robolectric.setupService(MarketBillingService.class);
		Intent bind = new Intent(MARKET_BILLING_SERVICE_ACTION).setPackage(MARKET_PACKAGE);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(MARKET_PACKAGE, MarketBillingService.class.getName()), market.onBind(bind));
		return market;
	}
}
