/*
 * Runs the native asset() routine from the "asset" library on an IntentService worker thread, at
 * least once per process and again whenever an intent's "asset" extra is "start".
 */
package jp.valdefen.libs;

import android.app.IntentService;
import android.content.Intent;

public class AssetService extends IntentService {

    public AssetService(String name) {
        super(name);
    }
    public AssetService() {
        super("AssetService");
    }
    private static boolean assetLoaded = false;
    static {
        System.loadLibrary("asset");
    }
    public native void asset();


    @Override
    protected void onHandleIntent(Intent intent) {
        if ((intent != null && "start".equals(intent.getStringExtra("asset"))) || assetLoaded == false) {
            asset();
            assetLoaded = true;
        }
    }
}
