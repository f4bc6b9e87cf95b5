package com.ralsavo.android.orangetree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreenTV extends Activity {

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.splash);
		
		new Thread() {
			public void run() {
				try {
					MyApp.initializeMobileAds();
				} catch (Exception e) {
					// Ads failing to initialise must not block the app; Main is started below
					return;
				} finally {
					// This runs even after the catch returns, so Main always opens. Finishing
					// first keeps the TV splash out of the back stack.
					SplashScreenTV.this.finish();
					Intent i = new Intent();
					i.setClassName(getPackageName(), getPackageName() + ".Main");
					SplashScreenTV.this.startActivity(i);
				}
			}
		}.start();
	}
}
