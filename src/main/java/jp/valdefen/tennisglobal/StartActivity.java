/*
 * Hosts the Unity player inside a native activity, passing it lifecycle, focus, configuration,
 * key, touch and generic-motion events, and keeps the screen on through a wake lock that is not
 * reference-counted. It also runs an in-app purchase flow. An inventory query picks one of three
 * paths: resume a pending server deposit, consume an owned purchase, or show a terms dialog that
 * leads to prepare-deposit, purchase, consume and post-deposit. Consume and post-deposit each get
 * up to three attempts. mBillingRunning blocks a second flow until finishBillingRunning clears it
 * and notifies Unity. The activity also copies whitelisted launch-URI query values into shared
 * preferences, and wraps GameHelper for Play Games sign-in and achievements, reporting results to
 * Unity's NativeReceiver object as JSON strings.
 */
package jp.valdefen.tennisglobal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.NativeActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.GameHelper;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;

import jp.valdefen.gcm.RegistrarHelper;
import jp.valdefen.iab.IabBroadcastReceiver;
import jp.valdefen.iab.IabHelper;
import jp.valdefen.iab.IabResult;
import jp.valdefen.iab.Inventory;
import jp.valdefen.iab.Purchase;
import jp.valdefen.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in outcomes arrive through the GameHelperListener callbacks onSignInFailed and
 * onSignInSucceeded, which persist a flag that onCreate reads to decide whether the next launch
 * connects automatically.
 */
public class StartActivity extends NativeActivity implements GameHelper.GameHelperListener
{
	private static final String TAG = "tennisStartActivity";

	/**
	 * Built in onCreate and read by AcquireWakeLock, so wake-lock handling depends on onCreate
	 * having run first.
	 */
	private Config config = null;
	public UnityPlayer mUnityPlayer;

	/**
	 * Holds the most recently created instance; assigned as the first step of onCreate, before
	 * super.onCreate.
	 */
	private static Activity act = null;

	private enum EOptionsMenu
	{
		QUIT
	}

	/**
	 * setSchemeParameterToPlayerPrefs requires the launch URI scheme to equal this value exactly,
	 * but only requires the host to end with HOST, so any host carrying that suffix also passes.
	 */
	private static final String SCHEME = "gameapp";
	private static final String HOST = "app.example";
	/**
	 * Names of the two query parameters whose values become the preference key and its value.
	 */
	private static final String SCHEME_PLAYER_PREFS_KEY_FOR_KEY = "k";		// 保存するKey
	private static final String SCHEME_PLAYER_PREFS_KEY_FOR_VALUE = "v";	// スキームの値

	// ここにはパラメータとしてSchemeから渡すことを許可するKeyを格納する
	// ※今後Schemeからパラメータを渡させたくない値はこのリストから外すこと！
	private static final List<String> SCHEME_ALLOWED_PREFS_KEY_LIST = Collections
			.unmodifiableList( new ArrayList<String>() {
				{
					// The single entry is the only key a launch URI may write; a key missing from
					// this list is silently ignored.
					add("lt");
				}
			} );

	//ロングプレス用
	private static final long LONG_PRESS_TIME = 200;
	/**
	 * Zero means no MENU press is being timed. onKeyDown stamps it on the first press and onKeyUp
	 * resets it; it is static, so it is shared by every instance.
	 */
	private static long timer = 0;

	private static final int MENU_ID_APP_END = 1;

	//OPTIONS MENU LIST...
	private static final EnumMap<EOptionsMenu, Integer> OPTIONS_MENU_ID;
	/**
	 * OPTIONS_MENU_ID gives each enum constant a sequential item id starting at 0, and that id
	 * also indexes the OptionsMenuLabels string array. OPTIONS_MENU_VALUE is the reverse lookup
	 * used by onOptionsItemSelected.
	 */
	private static final EnumMap<EOptionsMenu, Integer> OPTIONS_MENU_ICON;
	private static final HashMap<Integer, EOptionsMenu>  OPTIONS_MENU_VALUE;
	static
	{
		// Incremented once per constant, so QUIT receives id 0 and would read label index 0.
		int aCurrentID = 0;

		OPTIONS_MENU_ID = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
		OPTIONS_MENU_ICON = new EnumMap<EOptionsMenu, Integer>(EOptionsMenu.class);
		//  Quit...
		OPTIONS_MENU_ID.put(EOptionsMenu.QUIT, aCurrentID++);
		OPTIONS_MENU_ICON.put(EOptionsMenu.QUIT, android.R.drawable.ic_menu_close_clear_cancel);

		OPTIONS_MENU_VALUE = new HashMap<Integer, EOptionsMenu>();
		for(EOptionsMenu aOptionsMenu : EOptionsMenu.values())
		{
			OPTIONS_MENU_VALUE.put(OPTIONS_MENU_ID.get(aOptionsMenu), aOptionsMenu);
		}
	}

	/**
	 * Set only after the Unity view has been added successfully. Because it is static, it stays
	 * set across activity instances in the same process.
	 */
	private static boolean isAlreadyInitialized = false;

	public boolean isBootBrowserForAffiliate;
	private ImageView mSplashView;
	private LinearLayout mSplashLayout;

	private TextView purchaseStatusText;

	private KeyguardManager keyGuardMng;

	private PowerManager.WakeLock mWakeLock;

	/**
	 * When onActivityResult sees this code together with RESULT_CANCELED, it commits the process
	 * kill and skips billing and Play Games result handling.
	 */
	public static final int AFFILIATE_BROWSER_REQUEST_CODE = 556677;
	public static final int REQUEST_SHOW_ITEM_LIST = 10;


	/* Billing */
	private IabHelper mBillingHelper = null;
	private ValdefenDepositHelper mColoDepositHelper = null;
	private Handler handler = new Handler();
	/**
	 * Retry counters are reset at the start of each flow and after each success. Each failure
	 * increments its counter before comparing it against IABV3_API_RETRY_LIMIT, so with a limit of
	 * 3 there are three attempts in all: the counter reaches 1, then 2 (both retried), then 3
	 * (stops).
	 */
	private int consumptionRetry = 0;
	private int depositRetry = 0;
	/**
	 * True from inappbillingStart or restoreInventory until finishBillingRunning. While it is
	 * true, both entry points refuse to start another flow.
	 */
	private boolean mBillingRunning = false;
	private static int IABV3_API_RETRY_LIMIT = 3;
	/**
	 * mPurchaseList holds owned purchases that passed the filters. mUndepositedPurchaseList holds
	 * purchases that the deposit helper still reports as pending. The two dialogs' positive
	 * buttons process every element of their list and then clear it.
	 */
	ArrayList<Purchase> mPurchaseList = new ArrayList<Purchase>();
	ArrayList<Purchase> mUndepositedPurchaseList = new ArrayList<Purchase>();
	ProgressDialog mProgressDialog = null;

