package com.dorsalia.videomaker;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import billing.StoreBilling;

/**
 * The upgrade screen: its buy button asks the store's billing service, and only a paid answer
 * records the purchase in Settings.
 */
public class InAppBilling extends Activity {
	static final String UPGRADE_PRODUCT = "upgrade";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_in_app_billing);
	}

	public void onBuy(View view) {
		// Any answer other than PURCHASED leaves the flag unset and keeps this screen open, so the
		// user can tap again.
		if (StoreBilling.purchase(UPGRADE_PRODUCT) == StoreBilling.PURCHASED) {
			Settings.getSettings(this).setPurchasedFlag(true);
			Toast.makeText(this, R.string.purchase_done, Toast.LENGTH_LONG).show();
			finish();
		} else {
			Toast.makeText(this, R.string.purchase_failed, Toast.LENGTH_LONG).show();
		}
	}
}
