package jp.valdefen.adid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class AdidHelper {

	/*
	 * ビルドの種類 列挙型
	 */
	public static enum BuildMode {
		DEBUG,
		RELEASE,
		DEFAULT
	}

	/*
	 * 送信状態 列挙型
	 */
	private static enum TransState {
		INIT,
		PREPARE,
		RUNNING,
		DONE,
		ERROR
	}

	/*
	 * 送信する OS 種別 定数
	 */
	private static final String ADID_OS_TYPE = "Android";

	/*
	 * Optout フラグ Enable 定数
	 */
	private static final int ADID_OPTOUT_ENABLE = 1;

	/*
	 * Optout フラグ Disable 定数
	 */
	private static final int ADID_OPTOUT_DISABLE = 2;

	/*
	 * 広告ID送信 URL 定数（システムプロパティ adid.send_url で差し替え可）
	 */
	private static final String SEND_URL = "https://ad-api-log.example/advt/newadid";

	/*
	 * Preference 保存の各種キー 定数
	 */
	private static final String PREF_KEY_USER_ID = "VALDEFEN_ADID_USER_ID";
	private static final String PREF_KEY_NEXT_SEND_TIME = "VALDEFEN_ADID_NEXT_SEND_TIME";
	private static final String PREF_KEY_BASE_HOUR = "VALDEFEN_ADID_BASE_HOUR";

	/*
	 * Http設定 定数
	 */
	private static final String USER_AGENT = "Android";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;

	/*
	 * 確認用デバッグフラグ
	 * （初期値はDEFAULTだが、sendAdidWithUid実行時にDEFAULTなら
	 * 　例外発生する。）
	 */
	private static BuildMode mBuildMode = BuildMode.DEFAULT;

	/*
	 * 送信状態保存用 変数
	 */
	private static TransState mTransState = TransState.INIT;

	/*
	 * 本体とのタグ認識用
	 */
	private static final String TAG = "AdidHelper";

	/*
	 * ビルドの種類が指定されていないため、常に例外を発生させる
	 * @param app Application
	 * @param uid userId
	 */
	public static void sendAdidWithUid(Application app, String uid) {
		// This overload always throws, which forces callers to pick DEBUG or RELEASE.
		throw new IllegalArgumentException("sendAdidWithUid: Invalid parameter.\nPlease set 3rd parameter (DEBUG or RELEASE).");
	}

	/*
	 * Application と userId を使って、広告ID送信処理を行う
	 * UI系とIO系処理を切り離すようにバックグラウンド処理する
	 * @param app Application
	 * @param uid userId
	 * @param mode ビルドの種類（DEFAULTの場合は例外発生）
	 */
	public static void sendAdidWithUid(
			Application app,
			String uid,
			BuildMode mode) {

		// DEFAULT is rejected before the mode is stored. The stored mode then gates debug logging
		// and the "debug" form field.
		if (mode == BuildMode.DEFAULT) {
			throw new IllegalArgumentException("sendAdidWithUid: Invalid parameter.\nPlease set 3rd parameter (DEBUG or RELEASE).");
		}
		mBuildMode = mode;

		debugAdidLog("sendAdidWithUid: uid=" + uid);

		final Context ctx = app.getApplicationContext();
		final SharedPreferences sharedPrefs =
				PreferenceManager.getDefaultSharedPreferences(ctx);

		if (!canSendAdid(sharedPrefs, uid)) return;

		mTransState = TransState.PREPARE;

		// UI, IO系処理分けるため、AsyncTask使う
		execAdidAsyncTask(ctx, uid, sharedPrefs);
	}

	/*
	 * 広告ID を送信できるかの確認をする
	 * @param sharedPrefs プリファレンス
	 * @param uid userId
	 * @return true: 送信可能, false: 送信不可
	 */
	private static boolean canSendAdid(
			final SharedPreferences sharedPrefs,
			final String uid) {

		debugAdidLog("canSendAdid");

		// 既に実行中の場合は送信できない
		if ((mTransState == TransState.PREPARE) ||
				(mTransState == TransState.RUNNING)) {
			return false;
		}

		// 前回送信したユーザIDと異なる場合は送信可能
		String userId = sharedPrefs.getString(PREF_KEY_USER_ID, "");
		// A stored user ID that is missing or different allows a send whatever the stored next
		// time is. The user ID is therefore checked before the schedule.
		if ((userId.equals("")) || !userId.equals(uid)) {
			debugAdidLog("Not found user id or be different.");
			return true;
		}

		// 次回配信時刻が保存できていない場合は送信可能
		long nextSendTime = sharedPrefs.getLong(PREF_KEY_NEXT_SEND_TIME, -1);
		if (nextSendTime == -1) {
			debugAdidLog("Not found Next Send Time.");
			return true;
		}

		// 保存されている次回配信時刻が、現在の時刻を過ぎている場合は送信可能
		long nowTime = System.currentTimeMillis();
		debugAdidLog("now=" + nowTime + ", next=" + nextSendTime);
		// The send is due once the stored next time is equal to or earlier than now.
		if (nextSendTime <= nowTime) return true;

		// ここまできてもfalseの場合は、今回送信しないと判断する
		return false;
	}

	/*
	 * AsyncTask 実行処理
	 * @param ctx Context
	 * @param uid userId
	 * @param sharedPrefs プリファレンス
	 */
	private static void execAdidAsyncTask(
			final Context ctx,
			final String uid,
			final SharedPreferences sharedPrefs) {

		class AdidAsync extends AsyncTask<Void, Void, Void> {
			protected Void doInBackground(Void... params) {
				sendAdidToServer(ctx, uid, sharedPrefs);
				return null;
			}
		}
		AdidAsync adidAsync = new AdidAsync();

		adidAsync.execute();
	}

	/*
	 * サーバーにアクセスし、広告IDを送信する
	 * @param ctx Context
	 * @param uid userId
	 * @param sharedPrefs プリファレンス
	 */
	private static void sendAdidToServer(
			final Context ctx,
			final String uid,
			final SharedPreferences sharedPrefs) {

		mTransState = TransState.RUNNING;

		try {

			long nowTime = System.currentTimeMillis();

			// データ設定
			Map<String, String> postData = setPostData(ctx, uid, nowTime);

			// サーバーにデータをPOST
			boolean isSuccess = postToServer(System.getProperty("adid.send_url", SEND_URL), postData);
			debugAdidLog("Post result: " + isSuccess);
			// The next send time is stored only after a successful POST.
			if (isSuccess) {
				// 送信成功した場合は、各値を保存し、次回配信日時を決定
				saveNextInfo(ctx, uid, nowTime, sharedPrefs);
				mTransState = TransState.DONE;
			} else {
				mTransState = TransState.ERROR;
			}

		} catch(Exception e) {
			mTransState = TransState.ERROR;
		}
	}

	/*
	 * POSTデータを設定する
	 * @param ctx Context
	 * @param uid userId
	 * @param nowTime 現在の時刻
	 * @return Map<String, String> POSTデータ
	 */
	private static Map<String, String> setPostData(
			final Context ctx,
			final String uid,
			final long nowTime) throws Exception {

		final AdvertisingIdClient.Info adInfo =
				AdvertisingIdClient.getAdvertisingIdInfo(ctx);

		// POST データセットアップ
		//   ts	      = タイムスタンプ（秒）
		//   bundleid = パッケージ名(ApplicationId)
		//   uid      = データ集計用ユーザーID
		//   os	      = OS種別(Android)
		//   adid     = 広告ID
		//   optout   = ユーザの設定による広告ID利用可否
		//			   1 = 制限していない（＝広告ID利用可）
		//			   2 = 制限あり    （＝広告ID利用不可）
		//   debug    = debugビルドの場合に指定
		Map<String, String> postData = new HashMap<String, String>();
		// The timestamp is in whole seconds, truncated. For example, 12345678 ms is sent as
		// "12345".
		postData.put("ts", Long.toString(nowTime / 1000));
		postData.put("bundleid", ctx.getPackageName());
		postData.put("uid", uid);
		postData.put("os", ADID_OS_TYPE);
		postData.put("adid", adInfo.getId());
		// When limit-ad-tracking is on, 2 is sent; otherwise 1.
		postData.put("optout", Integer.toString(
				adInfo.isLimitAdTrackingEnabled() ?
						ADID_OPTOUT_DISABLE : ADID_OPTOUT_ENABLE));
		if (mBuildMode == BuildMode.DEBUG) {
			postData.put("debug", "1");
			debugPostDataLog(postData);
		}

		return postData;
	}

	/*
	 * POST送信メソッド
	 * @param url POST先のURL
	 * @param postData POSTデータ
	 * @return true:送信成功, false:送信失敗
	 */
	public static boolean postToServer(
			final String url,
			final Map<String, String> postData) {

		boolean isSuccess = false;
		try {

			// Build request params
			FormBody.Builder formBuilder = new FormBody.Builder();
			for (String key : postData.keySet()) {
				formBuilder.add(key, postData.get(key));
			}

			Request request = new Request.Builder()
					.url(url)
					.header("User-Agent", USER_AGENT)
					.post(formBuilder.build())
					.build();

			// The write timeout reuses CONNECT_TIMEOUT, so all three limits are 10 seconds.
			OkHttpClient client = new OkHttpClient.Builder()
					.connectTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
					.readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
					.writeTimeout(CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
					.build();

			Response response = client.newCall(request).execute();
			// Only a 2xx response counts as success. Other statuses return false without throwing.
			if (response.isSuccessful()) isSuccess = true;
			response.close();
		} catch (IOException e) {
			// 失敗時は何もしない
		}

		return isSuccess;
	}

	/*
	 * 次回送信に必要な情報を保存する
	 * @param ctx Context
	 * @param uid userId
	 * @param nowTime 現在の時刻
	 * @param sharedPrefs プリファレンス
	 */
	private static void saveNextInfo(
			final Context ctx,
			final String uid,
			final long nowTime,
			final SharedPreferences sharedPrefs) throws Exception {

		SharedPreferences.Editor editor = sharedPrefs.edit();

		// 前回送信済みのユーザIDと同じ場合は更新不要
		// （userIdが変わらないので、使い回して問題ない）
		String userId = sharedPrefs.getString(PREF_KEY_USER_ID, "");
		// The user ID is written only when it changes.
		if (userId.equals("") || !userId.equals(uid)) {
			editor.putString(PREF_KEY_USER_ID, uid);
		}

		// 基準実行時刻 算出（時前提、始まりは３），保存されていなければ新規作成
		int baseHour = sharedPrefs.getInt(PREF_KEY_BASE_HOUR, -1);
		// The base hour is drawn once from 3, 9, 15 or 21, using a Random seeded with the send
		// time. It is then persisted and reused, so each install keeps a fixed daily slot.
		if (baseHour == -1) {

			debugAdidLog("Not found Base Hour.");

			// 配信開始時刻の候補の配列
			int[] baseTimeArray = {3, 9, 15, 21};

			// 次回の配信時刻を決めるランダム変数
			// （この変数は、初回のみでそれ以降は、保存された値を使い回す。
			//	 保存されている場合はこの値を使わない。）
			// （シード値：現在の時刻を設定する。）
			Random rndm = new Random(nowTime);

			// ランダムな値から配信時刻をセットする
			baseHour = baseTimeArray[rndm.nextInt(baseTimeArray.length)];

			// 次回のPOST基準時刻保存
			editor.putInt(PREF_KEY_BASE_HOUR, baseHour);
		}

		// 次回POST時刻を保存，保存されていなければ新規作成
		long nextSendTime = sharedPrefs.getLong(PREF_KEY_NEXT_SEND_TIME, -1);
		// A stored time still in the future is kept. A new one is computed only when none is
		// stored or it has been reached, so repeated sends on the same day never push the schedule
		// forward.
		if ((nextSendTime == -1) || (nextSendTime <= nowTime)) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(nowTime);
			cal.setTimeZone(TimeZone.getDefault());
			cal.set(Calendar.HOUR_OF_DAY, baseHour);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);

			// 算出した配信時刻が、現在時刻以前の場合は１日後とする
			if (cal.getTimeInMillis() <= nowTime) cal.add(Calendar.DATE, 1);
			nextSendTime = cal.getTimeInMillis();

			// 次回のPOST時刻保存
			editor.putLong(PREF_KEY_NEXT_SEND_TIME, nextSendTime);
		}

		// コミット
		editor.commit();

		// デバッグ用ログ
		debugAdidLog("saveNextInfo: uid=" + uid +
				", hour=" + baseHour + ", now=" + nowTime + ", next=" + nextSendTime + ".");
	}

	/*
	 * Debugログを出す
	 * @param logdata ログ文字列
	 */
	private static void debugAdidLog(final String logdata) {
		// Nothing is logged unless the mode is DEBUG.
		if (mBuildMode == BuildMode.DEBUG) {
			Log.d(TAG, logdata);
		}
	}

	/*
	 * Debugログ（POST Data）を出す
	 * @param postData POSTデータ
	 */
	private static void debugPostDataLog(
			Map<String, String> postData) {

		for (String key : postData.keySet()) {
			debugAdidLog("  " + key + " : " + postData.get(key));
		}
	}
}