	private int menuID;

	/* Promo Code */
	IabBroadcastReceiver mBroadcastReceiver;


	//
	// Billing Listeners
	//

	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Chooses the next step by priority: pending deposits first, then owned but unconsumed
		// purchases, and only when both are empty a new purchase. Every branch either shows a
		// dialog that continues the flow or ends it with finishBillingRunning.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				Util.eLog(TAG,"[IABV3] onQueryInventoryFinished problem : " + result);
				finishBillingRunning();
			}
			else {
				boolean hasPurchase = false;
				// 購入情報をクリア
				mPurchaseList.clear();

				// Skipped: any SKU that contains the promo_tag resource string anywhere (indexOf
				// is a substring match), and any purchase whose developer payload is null or
				// empty.
				List<Purchase> inventoryList = inventory.getAllPurchases();
				if( inventoryList != null && inventoryList.size() > 0) {
					String promo_tag = getResources().getString(R.string.promo_tag);
					// プロモーションコードのアイテムを除外する
					for(Purchase p : inventoryList) {

						if(p.getSku().indexOf(promo_tag) != -1) {
							Log.e(TAG, "Skip Promotion Item");
							continue;
						}
						if (!verifyDeveloperPayload(p)) continue;
						hasPurchase = true;
						mPurchaseList.add(p);
					}
				}

				mUndepositedPurchaseList.clear();
				// Pending deposits get the payload check but not the promo-tag check.
				ArrayList<Purchase> undepositedPurchases = mColoDepositHelper.getUndepositedPurchase();
				if(undepositedPurchases != null && undepositedPurchases.size() > 0){
					for(Purchase p : undepositedPurchases) {
						if( !verifyDeveloperPayload(p) ) continue;
						mUndepositedPurchaseList.add(p);
					}
				}

				// 仮付与　>　消費 > 購入
				String productName = null;
				// Only the first pending item's name appears in the dialog, but its positive
				// button posts a deposit for every item in the list.
				if( mUndepositedPurchaseList.size() > 0 ) {
					productName = AppConsts.getProductNameById( mUndepositedPurchaseList.get(0).getSku(), StartActivity.this);
					showDepositDialog(productName);
				}else if( hasPurchase ) {
					productName = inventory.getSkuDetails(mPurchaseList.get(0).getSku()).getTitle();
					showConsumeDialog(productName);
				}else {
					// The product name comes from InAppBillingHelper's static field, not from the
					// inventory.
					String message = String.format(getString(R.string.dialog_message_terms_conditions), InAppBillingHelper.productName);
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(StartActivity.this);
					alertBuilder.setTitle(R.string.dialog_title_terms_conditions);
					alertBuilder.setMessage(message);
					alertBuilder.setNegativeButton(R.string.dialog_button_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finishBillingRunning();
								}
							});

					alertBuilder.setNeutralButton(R.string.dialog_button_terms_conditions_check_contract,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Uri uri = Uri.parse(getString(R.string.url_terms));
									Intent i = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(i);
									finishBillingRunning();
								}
							});

					alertBuilder.setPositiveButton(R.string.dialog_button_terms_conditions_continue,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,	int which) {
									// Continue does not end the flow. Prepare-deposit runs on a
									// posted runnable, and its listener either launches the
									// purchase flow or shows an error and calls
									// finishBillingRunning.
									new Handler().post(new Runnable() {
										public void run() {
											mColoDepositHelper.prepareDepositAsync(InAppBillingHelper.getProductId(), mDepositPrepareListener);
										}
									});
								} // onClick
							});

					// Dismissing the dialog without pressing a button ends the flow, the same as
					// Cancel.
					alertBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									finishBillingRunning();
								}
							});


					AlertDialog alertDialog = alertBuilder.create();
					alertDialog.show();
				}
			}
		}
	};

	// Listener that's called when we finish consuming item that we own
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(final Purchase purchase, IabResult result) {
			// On success the purchase is first handed to addUndepositedPurchase and only then
			// posted. The inventory listeners read getUndepositedPurchase, which is how an
			// unfinished deposit is offered again on the next check.
			if (result.isSuccess()) {
				// successfully consumed, so post the deposit
				consumptionRetry = 0;
				new Handler().post(new Runnable() {
					public void run() {
						mColoDepositHelper.addUndepositedPurchase(purchase);
						mColoDepositHelper.postDepositAsync(purchase, mDepositPostListener) ;
					}
				});
			}// if: result.isSuccess()
			else {
				Util.eLog(TAG,"[IABV3] Consumption failed. consume item " + result);
				// ITEM_NOT_OWNED is never retried. The user is shown a delayed-purchase message
				// and the flow ends.
				if ( result.getResponse() == IabHelper.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED ){
					showSimpleDialog(R.string.network_error,
							R.string.network_purchase_delay,
							R.string.ok);
					finishBillingRunning();
				}else {
					consumptionRetry ++;
					// A null purchase cannot be consumed again, so it goes straight to the error
					// dialog whatever the count.
					if( consumptionRetry < IABV3_API_RETRY_LIMIT && purchase != null ) {
						Util.eLog(TAG, "[IABV3] Consumption finished. retry " + purchase + "  retry=" + consumptionRetry);
						new Handler().post(new Runnable() {
							public void run() {
								mBillingHelper.consumeAsync(purchase, mConsumeFinishedListener);
							}
						});
					}else{
						showSimpleDialog(R.string.network_error,
								R.string.network_error_occurred,
								R.string.ok);
						finishBillingRunning();
					}
				}
			}
		}
	};

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A failed purchase and a purchase with an empty payload both end the flow with the same
		// error dialog. Only a verified purchase continues to consumption.
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			if (result.isFailure()) {
				showSimpleDialog(R.string.network_error,
						R.string.network_purchase_error,
						R.string.dialog_button_ok);
				finishBillingRunning();
				return;
			}

			if ( !verifyDeveloperPayload(purchase)) {
				showSimpleDialog(R.string.network_error,
						R.string.network_purchase_error,
						R.string.dialog_button_ok);
				finishBillingRunning();
				return;
			}

			new Handler().post(new Runnable() {
				public void run() {
					mBillingHelper.consumeAsync(purchase, mConsumeFinishedListener);
				}
			});
		}
	};

	/**
	 * Prepare Deposit 完了時の処理
	 */
	ValdefenDepositHelper.PrepareDepositFinishedListener mDepositPrepareListener = new ValdefenDepositHelper.PrepareDepositFinishedListener() {
		public void onPrepareDepositFinished(ValdefenDepositHelper.PrepareResult result ) {
			if (result.getSuccess() ) {
				// 10001 is the request code of the purchase activity, whose result reaches
				// mBillingHelper through onActivityResult. The payload from the prepare step
				// becomes the developer payload that verifyDeveloperPayload later checks.
				mBillingHelper.launchPurchaseFlow(StartActivity.this, result.getItemId(), "inapp",
						10001, mPurchaseFinishedListener, result.getPayload() );
			}
			else {
				Util.eLog(TAG, "[IABV3] Prepare deposit failed. Show Error." );
				showSimpleDialog(result.getErrorTitle(),
						result.getErrorMessage(),
						R.string.ok);
				finishBillingRunning();
				return;
			}
		}// public void onPrepareDepositFinished()
	};

	/**
	 * Post Deposit 完了時の処理
	 */
	ValdefenDepositHelper.PostDepositFinishedListener mDepositPostListener = new ValdefenDepositHelper.PostDepositFinishedListener() {
		public void onPostDepositFinished(final ValdefenDepositHelper.PostDepositResult result) { 					// プロダクト購入処理
			Util.dLog(TAG, "Resultcode:" + result.getStatusCode());
			// Unity receives OnCompletePurchase twice on success: once here with the product id,
			// then again from finishBillingRunning with an empty string.
			if (result.getSuccess() && result.isValidStatusCode()) {// 正常
				depositRetry = 0;

				String productName = AppConsts.getProductNameById(result.getPurchasedSku(), StartActivity.this);
				String notifyString;
				// Falls back to a generic notification string when the purchased SKU maps to no
				// product name.
				if (productName != null) {
					notifyString = String.format(getString(R.string.notification_purchase_item), productName);
				}
				else {
					notifyString = getString(R.string.notification_purchase_item_default);
				}

				//Unity側へ購入完了を通知する
				UnityPlayer.UnitySendMessage("NativeReceiver","OnCompletePurchase", InAppBillingHelper.getProductId());


				new AlertDialog.Builder(StartActivity.this)
						.setTitle(R.string.notification_purchase_title)
						.setMessage(notifyString)
						.setPositiveButton(R.string.ok, null)
						.create()
						.show();
				finishBillingRunning();
			}
			// already_cancelled
			else if (result.getSuccess() && result.isAlreadyCancelled() ) {
				// キャンセル済みトーストだす。
				String notifyString = getString(R.string.notification_purchase_already_cancelled);
				Toast.makeText(StartActivity.this, notifyString, Toast.LENGTH_LONG).show();
				finishBillingRunning();
			}
			else {
				// リトライしてみる
				depositRetry ++;
				Util.eLog(TAG, "[IABV3] Post deposit failed. retrying... : " + depositRetry);
				// Retries reuse the purchase carried by the result. If that purchase is null, the
				// error dialog shows even on the first failure.
				if( depositRetry  < IABV3_API_RETRY_LIMIT && result.getPurchase() != null  ) {
					new Handler().post(new Runnable() {
						public void run() {
							mColoDepositHelper.postDepositAsync(result.getPurchase(), mDepositPostListener);
						}
					});
				}else{
					showSimpleDialog(R.string.network_error,
							R.string.network_error_occurred,
							R.string.dialog_button_ok);
					finishBillingRunning();
				}
			}
		}// public void onPostDepositFinished()
	};


	/** Achievementキー */
	private final String ALREADY_SIGNIN_KEY = "have_ever_signin";

	/** game helper */
	private GameHelper gameHelper;

	/** サインイン後、達成率を表示するか */
	private boolean isShowAchieveOnSignIn = false;

	// activity request codes
	private static final int SHOW_ACHIEVEMENTLIST_CODE = 1000;

	/**
	 * Called when the activity is first created.
	 */
	@Override @SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
		StartActivity.act = this;

		// Must come before super.onCreate and setContentView, because window features cannot be
		// requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		// Undoes the surface callback that NativeActivity installs in super.onCreate, leaving the
		// window surface to Unity's view.
		getWindow().takeSurface(null);
		getWindow().setFormat(PixelFormat.RGB_565);

		setContentView(R.layout.main);
		mSplashLayout = findViewById(R.id.splashLayout);
		mSplashView = findViewById(R.id.splashView);

		// コンフィグ初期化
		this.config = new Config(getApplicationContext());

		PowerManager aPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Not reference-counted: onStart and onResume both acquire it, and one release (onPause,
		// onStop or the screen-lock mode) frees it.
		mWakeLock = aPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this.getClass().getName());
		mWakeLock.setReferenceCounted(false);

		AppHelper.init(this);
		AppHelper.setConfig(this.config);
		// Set before the helpers below are initialised.
		AppConsts.appContext = getApplicationContext();

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			AppConsts.versionName = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			// If the lookup fails, versionName keeps whatever value it already had.
			e.printStackTrace();
		}

		KumaApiHelper.init(this);
		KumaInstallChecker.Init(this);
		NetworkHelper.init(this);
		// Also called from onResume, which is where an intent stored by onNewIntent is picked up.
		setSchemeParameterToPlayerPrefs();

		FrameLayout aUnityLayout = findViewById(R.id.UnityLayout);

		// Unity画面の背景色をここで決める
		aUnityLayout.setBackgroundColor( Color.rgb( 1, 1, 1 ) );

		mUnityPlayer = new UnityPlayer(this);
		// A missing hide_status_bar setting defaults to true, so the window goes fullscreen unless
		// Unity's settings turn it off.
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
		{
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		try
		{
			aUnityLayout.addView(mUnityPlayer.getView(),
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.FILL_PARENT,
							ViewGroup.LayoutParams.FILL_PARENT));
			// Stays false if adding the view throws; the exception is only logged.
			StartActivity.isAlreadyInitialized = true;
		}
		catch (Exception e) {
			Util.dLog(TAG, "onCreate");
			e.printStackTrace();
		}

		// Billing
		this.initPromoCodeReceiver();
		this.initBilling();

		this.purchaseStatusText = this.findViewById(R.id.text_purchase_status);
		// The purchase status text is hidden from the start and nothing in this activity shows it
		// again.
		this.purchaseStatusText.setVisibility(View.GONE);

		AnalyticsHelper.init(this);
		HttpHelper.init(this, this.config);

		// When the user unlocks the screen and onPause had marked the BGM as paused (soundResume
		// == 1), Unity is asked to restore it and the mark is cleared. The receiver is registered
		// in resumeUnitySound and unregistered in onPause.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
					if (AppHelper.soundResume == 1) {
						UnityPlayer.UnitySendMessage("SoundManager", "RestoreBgmFromNative", "");
						AppHelper.soundResume = 0;
					}
				}
			}
		};

		keyGuardMng = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		RegistrarHelper.init(this);
		CheatAppsChecker.init(this);

		// 5: games + app state
		gameHelper = new GameHelper(this, 5);
		gameHelper.enableDebugLog(true);

		// サインイン済の印があれば自動サインイン
		if (!loadPlayerPrefs(ALREADY_SIGNIN_KEY).equals("true")) {
			gameHelper.setConnectOnStart(false);
		}

		// setup comes after setConnectOnStart, so the option is in place before onStart calls
		// gameHelper.onStart.
		gameHelper.setup(this);
	}

	// Register a receiver for purchase updates (promo codes)
	private void initPromoCodeReceiver() {

		Log.d("PromoCode", "Called initPromoCodeReceiver");
		// Sends the purchases-updated action only to this package, then registers a receiver for
		// the same action whose listener only logs. onDestroy unregisters it.
		Intent ir = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
		ir.setPackage(getPackageName());
		sendBroadcast(ir);

		mBroadcastReceiver = new IabBroadcastReceiver(new IabBroadcastReceiver.IabBroadcastListener(){
			@Override
			public void receivedBroadcast() {
				Log.d("PromoCode","Receive API Code !!!!!!!!!!");
			}
		});
		IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
		registerReceiver(mBroadcastReceiver, broadcastFilter);

	}

	// onWindowFocusChanged
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		setIntent(intent);
	}


	public void RemoveSplashView()
	{
		// Removes the splash image and then every remaining child of the splash layout. The views
		// are detached rather than hidden, so they cannot simply be shown again.
		Util.dLog(TAG, "RemoveSplash");
		/** スプラッシュビューを非表示にする */
		mSplashView.setVisibility(View.INVISIBLE);
		/** LinearLayoutからImageViewを削除する */
		mSplashLayout.removeView(mSplashView);
		/** 一応、LinearLayoutの中身を全て削除しておく */
		mSplashLayout.removeAllViews();
	}

	private BroadcastReceiver receiver;

	private void resumeUnitySound() {
		// If the keyguard is not up when the activity resumes, the paused-BGM mark is cleared
		// here, so the unlock receiver will not restore BGM. If the screen is still locked, the
		// mark stays set until ACTION_USER_PRESENT arrives.
		if (keyGuardMng.inKeyguardRestrictedInputMode() == false) {
			if (AppHelper.soundResume == 1) {
				AppHelper.soundResume = 0;
			}
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_USER_PRESENT);
		// Registered on every onResume and balanced by the unregisterReceiver in onPause.
		registerReceiver(receiver, filter);
	}

	// onDestroy
	@Override protected void onDestroy ()
	{
		// Unregisters the promo-code receiver that onCreate registered, releases the wake lock,
		// and disposes billing before the superclass tears down.
		unregisterReceiver(mBroadcastReceiver);

		ReleaseWakeLock();

		disposeBilling();

		super.onDestroy();
	}

	// onResume
	@Override protected void onResume()
	{
		super.onResume();

		AppEventsLogger.activateApp(this);
		// Processes the current intent, which may be a new one stored by onNewIntent, so a deep
		// link that reaches a running activity still takes effect.
		setSchemeParameterToPlayerPrefs();
		HttpHelper.runDailyPresentChecker();

		try {
			// Unity is resumed in both onStart and onResume; a failure is logged and does not stop
			// the rest of onResume.
			mUnityPlayer.resume();
		}
		catch (Exception e) {
			Util.dLog(TAG, "onCreate");
			e.printStackTrace();
		}

		resumeUnitySound();

		AcquireWakeLock();
	}

	private void setSchemeParameterToPlayerPrefs() {
		// 起動インテントへの対応
		if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
			final Uri uri = getIntent().getData();
			if (uri != null) {
				Util.dLog(TAG, "url=" + uri.toString());

				// スキームを取得
				String scheme = uri.getScheme();

				// ホストを取得
				String host = uri.getHost();

				// スキームチェック
				if (scheme.equals(SCHEME)) {
					// ホストチェック
					if (host.endsWith(HOST)) {
						// PlayerPrefsのKey
						String pKey = uri.getQueryParameter(SCHEME_PLAYER_PREFS_KEY_FOR_KEY);
						// PlayerPrefsのValue
						String pValue = uri.getQueryParameter(SCHEME_PLAYER_PREFS_KEY_FOR_VALUE);

						if (pKey != null && !pKey.isEmpty() &&
								pValue != null && !pValue.isEmpty()) {
							// セーブ処理
							// セーブ可能なKeyを事前にリストへ登録し忘れた場合、ここでSAVEされない・・・
							if (SCHEME_ALLOWED_PREFS_KEY_LIST.contains(pKey)) {
								savePlayerPrefs(pKey, pValue);
							}
						}
					}
				}
			}
		}
	}

	protected jp.valdefen.config.Config getConfig() {
		// Returns the application-wide config object, which has a different type from the config
		// field this activity builds in onCreate.
		return ((ValdefenApplication)this.getApplication()).getConfig();
	}

	// PlayerPrefsへ保存
	private void savePlayerPrefs(String pKey, String pValue) {
		Util.dLog(TAG, "savePlayerPrefs Key:" + pKey + " Value:" + pValue);

		// Writes to the shared-preferences file named after the package in private mode, the same
		// file loadPlayerPrefs reads. apply() commits the change asynchronously.
		Context context = getApplicationContext();
		SharedPreferences prefs =
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(pKey, pValue);
		editor.apply();
	}

	// PlayerPrefsロード
	private String loadPlayerPrefs(String key) {
		Context context = getApplicationContext();
		SharedPreferences prefs =
				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		if (prefs == null) {
			return "";
		} else {
			// A missing key reads as "false"; the empty string comes back only when no preferences
			// object is returned.
			return prefs.getString(key, "false");
		}
	}

	// onPause
	@Override protected void onPause()
	{
		unregisterReceiver(receiver);

		// Marks the BGM as paused so that a later screen unlock can restore it through the
		// USER_PRESENT receiver.
		AppHelper.soundResume = 1;

		UnityPlayer.UnitySendMessage("SoundManager", "PauseBgmFromNative", "false");

		ReleaseWakeLock();

		super.onPause();
		// Unity is paused after super.onPause returns, the reverse of onResume, where super runs
		// first and Unity resumes afterwards.
		mUnityPlayer.pause();

		AppEventsLogger.deactivateApp(this);
		AnalyticsHelper.dispatch();
	}

	@Override
	protected void onStart() {
		super.onStart();
		try {
			mUnityPlayer.resume();
		}
		catch (Exception e) {
			Util.dLog(TAG, "onStart");
			e.printStackTrace();
		}

		AcquireWakeLock();

		// GameHelper connects here only if connect-on-start was left enabled in onCreate.
		gameHelper.onStart(this);
	}


	@Override
	protected void onStop() {
		ReleaseWakeLock();
		gameHelper.onStop();

		super.onStop();

	}

	// onResume after change configuration
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Input

	// dispatchKeyEvent
	@Override public boolean dispatchKeyEvent(KeyEvent event)
	{
		 // ACTION_MULTIPLE events go straight to Unity and skip normal dispatch; every other key
		 // event takes the usual path into onKeyDown and onKeyUp.
		 if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);

		return super.dispatchKeyEvent(event);
	}
	// onKeyDown
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// BACK goes to Unity, and MENU never reaches super.onKeyDown. The first MENU down stamps
		// the time. A repeat that arrives more than LONG_PRESS_TIME after the stamp consumes the
		// event; a quicker repeat moves the stamp forward. For example, a stamp at 1000, a repeat
		// at 1050 (which moves the stamp to 1050), then a repeat at 1300 gives 250 > 200, so the
		// press is consumed.
		boolean aResult = false;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(mUnityPlayer.onKeyDown(keyCode, event))
			{
				aResult = true;
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			if (timer == 0) {
				timer = System.currentTimeMillis();
			}

			else {
				if(System.currentTimeMillis() - timer > LONG_PRESS_TIME){
					aResult = true;
				}
				else {
					timer = System.currentTimeMillis();
				}

			}

		}
		else
		{
			aResult = super.onKeyDown(keyCode, event);
		}
		return aResult;
	}

	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			timer = 0;
		}
		// Only BACK releases are routed to Unity; MENU releases reset the long-press stamp and
		// then still reach super.
		return keyCode == KeyEvent.KEYCODE_BACK ? mUnityPlayer.onKeyUp(keyCode, event) : super.onKeyUp(keyCode, event);
	}

	@Override public boolean onTouchEvent(MotionEvent motionEvent)
	{
		return mUnityPlayer.injectEvent(motionEvent);
	}


	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override public boolean onGenericMotionEvent(final MotionEvent motionEvent)
	{
		return mUnityPlayer.injectEvent(motionEvent);
	}

	// OPTIONS MENU

	// onCreateOptionsMenu
	@Override public boolean onCreateOptionsMenu(Menu iMenu)
	{
		// Adds one item per enum constant, with the mapped id used both as the item id and as the
		// label index. menuID is left holding the last id added, which onPrepareOptionsMenu looks
		// up.
		int aID = 0;

		//STRING合わせ
		String[] aOptionsMenuLabels = getResources().getStringArray(R.array.OptionsMenuLabels);

		//MENU作る
		for(EOptionsMenu aOptionsMenu : EOptionsMenu.values())
		{
			aID = OPTIONS_MENU_ID.get(aOptionsMenu);
			menuID = aID;
			final MenuItem aMenuItem = iMenu.add(Menu.NONE, aID, Menu.NONE, aOptionsMenuLabels[aID]);
			aMenuItem.setIcon(OPTIONS_MENU_ICON.get(aOptionsMenu));
		}

		return super.onCreateOptionsMenu(iMenu);
	}

	@Override public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem item = menu.findItem(menuID);
		// The same item is retitled on every menu preparation, depending on shop mode.
		if( AppHelper.getShopMode() ){
			item.setTitle(getString(R.string.menu_purchased_history));
		}else{
			item.setTitle(getString(R.string.menu_quit_app));
		}

		return true;
	}

	// onOptionsItemSelected
	@Override public boolean onOptionsItemSelected(MenuItem iItem)
	{
		final int aID = iItem.getItemId();

		boolean aResult = true;

		if(OPTIONS_MENU_VALUE.containsKey(aID))
		{
			switch(OPTIONS_MENU_VALUE.get(aID))
			{
				case QUIT :
				{
					// In shop mode QUIT does nothing but still reports the selection as handled.
					if( !AppHelper.getShopMode() ){
						AppHelper.PrepareKillProcess();
					}
				}
				break;
			}
		}
		else
		{
			aResult = super.onOptionsItemSelected(iItem);
		}

		return aResult;
	}


	/**
	 *
	 * 画面をロックさせない
	 *
	 */
	public void AcquireWakeLock() {
		/* スクリーンロックモード設定を確認 */

		if ( !config.getScreenLockMode()) {
			// Does nothing while screen-lock mode is on. Because the lock is not
			// reference-counted, repeated acquires from onStart and onResume are undone by a
			// single release.
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}

	}


	/**
	 *
	 * 資源を返す
	 *
	 */
	public boolean ReleaseWakeLock() {
		boolean aResult = false;

		// Returns true only when a held lock was actually released, so repeated calls from
		// onPause, onStop and onDestroy are harmless.
		if ( mWakeLock != null && mWakeLock.isHeld() ) {
			mWakeLock.release();
			aResult = true;
		}

		return aResult;
	}


	/**
	 * 呼び出し元から指定された Booleanの値に応じて（ハンドラ経由で） ProgressBarを表示/非表示
	 * @param flag
	 */
	public void setProgressBar(final boolean flag) {

		// The posted runnable reads the flag later, on the handler's thread. Views that are not
		// found are skipped.

		handler.post(new Runnable() {
			public void run() {
				// Both views are looked up on each run.
				TextView text = findViewById(R.id.textView1);
				ProgressBar progress = findViewById(R.id.progressBar1);


				if (text!= null) {
					if (flag) {
						text.setVisibility(View.VISIBLE);
					} else {
						text.setVisibility(View.GONE);
					}
				}

				if (progress != null) {
					if (flag) {
						progress.setVisibility(View.VISIBLE);
					} else {
						progress.setVisibility(View.GONE);
					}
				}

			}
		});

	}

	
	/* Billing */
	private void initBilling() {
		Util.dLog(TAG, "[IABV3] initBilling start");

		Util.dLog(TAG, NetworkHelper.getHost());

		// しっかりとした課金処理用情報の設定
		mColoDepositHelper = new ValdefenDepositHelper(StartActivity.this);
		// The helper takes the app's license key. If setup fails the result is only logged; the
		// flow methods do not check it.
		mBillingHelper = new IabHelper(StartActivity.this, AppConsts.getAppLicenseKey());
		mBillingHelper.enableDebugLogging(true);

		// Gives InAppBillingHelper the same IabHelper instance that the activity uses.
		InAppBillingHelper.init(mBillingHelper, this);

		consumptionRetry = 0;
		depositRetry = 0;
		mBillingRunning = false;

		mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					Util.eLog(TAG, "[IABV3] initBilling problem : " + result);
				}
			}// public void onIabSetupFinished(IabResult result)
		});
	}

	private void disposeBilling() {
		if(mBillingHelper != null) {
			// Disposes the helper before dropping the reference. After this, mBillingHelper and
			// mColoDepositHelper are null.
			mBillingHelper.dispose();
			mBillingHelper = null;
		}
		if(mColoDepositHelper != null ) {
			mColoDepositHelper = null;
		}
	}

	/**
	 * ユーザの購入リクエスト開始
	 */
	public void inappbillingStart() {
		// Ignored while a flow is already running; otherwise resets both retry counters before
		// querying the inventory.
		if (!mBillingRunning){
			mBillingRunning = true;
			consumptionRetry = 0;
			depositRetry = 0;
			checkInventory();
		}
	}

	/**
	 * 購入失敗してないかチェック走る。
	 * @param showErrorDialog trueなら、各種エラーダイアログを表示する。
	 */
	public void restoreInventory( final boolean showErrorDialog ){
		if (mBillingRunning) {
			//Billing Process is already running
			Util.eLog(TAG, "[IABV3] Billing Process is already running");
		} else{
			mBillingRunning = true;
			consumptionRetry = 0;
			depositRetry = 0;
			// Same selection logic as mGotInventoryListener, except that promo SKUs are not
			// skipped and an empty result ends the flow instead of offering a new purchase. Error
			// and empty-result dialogs appear only when showErrorDialog is true.
			final IabHelper.QueryInventoryFinishedListener gotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
				public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
					Util.dLog(TAG, "[IABV3] onQueryInventoryFinished");
					if (result.isFailure()) {
						//エラーが発生した
						if(showErrorDialog) {
							showSimpleDialog(R.string.payment_check_inventory_error_title,
									R.string.payment_check_inventory_error_message,
									R.string.dialog_button_ok);
						}
						finishBillingRunning();
					}
					else {

						boolean hasPurchase = false;
						// 購入情報をクリア
						mPurchaseList.clear();
						List<Purchase> inventoryList = inventory.getAllPurchases();

						if(inventoryList != null && inventoryList.size() > 0) {
							// 購入情報を設定
							for(Purchase p : inventoryList ) {
								if( !verifyDeveloperPayload(p) ) continue;
								hasPurchase = true;
								mPurchaseList.add( p );
							}
						}

						// 本付与失敗のリスト
						mUndepositedPurchaseList.clear();
						ArrayList<Purchase> undepositedPurchases = mColoDepositHelper.getUndepositedPurchase();
						if(undepositedPurchases != null && undepositedPurchases.size() > 0){
							for(Purchase p : undepositedPurchases) {
								if( !verifyDeveloperPayload(p) ) continue;
								mUndepositedPurchaseList.add(p);
							}
						}

						Util.dLog(TAG, "[IABV3] onQueryInventoryFinished inventory check : has=" + hasPurchase + " size=" + mPurchaseList.size());

						// 仮付与　>　消費 > 購入
						String productName = null;
						if( mUndepositedPurchaseList.size() > 0 ) {
							productName = AppConsts.getProductNameById( mUndepositedPurchaseList.get(0).getSku(), StartActivity.this);
							showDepositDialog(productName);
						}
						else if( hasPurchase ) {
							productName = inventory.getSkuDetails(mPurchaseList.get(0).getSku()).getTitle();
							showConsumeDialog(productName);
						}
						else {
							//購入アイテムがセットされていません。
							if(showErrorDialog) {
								showSimpleDialog(R.string.payment_no_purchased_item_title,
										R.string.payment_no_purchased_item_message,
										R.string.dialog_button_ok);
							}
							finishBillingRunning();
						}

						Util.dLog(TAG, "[IABV3] enabling dialog to select action.");
					}
				}
			};
			// With dialogs enabled, a spinner is shown on the handler before the query starts.
			// finishBillingRunning is what dismisses it.
			if (showErrorDialog) {
				handler.post( new Runnable() {
					public void run() {
						showProgressDialog2(0, R.string.payment_checking_inventory);
						mBillingHelper.queryInventoryAsync(gotInventoryListener);
					}
				});
			} else {
				Util.dLog(TAG, "[IABV3] restoreInventory start querying inventory");
				mBillingHelper.queryInventoryAsync(gotInventoryListener);
			}
		}
	}

	public void showProgressDialog2(int titleId, int messageId) {
		// Replaces any spinner already showing. A 0 title or message id leaves that part unset.
		// The dialog cannot be cancelled, so only dismissProgressDialog2 closes it.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
		mProgressDialog = new ProgressDialog(StartActivity.this);
		if (titleId != 0) {
			mProgressDialog.setTitle(titleId);
		}
		if (messageId != 0) {
			mProgressDialog.setMessage(getString(messageId));
		}
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	public boolean dismissProgressDialog2() {
		// Returns false when no spinner is tracked; otherwise dismisses it and clears the field.
		if (mProgressDialog == null) {
			return false;
		}
		mProgressDialog.dismiss();
		mProgressDialog = null;
		return true;
	}



	/**
	 *
	 * 本付与処理
	 * @param productName
	 */
	public void showDepositDialog(final String productName ){
		// Uses the same title and message resources as showConsumeDialog; only the positive action
		// differs.
		String message = String.format(getString(R.string.dialog_message_terms_recovery), productName);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.dialog_title_terms_recovery);
		alertBuilder.setMessage(message);
		alertBuilder.setNegativeButton(R.string.dialog_button_close,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishBillingRunning();
					}
				});

		alertBuilder.setNeutralButton(R.string.dialog_button_terms_conditions_check_contract,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(getString(R.string.url_terms));
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
						finishBillingRunning();
					}
				});

		alertBuilder.setPositiveButton(R.string.dialog_button_terms_conditions_exec,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,	int which) {
						// Posts one deposit per pending purchase and clears the list at once. Each
						// result goes to mDepositPostListener, which shares one retry counter
						// across them and calls finishBillingRunning when an outcome is final.
						for(final Purchase p : mUndepositedPurchaseList) {
							new Handler().post(new Runnable() {
								public void run() {
									mColoDepositHelper.postDepositAsync(p, mDepositPostListener);
								}
							});
						}
						mUndepositedPurchaseList.clear();
					} // onClick
				});

		alertBuilder.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finishBillingRunning();
					}
				});

		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}


	/**
	 * ユーザーに、消費（購入成立）処理を行うか確認ダイアログを表示する。
	 */
	public void showConsumeDialog(final String productName) {
		String message = String.format(getString(R.string.dialog_message_terms_recovery), productName);

		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		alertBuilder.setTitle(R.string.dialog_title_terms_recovery);
		alertBuilder.setMessage(message);
		alertBuilder.setNegativeButton(R.string.dialog_button_close,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishBillingRunning();
					}
				});

		// 規約確認
		alertBuilder.setNeutralButton(R.string.dialog_button_terms_conditions_check_contract,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri.parse(getString(R.string.url_terms));
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(i);
						finishBillingRunning();
					}
				});

		alertBuilder.setPositiveButton(R.string.dialog_button_terms_conditions_exec,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,	int which) {
						// Posts one consume per owned purchase and clears the list. Each success
						// then leads to its own post-deposit through mConsumeFinishedListener.
						for(final Purchase p : mPurchaseList) {
							new Handler().post(new Runnable() {
								public void run() {
									mBillingHelper.consumeAsync(p, mConsumeFinishedListener);
								}
							});
						}
						mPurchaseList.clear();
					} // onClick
				});

		alertBuilder.setOnCancelListener(
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finishBillingRunning();
					}
				});

		AlertDialog alertDialog = alertBuilder.create();
		alertDialog.show();
	}


	public void checkInventory() {
		Util.dLog(TAG, "[IABV3] checkInventory start querying inventory");
		// Callers set mBillingRunning before calling this; the result goes to
		// mGotInventoryListener.
		mBillingHelper.queryInventoryAsync(mGotInventoryListener);
	}


	/**
	 *  共通ダイアログ
	 * @param titleId
	 * @param messageId
	 * @param positiveButtonStrId
	 */
	private void showSimpleDialog(int titleId, int messageId, int positiveButtonStrId) {
		// The button has no listener, so each caller ends the flow itself with
		// finishBillingRunning.
		new AlertDialog.Builder(this)
				.setTitle(titleId)
				.setMessage(messageId)
				.setPositiveButton(positiveButtonStrId, null)
				.create()
				.show();
	}


	// 課金処理を終了させる（ProgressDialogを閉じてUnityへ通知）
	private void finishBillingRunning() {
        dismissProgressDialog2();
        // Sends OnCompletePurchase with an empty product id on every end of the flow, whether it
        // succeeded, failed or was cancelled.
        UnityPlayer.UnitySendMessage("NativeReceiver","OnCompletePurchase", "");
		mBillingRunning = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled affiliate browser commits the process kill and skips the billing and Play
		// Games handlers.
		if( requestCode == AFFILIATE_BROWSER_REQUEST_CODE && resultCode == RESULT_CANCELED ) {
			Util.dLog(TAG, "Referrer browser result");
			AppHelper.ProcessKillCommit();
		}
		else {
			// The billing helper gets the result first; only a result it does not handle goes to
			// super. GameHelper receives the result either way.
			if( !mBillingHelper.handleActivityResult(requestCode, resultCode, data) ) {
				super.onActivityResult(requestCode, resultCode, data);
			}
			else {
				Util.dLog(TAG, "onActivityResult handled by IABUtil.");
			}
			gameHelper.onActivityResult(requestCode, resultCode, data);
		}
	}


	/** ペイロードの文字列を確認 nullや空文字列ではだめ。 */
	public static boolean verifyDeveloperPayload(Purchase p) {
		boolean result = false;
		// A null purchase, a null payload and an empty payload all fail. Any non-empty payload
		// passes; its content is not compared with anything.
		if(p == null) return result;
		String payload = p.getDeveloperPayload();
		if(payload != null && ! payload.equals("") ) result = true;
		return result;
	}



