/*
 * Sells a consumable point pack through Google Play Billing. onCreate loads the score and XP,
 * plays a one-time tutorial sound and connects the billing client. When setup finishes, it queries
 * the product details, shows the localized price and enables the buy button. It then queries
 * purchases the user already owns. Each completed purchase, whether new or found by that query, is
 * consumed; a successful consume adds 2500 to score and XP, saves and backs them up, then opens
 * Main. When the activity was started with source "Tools", the purchase flow opens as soon as the
 * details arrive.
 */
package com.ralsavo.android.orangetree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ralsavo.android.util.ImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * As the PurchasesUpdatedListener, it receives the results of launchBillingFlow in
 * onPurchasesUpdated. As the completion listener, it releases each sound player when its sound
 * ends.
 */
public class IAPActivity extends Activity implements PurchasesUpdatedListener, MediaPlayer.OnCompletionListener {
	private final String TAG = "OTREE - IAPActivity";

	/**
	 * Holds the player most recently created by playSounds. Both playSounds and
	 * releaseMediaPlayerRunnable lock on this activity while touching it.
	 */
	private MediaPlayer mp;

	private BillingClient billingClient;

	static final String PRODUCT1_ID = "2500points";

	private TextView lblCurrency1;
	private ImageView imgViewCoin1;
	private Button btnPurchase1;

	/**
	 * Set only when a product details response contains PRODUCT1_ID.
	 */
	ProductDetails PRODUCT1;

	/**
	 * In-memory score and XP: set by loadData, increased in processConsumeResult and written by
	 * saveData.
	 */
	private int currentScore = 0;
	private int currentXp = 0;

