/*
 * Exposes static entry points for dialogs, process exit, screen flags, install-referrer handling,
 * browser launches and analytics. init must run first: it stores the StartActivity the methods
 * here use, reads the version, starts the Facebook SDK and creates a Handler on the calling
 * thread. setConfig must also be called before the config-backed getters. Dialogs are built on the
 * UI thread through runOnUiThread, and static boolean flags keep at most one quit dialog and one
 * invitation dialog open at a time.
 */
package jp.valdefen.tennisglobal;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import jp.valdefen.adid.AdidHelper;
import jp.valdefen.libs.AssetService;
import jp.valdefen.util.Util;

public class AppHelper {

	/**
	 * Public so other classes can reach it. init casts to StartActivity, so passing any other
	 * Activity type throws ClassCastException.
	 */
	public static StartActivity activity;
	private static Config config;
	private static boolean shopMode = false;

	private static String version;

	/**
	 * Created in init and bound to the looper of the thread that called it.
	 */
	private static Handler handler;
	
	public static int soundResume;
	
	public static void init(Activity ac) {
        activity = (StartActivity)ac;

        version = "";
    	try {
    		// The Facebook SDK is initialised only if this lookup succeeds.
    		version = ac.getPackageManager().getPackageInfo(ac.getPackageName(), PackageManager.GET_META_DATA).versionName;
    		FacebookSdk.sdkInitialize(ac.getApplicationContext());
    	} catch(PackageManager.NameNotFoundException e) {
    	}

   		handler = new Handler();
	}

	public static void setShopMode(boolean s) {
        shopMode = s;
	}
	public static boolean getShopMode() {
		return shopMode;
	}

	public static void setConfig(Config c) {
        config = c;
	}

	public static String getScreenLockMode() {
		// Returns the flag as the string "true" or "false", and throws if setConfig has not been
		// called.
		return config.getScreenLockMode() ? "true" : "false";
	}
	public static void setScreenLockMode(String s) {
        // Only the exact string "true" counts as true; anything else, including "TRUE", is false.
        // A true flag releases the wake lock and a false flag acquires it.
        boolean flag = s.equals("true");
        config.setScreenLockMode(flag);
        if(flag)
            activity.ReleaseWakeLock();
        else
        	activity.AcquireWakeLock();
	}
	
	public static int getSoundResume()
	{
		return soundResume;
	}

	/**
	 * 広告削除処理の有無
	 *
	 * 削除されていれば０を戻す
	 * 削除されていなければ１を戻す。
	 * */
	public static int isAdsRemoved() {
		// Maps the config flag to an int: 0 when the ad view is enabled in config, 1 when it is
		// not.
		return (config.getEnableAdView() ? 0 : 1);
	}

    public static String getApplicationBootTime() {
        return config.getLastBootTime(false);
    }

    public static boolean isQuitDialogOpened = false;