//	ALL GAMMING SERVICES AUTHENTIFICATION

	@Override
	public void onSignInFailed() {
		// Stores "false", so the next onCreate disables connect-on-start.
		savePlayerPrefs(ALREADY_SIGNIN_KEY, "false");
	}

	@Override
	public void onSignInSucceeded() {
		// Sends the player id to Unity and stores "true" for automatic sign-in next time. If a
		// sign-in was started to show achievements, the flag is cleared and the achievements
		// screen opens.
		sendUnityMessageGamePlayerJson();
		savePlayerPrefs(ALREADY_SIGNIN_KEY, "true");
		if( isShowAchieveOnSignIn ) {
			isShowAchieveOnSignIn = false;
			// サインインしたら即Intent出す
			startActivityForResult(Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()),
					SHOW_ACHIEVEMENTLIST_CODE);
		}
	}

	private void sendUnityMessageGamePlayerJson() {
		try {
			String gameServicePlayerId = Games.Players.getCurrentPlayerId(gameHelper.getApiClient());
			JSONObject json = new JSONObject();

			// The same Play Games player id is sent under both JSON fields.
			json.put("accountId", gameServicePlayerId);
			json.put("platformKey", gameServicePlayerId);
			UnityPlayer.UnitySendMessage("NativeReceiver", "saveGameServiceInfo", json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * サインイン
	 */
	public void signin() {
		// Clears any pending achievements request, so a plain sign-in does not open the
		// achievements screen.
		isShowAchieveOnSignIn = false;
		// サインインする
		gameHelper.beginUserInitiatedSignIn();
	}

	/**
	 * サインアウト
	 */
	public void signout() {
		// サインアウトする
		gameHelper.signOut();
	}

	/**
	 * サインインしているかどうか
	 * @return サインインしていたら true
	 */
	public boolean isSignedIn() {
		return gameHelper.isSignedIn();
	}

	/**
	 * APIClient のコネクションを確立する
	 */
	public void connect() {
		// Google Play サービスが有効かを確認
		// （有効でなければ、何もしない）
		if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(this)
				== ConnectionResult.SUCCESS) {
			// Google Services の APIClient に接続
			gameHelper.getApiClient().connect();
		}
	}

	/**
	 * APIClient とコネクションが繋がっているかどうか
	 * @return 接続していれば true
	 */
	public boolean isConnected() {
		return gameHelper.getApiClient().isConnected();
	}

	/**
	 * 実績一覧を表示
	 */
	public void showAchievementsList() {
		// サインイン済みなら表示、未サインインならサインイン後に表示
		if( isSignedIn() ) {
			// 表示処理
			startActivityForResult(
					Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()),
					SHOW_ACHIEVEMENTLIST_CODE);
		}
		else {
			// signInAndShowAchievement checks isSignedIn again and shows the list directly if the
			// user is already signed in.
			signInAndShowAchievement();
		}
	}

	/**
	 * サインインして、その後実績一覧を表示
	 */
	public void signInAndShowAchievement() {
		// サインイン済みかチェックして、既にサインイン済みなら何もせずに実績リストを表示
		if( isSignedIn() ) {
			startActivityForResult(
					Games.Achievements.getAchievementsIntent(gameHelper.getApiClient()),
					SHOW_ACHIEVEMENTLIST_CODE);
		}
		else {
			// 表示フラグを立てる
			isShowAchieveOnSignIn = true;
			// サインインする
			gameHelper.beginUserInitiatedSignIn();
		}
	}

	/**
	 * 実績解除
	 * @param id 実績ID
	 */
	public void unlockAchievement(String id) {
		// Unity receives a JSON object with achievementId and statusCode. If building it throws,
		// the partly built object is still sent.
		Games.Achievements.unlockImmediate(gameHelper.getApiClient(), id)
				.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
					@Override
					public void onResult(Achievements.UpdateAchievementResult result) {
						JSONObject json = new JSONObject();
						try {
							json.put("achievementId", result.getAchievementId());
							json.put("statusCode", result.getStatus().getStatusCode());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						UnityPlayer.UnitySendMessage(
								"NativeReceiver",
								"onAchievementUpdated",
								json.toString());
					}
				});
	}


	/**
	 * 実績解除の同期
	 * @param ids 実績ID
	 */
	public void syncUnlockedAchievements(final List<String> ids) {
		// リストが空なら空のJSONを返す
		if( ids.isEmpty() ) {
			// An empty request and a failed server load both reply "{}", so Unity sees the same
			// message in both cases.
			UnityPlayer.UnitySendMessage(
					"NativeReceiver",
					"onAchievementSyncUnlocked",
					"{}");
		}
		else {
			final GoogleApiClient apiClient = gameHelper.getApiClient();

			// 今のサーバー上の最新情報をロード
			Games.Achievements.load(apiClient, false)
					.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
						@Override
						public void onResult(Achievements.LoadAchievementsResult result) {
							// ロード失敗
							if( !result.getStatus().isSuccess() ) {
								UnityPlayer.UnitySendMessage(
										"NativeReceiver",
										"onAchievementSyncUnlocked",
										"{}");
								return;
							}

							// 解除された実績を格納するためのリスト
							List<String> unlocked = new ArrayList<String>();

							// ロードできた最新の実績を受け取るバッファ
							AchievementBuffer buf = result.getAchievements();

							// バッファに格納されたものを、リストへ受け取る
							int bufSize = buf.getCount();
							// Collects the ids of achievements already unlocked on the server. The
							// buffer is closed once they are copied out.
							for(int i = 0; i < bufSize; i++) {
								Achievement achievement = buf.get(i);
								String id = achievement.getAchievementId();

								// 解除済みの実績を受け取る
								if( achievement.getState() == Achievement.STATE_UNLOCKED ) {
									unlocked.add(id);
								}
							}

							// バッファを閉じる
							buf.close();

							// サーバー上にある、未解除のものは解除しつつ、
							// 受け取った事を伝えるリストに含めておく
							JSONArray jsonAchievementIds = new JSONArray();
							// Every requested id that is not unlocked yet is unlocked without
							// waiting for a result and is added to the reply. For example, a
							// request of a, b, c with only b unlocked on the server unlocks a and
							// c and replies with those two ids. A repeated id would be unlocked
							// and listed twice.
							for(String id : ids) {
								// 指定されたIDリストに含まれているが、
								// 既に解除された実績(サーバー上)に含まれてないものは、
								// 解除する
								if( !unlocked.contains(id) ) {
									Games.Achievements.unlock(apiClient, id);

									jsonAchievementIds.put(id);
								}
							}

							JSONObject json = new JSONObject();
							try {
								json.put("achievementIds", jsonAchievementIds);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// 解除した ID を返す
							UnityPlayer.UnitySendMessage(
									"NativeReceiver",
									"onAchievementSyncUnlocked",
									json.toString());
						}
					});
		}
	}

}
