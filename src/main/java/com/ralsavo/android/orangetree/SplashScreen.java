package com.ralsavo.android.orangetree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SplashScreen extends Activity {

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
					// first keeps the splash out of the back stack.
					SplashScreen.this.finish();
					Intent i = new Intent();
					i.setClassName(getPackageName(), getPackageName() + ".Main");
					SplashScreen.this.startActivity(i);
				}
			}
		}.start();
	}
}