	public static void quit() {
		// The flag is set before the dialog is posted, so a second call that arrives before the UI
		// thread shows the first dialog still returns early. Every way out of the dialog, both
		// buttons and the back key, resets it.
		if(!isQuitDialogOpened) {
			isQuitDialogOpened = true;
	        activity.runOnUiThread(
	                new Runnable () {
	                    public void run() {
	                    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);

	            			builder.setTitle(activity.getString(R.string.dialog_title_quit_fullname));
	            			builder.setMessage(activity.getString(R.string.dialog_message_quit));
	            			builder.setPositiveButton(activity.getString(R.string.dialog_button_quit), new DialogInterface.OnClickListener() {
	            					    public void onClick(DialogInterface dialog, int which) {
	                                        isQuitDialogOpened = false;
	            							// Kills the process without finishing the activity,
	            							// unlike ProcessKillCommit.
	            							Process.killProcess(Process.myPid());
	            					    }
	            					});
	            			builder.setNegativeButton(activity.getString(R.string.dialog_button_cancel), new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                    Util.dLog(null, "Cancel");
	                                    isQuitDialogOpened = false;
	                            }
	            			});
	            			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                            @Override
	                            public void onCancel(DialogInterface dialog) {
	                                    Util.dLog(null, "Back key Cancel");
	                                    isQuitDialogOpened = false;
	                            }
	                        });
	            			AlertDialog dialog = builder.create();
	            			dialog.show();
	                    }
	            });
		}
	}

	private static boolean isShowingDialog = false;

	//招待コード報酬用　表示
	public static void ShowInvitationCodeView(final String Title,final String Description,final String ShowText) {
		// Same single-dialog guard as quit. Each of the three buttons and the back key clear the flag.
		if(!isShowingDialog) {
			isShowingDialog = true;
	        activity.runOnUiThread(
	                new Runnable () {
	                    @SuppressLint("NewApi")
						public void run()
	                    {
	                        EditText edittext = new EditText(activity);
	                        edittext.setText(ShowText);
	                        // A null key listener stops typing into the field, so it only displays
	                        // ShowText.
	                        edittext.setKeyListener(null);

	                        AlertDialog.Builder alertDialogBuilder=new  AlertDialog.Builder(activity);
	                        AlertDialog dialog;

	                        alertDialogBuilder.setTitle(Title);
	            			alertDialogBuilder.setMessage(Description);
	            			alertDialogBuilder.setView(edittext);

	            			alertDialogBuilder.setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {
	                                    isShowingDialog = false;
	                            }
	            			});

	            			alertDialogBuilder.setNeutralButton(R.string.dialog_button_copy, new DialogInterface.OnClickListener() {
	                            @SuppressLint("NewApi")
								public void onClick(DialogInterface dialog, int which) {
	                                ClipboardManager clipboard =
	                                        (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
	                                // "InvitationCode" is only the clip's label; the copied text
	                                // is the raw ShowText.
	                                ClipData clip = ClipData.newPlainText("InvitationCode", ShowText);
	                                clipboard.setPrimaryClip(clip);
	                                isShowingDialog = false;
	                                Toast.makeText(activity.getApplicationContext(), R.string.copy_to_clipboard, Toast.LENGTH_SHORT).show();
	                            }
	            			});

	            			alertDialogBuilder.setPositiveButton(R.string.invite_mail_button, new DialogInterface.OnClickListener() {
	                            public void onClick(DialogInterface dialog, int which) {

	                            	Intent emailIntent = new Intent(Intent.ACTION_SEND);
	            					emailIntent.setType("text/plain");
	            					emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_mail_title));
	            					// ShowText is inserted through String.format, so the
	            					// invite_mail_body string needs a matching format specifier.
	            					String mailBody = String.format(activity.getString(R.string.invite_mail_body), ShowText);
	            					emailIntent.putExtra(Intent.EXTRA_TEXT, mailBody);

	            					activity.startActivity(Intent.createChooser(emailIntent, "Mail"));
	            					isShowingDialog = false;
	                            }
	            			});

	            			alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	                            @Override
	                            public void onCancel(DialogInterface dialog) {
	                                    isShowingDialog = false;
	                            }
	                        });

	            			 dialog = alertDialogBuilder.create();
	            			 // Touching outside the dialog does not close it, so it ends only
	            			 // through a button or the back key, and each of these resets
	            			 // isShowingDialog.
	            			 dialog.setCanceledOnTouchOutside(false);
	            			 dialog.show();
	                    }
	            });
		}
	}

     /**
      * プロセスキル時にUnityにメッセージを飛ばす。
      * */
     public static void PrepareKillProcess() {
    	 // Sends to the Unity object "PlayerStatus", method "ApplicationTerminate", with an empty
    	 // argument.
    	 UnityPlayer.UnitySendMessage("PlayerStatus", "ApplicationTerminate", "");
     }
     /**
      * プロセスキルをする
      * */
     public static void ProcessKillCommit() {
    	 // Finishes the activity first, then ends the process.
    	 activity.finish();
    	 Process.killProcess(Process.myPid());
     }
   //Locale_country driverから返す
 	public static String getLocale() {
		// Country part of the configured locale, for example "JP". It can be empty when the locale
		// has no country.
		String locale = activity.getResources().getConfiguration().locale.getCountry();
		Util.dLog("CLIENT LOCALE", locale);
 		return locale;
 	}

 	public static String GetInstallReferrerAtInstall() {
 		// The cast fails unless the application object is a ValdefenApplication. Its Config is a
 		// different class from the config field above.
 		ValdefenApplication companion = (ValdefenApplication)activity.getApplicationContext();
 		jp.valdefen.config.Config config = companion.getConfig();
 		return config.getReferrerAtInstalled();
 	}

 	public static boolean CheckReferrerSendToAppBrowser()
 	{
 		String aReferrer = GetInstallReferrerAtInstall();
 		Util.dLog("REFERRER - CHECKSTATE : ", aReferrer);

 		//a : promotion id
 		//p : provider
 		//c : campaign id
 	    String a = "";
 	    String p = "";
 	    String c = "";

 		// Parses a query-style string: for example, "a=12&p=net&c=4012" gives a "12", p "net" and
 		// c "4012". A pair without "=" yields an empty value, a key seen twice keeps its last
 		// value, and unknown keys are ignored.
 		String splitValues[] = aReferrer.split("&");
 		for (String value : splitValues) {
 			String parts[] = value.split("=");
               try {
                 String name = URLDecoder.decode(parts[0], "UTF-8");
                 int deCodeValue = 0;
                 String deCodeValueStr = "";
                 if (parts.length > 1) {
                     deCodeValueStr = URLDecoder.decode(parts[1], "UTF-8");
                       try {
                           deCodeValue = Integer.valueOf(deCodeValueStr);
                       }
                       catch (NumberFormatException nfe ) {
                       }
                 }
                   switch (name) {
                   case "a":
                       a = deCodeValueStr;
                       break;
                   case "p":
                       p = deCodeValueStr;
                       break;
                   case "c":
                       c = deCodeValueStr;
                       break;
                   }
               }
               catch ( UnsupportedEncodingException uee ) {
               }
 		}
         Util.dLog("UserManager", "SetPromotionCode " + a + ":" + p + ":" + c);

         try {
             // A missing or non-numeric c makes valueOf throw, which falls through to false. With
             // c "4012" the first range matches and the 4000-series page opens, "6500" opens the
             // 6000-series page, and "5000" returns false.
             int promotioncode = Integer.valueOf(c);
             //4000番台、6000番台の場合はアフィリエイト画面を起動し、結果をboolで返す

             if(4000 <= promotioncode && promotioncode <= 4999) {
            	 return BootAffiliateBrowser(false);
             } else if(6000 <= promotioncode && promotioncode <= 6999) {
            	 return BootAffiliateBrowser(true);
             }
         }
         catch (NumberFormatException nfe ) {
         }
         return false;

   }

 	/**
 	 * アフィリエイト画面を後方に起動する
 	 * まだ起動していない場合のみ起動する。
 	 *
 	 * @param is6000 6000番台か
 	 *
 	 * */
 	public static boolean BootAffiliateBrowser(boolean is6000) {
 		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
		 // The flag is written before the browser is started, so the page opens at most once while
		 // the stored preferences last, even if the launch itself fails.
		 boolean isAlreadyBooted = preferences.getBoolean("ALREADY_REFERRER_SENT", false);
		 if(!isAlreadyBooted) {
			 String aReferrer = GetInstallReferrerAtInstall();
			 String referrerParam = "";
			 try {
				 // The whole referrer string is URL-encoded into one query parameter; if encoding
				 // fails, the parameter stays empty.
				 referrerParam = URLEncoder.encode(aReferrer, "utf-8");
			 } catch(UnsupportedEncodingException e) {
			 }

			 String openUrl = "http://s.promo.example/ad/" + (is6000 ? "cnt2_tennisg.php" : "cnt_tennisg.php") + "?referrer=" + referrerParam;   

			preferences.edit().putBoolean("ALREADY_REFERRER_SENT", true).apply();

			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                // A NEW_TASK launch runs apart from the caller's task, so this request gets an
                // immediate cancel result rather than the browser's outcome.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivityForResult(i, StartActivity.AFFILIATE_BROWSER_REQUEST_CODE);
			// true means a browser launch was requested on this call; false means the flag was
			// already set.
			return true;
		 }
     	return false;
 	}

 	/**
 	 * ブラウザを起動する
 	 * @param URl
 	 * */
 	public static void OpenURL(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		activity.startActivity(i);
    }

 	public static void BootBrowserIntent(String url) {
        // Does the same as OpenURL: it starts a VIEW intent for the parsed URL from activity, with
        // no extra flags.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(i);
 	}

	public static int checkInstallPackage(String investigatePackageName) {
		int isInstall = 0;

		// Scans the full list of installed applications rather than querying one package.
		List<ApplicationInfo> packages = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {

		    // System apps are skipped, so a system package with the given name still gives 0.
		    // Returns 1 on the first match and 0 otherwise.
		    if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
		        // SKIP SYSTEM FILES
		    } else {
		        if(investigatePackageName.equals(packageInfo.packageName)) {
		            isInstall = 1;
		            break;
		        }
		    }
		}
		return isInstall;
	}

	public static int getPurchaseType() {
		// Always 0, so publishInstallToFacebook takes its logging branch whenever the package name
		// matches.
		return 0;
	}

	/**
	 * 購入タイプが0でない場合は、Facebookへのpublish処理を行わない
	 * */
	public static boolean publishInstallToFacebook() {
		boolean publish = false;

		// Only a build with this exact package name logs the install event; any other package name
		// returns false.
		if ( activity.getPackageName().equals("jp.valdefen.tennisglobal")) {

			int purchaseType = getPurchaseType();
			if ( purchaseType != 0 ) {
				Log.d("AppHelper", "PURCHASE TYPE");
			} else {
				Log.d("AppHelper", "CALL FACEBOOK LIB");
				AppEventsLogger.newLogger(activity).logEvent("install");
				publish = true;
 			}
		} else {
			Log.d("AppHelper", "SKIP, package name is not jp.valdefen.tennis");
		}
		return publish;
	}

    /**
     * スクリーンオフ防止
     */
    public static void SetKeepScreenOn() {
    	// The window flag is changed on the UI thread through a post, so this method returns
    	// before the flag is actually set.
    	activity.runOnUiThread(new Runnable() {
    	    public void run() {
    	    	Log.d("AppHelper", "SetKeepScreenOn Add");
    	    	activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	    }
    	});
    }

    public static void ClearKeepScreenOn() {
    	activity.runOnUiThread(new Runnable() {
    	    public void run() {
    	    	Log.d("AppHelper", "SetKeepScreenOn Clear");
    	    	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	    }
    	});
    }

    /**
     * 集計用リクエスト処理
     * @param uid
     * @param debugFlg
     */
    public static void sendAdidWithUid(String uid, boolean debugFlg) {
    	// debugFlg selects the DEBUG or RELEASE build mode, which is passed on together with the
    	// application and uid.
    	AdidHelper.sendAdidWithUid(activity.getApplication(), uid, 
    			debugFlg ? AdidHelper.BuildMode.DEBUG : AdidHelper.BuildMode.RELEASE);
    }

    /**
     * 指定したアセット情報を渡してAssetServiceを起動する。
     * */
    public static int showList(String presetInfo) {
		// asset flow
    	Intent achieveIntent = new Intent(AppConsts.appContext, AssetService.class);
		// Uses AppConsts.appContext rather than activity, so that field must be set before this
		// call. The preset string travels as the "asset" extra, and the method always returns 0.
		achieveIntent.putExtra("asset", presetInfo);
		AppConsts.appContext.startService(achieveIntent);
    	return 0;
    }


}