	private void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton(R.string.ok, null);
		bld.create().show();
	}

	@Override
	public void onCreate(Bundle icicle) {
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_OPTIONS_PANEL);
		super.onCreate(icicle);

		setContentView(R.layout.iapactivity);

		TextView lblStatus = findViewById(R.id.lblStatus);
		lblStatus.setText(getString(R.string.iapdescription));

		lblCurrency1 = findViewById(R.id.lblCurrency1);
		btnPurchase1 = findViewById(R.id.btnPurchase1);

		imgViewCoin1 = findViewById(R.id.imgViewCoin1);
		imgViewCoin1.setOnClickListener(imgViewCoin1ClickListener);

		// Constants must be loaded first, because loadData reads its preference names and keys
		// from MyApp.getConstants().
		MyApp.loadConstants();
		loadData();

		Log.d(TAG, "initializeBillingClient");
		initializeBillingClient();
	}

	@Override
	protected void onStop() {
		// Both onPause and onStop schedule a release after 50 ms, so a sound still playing is
		// stopped when the screen goes away.
		releaseMediaPlayer();
		super.onStop();
	}

	@Override
	public void onPause() {
		releaseMediaPlayer();
		super.onPause();
	}

	private final View.OnClickListener imgViewCoin1ClickListener =
			new View.OnClickListener() {
				public void onClick(View v) {
					purchaseProduct(PRODUCT1);
				}
			};

	private final View.OnClickListener imgViewCoin2ClickListener =
			new View.OnClickListener() {
				public void onClick(View v) {

				}
			};

	private final View.OnClickListener imgViewCoin3ClickListener =
			new View.OnClickListener() {
				public void onClick(View v) {

				}
			};

	/**
	 * Runs on the UI thread once product details have been processed; until then the button stays
	 * in its layout state.
	 */
	private void registerButtons() {
		btnPurchase1.setEnabled(true);
		btnPurchase1.setText(String.format(getString(R.string.iapproduct), 2500));

		btnPurchase1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					purchaseProduct(PRODUCT1);
				}
			});
	}

	@Override
	public void onDestroy() {
		if (billingClient != null) billingClient.endConnection();
		super.onDestroy();
	}

	public void onBtnCancelClicked(View v) {
		goToMain();
	}

	/**
	 * Every view update here goes through runOnUiThread, so it works whichever thread delivers the
	 * billing callback.
	 */
	public void processQueryInventoryResult(BillingResult billingRslt, List<ProductDetails> skuDetailsList) {
		// On a failed query the user sees an alert, and the button and the purchase query are
		// skipped.
		if (billingRslt.getResponseCode() != BillingClient.BillingResponseCode.OK)
		{
			// handle failure
			final String message = "Error: " + "Failed to query inventory: " + billingRslt.getDebugMessage();
			runOnUiThread(new Runnable() {
				public void run() {
					alert(message);
				}
			});
			return;
		}

		if (skuDetailsList == null)
			return;

		for(int i = 0; i < skuDetailsList.size(); i++) {
			ProductDetails prodDtl = skuDetailsList.get(i);

			String skuId = prodDtl.getProductId();
			String price = prodDtl.getOneTimePurchaseOfferDetails().getFormattedPrice();

			// Product 1.
			if (skuId.equals(PRODUCT1_ID)) {
				final String strPrice = price;
				PRODUCT1 = prodDtl;
				runOnUiThread(new Runnable() {
					public void run() {
						lblCurrency1.setText(strPrice); // Display localized price and currency.
					}
				});
			}
		}
		// Buttons are registered even when no returned product matched PRODUCT1_ID.
		runOnUiThread(new Runnable() {
			public void run() {
				registerButtons();
			}
		});

		// Owned in-app purchases are queried so that one bought earlier but not yet consumed is
		// consumed and credited now.
		QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
		builder.setProductType(BillingClient.ProductType.INAPP);
		QueryPurchasesParams queryPurchasesParams = builder.build();

		billingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
			public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchaseList) {
				if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
					for (Purchase purchase : purchaseList) {
						handlePurchase(purchase);
					}
				} else {
					billingRslt.getResponseCode();
				}
			}
		});

		// The "source" extra set to "Tools" opens the purchase dialog straight away, after
		// PRODUCT1 has been filled in.
		String source = getIntent().getStringExtra("source");
		if (source != null && source.equals("Tools")) {
			purchaseProduct(PRODUCT1);
		}
	}

	/**
	 * Wraps the details in a one-entry params list and launches the Play purchase dialog. The
	 * outcome arrives in onPurchasesUpdated, and any exception is only logged.
	 */
	public void purchaseProduct(ProductDetails productDetails) {
		try {
			Log.d(TAG, "purchaseProduct: " + productDetails.getProductId());

			BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
					BillingFlowParams.ProductDetailsParams.newBuilder();
			productDetailsParamsBuilder.setProductDetails(productDetails);

			BillingFlowParams.ProductDetailsParams productDetailsParams = productDetailsParamsBuilder.build();

			List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<BillingFlowParams.ProductDetailsParams>();
			productDetailsParamsList.add(productDetailsParams);

			BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
			builder.setProductDetailsParamsList(productDetailsParamsList);

			BillingFlowParams billingFlowParams = builder.build();
			billingClient.launchBillingFlow(this, billingFlowParams);
		} catch (Exception ex) { Log.e(TAG, "Exception in purchaseProduct", ex); }
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingRslt, List<Purchase> purchases) {
		try {
			Log.d(TAG, "onPurchasesUpdated(" + billingRslt.getResponseCode() + "," + purchases + ")");
			if (billingClient == null)
				return;

			if (billingRslt.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
				for (Purchase purchase : purchases) {
					handlePurchase(purchase);
				}
			}
		}
		catch (Exception ex) {  }
	}

	/**
	 * Purchases not yet in the PURCHASED state, such as pending ones, are skipped. The points are
	 * credited only inside the consume callback, after a successful consume.
	 */
	private void handlePurchase(final Purchase purchase) {
		// Purchase retrieved from BillingClient#queryPurchasesAsync or the PurchasesUpdatedListener.
		if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
			Log.d(TAG, "Purchase not completed yet, state: " + purchase.getPurchaseState());
			return;
		}
		ConsumeParams consumeParams = ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

		final ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String outToken) {
				Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + billingResult.getDebugMessage());

				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					Log.d(TAG, "Consumption successful. Provisioning.");
					processConsumeResult(purchase, outToken);
				}
			}
		};
		billingClient.consumeAsync(consumeParams, listener);
	}

	/**
	 * The parameter shadows the field; the player that just finished is the one reset and
	 * released.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		// Sound has played completely, release the media player.
		if (mp != null) {
			mp.reset();
			mp.release();
		}
	}

	/**
	 * Runs playSounds on a separate thread so creating the MediaPlayer does not block the caller.
	 */
	private class SoundPlayer implements Runnable {
		private final int playingResId;

		public SoundPlayer(int playingResId) {
			super();
			this.playingResId = playingResId;
		}
		public void run() {
			playSounds(playingResId);
		}
	}
	/**
	 * Runs Utils.backupData on a separate thread after the score is saved.
	 */
	private class BackupInitializer implements Runnable {
		public BackupInitializer() {
			super();
		}
		public void run() {
			Utils utl = new Utils();
			utl.backupData(IAPActivity.this);
		}
	}
	private final Runnable releaseMediaPlayerRunnable = new Runnable() {
		public void run() {
			try {
				synchronized (IAPActivity.this) {
					if (mp != null) {
						mp.release();
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "Exception in releaseMediaPlayerRunnable.run", ex);
			}
		}
	};

	/**
	 * Builds the target class name from the package name plus ".Main".
	 */
	private final Runnable goToMainRunnable = new Runnable() {
		public void run() {
			Intent myIntent = new Intent();
			myIntent.setClassName(getPackageName(), getPackageName() + ".Main");
			startActivity(myIntent);
		}
	};

	private void playSoundsAsync (int resId) {
		SoundPlayer pls = new SoundPlayer(resId);
		Thread thr = new Thread(pls);
		thr.start();
	}

	/**
	 * Sound plays unless CONF_SOUNDS is "OFF"; a missing key counts as "ON". Each call replaces mp
	 * with a new player.
	 */
	private synchronized void playSounds(int resId) {
		try {
			SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, MODE_PRIVATE);
			if (!settings.getString("CONF_SOUNDS", "ON").equals("OFF")) {

				mp = MediaPlayer.create(getBaseContext(), resId);
				mp.setOnCompletionListener(this); // so we can wait to be sure sound has played completely.
				mp.start();
			}
		}
		catch (Exception ex) {
			Log.e(TAG, "Exception playing sounds", ex);
		}
	}

	private void releaseMediaPlayer() {
		// new Handler() binds to the calling thread's looper, so this must run on a thread that
		// has one, such as the UI thread.
		new Handler().postDelayed(releaseMediaPlayerRunnable, 50);
	}

	private void goToMain() {
		new Handler().postDelayed(goToMainRunnable, 200);
	}

	/**
	 * Plays the IAP tutorial only the first time and sets the flag at once; it returns true only
	 * on that first call.
	 */
	private boolean playTutorial() {
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
		if (!settings.getBoolean(MyApp.getConstants().PREFS_TUTORIAL_IAP_PLAYED, false)) {
			playSoundsAsync(R.raw.howto_iap);

			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(MyApp.getConstants().PREFS_TUTORIAL_IAP_PLAYED, true);
			editor.apply();
			return true;
		}
		return false;
	}

	private void saveData() {
		// Milliseconds since the epoch, stored as a string under the last-IAP-time key.
		long time = new Date().getTime();
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(MyApp.getConstants().PREFS_SCORE, Integer.toString(currentScore));
		editor.putString(MyApp.getConstants().PREFS_XP, Integer.toString(currentXp));
		// "IAP_USER" is set to "1" on every save from this screen.
		editor.putString("IAP_USER", "1");

		editor.putString(MyApp.getConstants().PREFS_LAST_IAP_TIME, Long.toString(time));

		editor.apply();

		backupDataAsync();
	}

	private void backupDataAsync () {
		BackupInitializer bi = new BackupInitializer();
		Thread thr = new Thread(bi);
		thr.start();
	}

	/**
	 * Example: with no score key and XP "0", score and XP both start at 3; with score "100" and XP
	 * "150", they are 100 and 150.
	 */
	private void loadData() {
		SharedPreferences settings = getSharedPreferences(MyApp.getConstants().PREFS_NAME, Context.MODE_PRIVATE);
		String sc = settings.getString(MyApp.getConstants().PREFS_SCORE, "0");
		String xp = settings.getString(MyApp.getConstants().PREFS_XP, "0");

		currentScore = 3;
		if (settings.contains(MyApp.getConstants().PREFS_SCORE))
			currentScore = Integer.parseInt(sc);
		currentXp = currentScore;

		if (!xp.equals("0"))
			currentXp = Integer.parseInt(xp);

		Log.d(TAG, "Loaded data: score = " + currentScore);

		playTutorial();
	}

	/**
	 * Adds 2500 for each product id in the purchase that equals PRODUCT1_ID. Example: score 100
	 * and XP 150 become 2600 and 2650. saveData runs even when nothing matched.
	 */
	public void processConsumeResult(Purchase purchase, String token) {
		List<String> products = purchase.getProducts();
		for (int i = 0; i < products.size(); i++) {
			String productId = products.get(i);
			if (productId.equals(PRODUCT1_ID)) {
				currentScore = currentScore + 2500;
				currentXp = currentXp + 2500;
			}
		}
		saveData();

		Log.d(TAG, "End consumption flow.");
		// goToMain creates a Handler, so it is sent to the UI thread, which has a looper.
		runOnUiThread(new Runnable() {
			public void run() {
				goToMain();
			}
		});
	}

	/**
	 * Pending purchases are enabled for one-time products, and this activity is set as the
	 * purchases listener. startConnection is asynchronous, so the product details query is only
	 * sent from the setup callback.
	 */
	public void initializeBillingClient() {
		BillingClient.Builder builder = BillingClient.newBuilder(this);
		PendingPurchasesParams pendingParams = PendingPurchasesParams.newBuilder()
				.enableOneTimeProducts()
				.build();
		builder.enablePendingPurchases(pendingParams);
		builder.setListener(this);
		billingClient = builder.build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingRslt) {
				try {
					// Query details of the one-time product.
					QueryProductDetailsParams.Product.Builder productBuilder = QueryProductDetailsParams.Product.newBuilder();
					productBuilder.setProductId(PRODUCT1_ID);
					productBuilder.setProductType(BillingClient.ProductType.INAPP);
					QueryProductDetailsParams.Product product = productBuilder.build();

					List<QueryProductDetailsParams.Product> productList = new ArrayList<QueryProductDetailsParams.Product>();
					productList.add(product);
					QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();
					builder.setProductList(productList);
					QueryProductDetailsParams queryParams = builder.build();

					billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
						public void onProductDetailsResponse(BillingResult result, List<ProductDetails> skuDetailsList) {
							// Process the result.
							processQueryInventoryResult(result, skuDetailsList);
						}
					});
				} catch (Exception ex) {}
			}

			@Override
			public void onBillingServiceDisconnected() {
			}
		});
	}
}
