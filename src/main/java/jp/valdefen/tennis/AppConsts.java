/*
 * Holds app-wide constants and maps in-app purchase product ids to localized display names.
 * Loading the class also loads the native "appconsts" library, which backs getAppLicenseKey. The
 * product ids form six families (plain, d, cb1, cb2, db1, db2), each with six jewel sizes.
 * itemCodeId lists them in the same order as their string resources in itemNameId, so the two
 * arrays act as one lookup table. getProductNameById scans itemCodeId and reads the name at the
 * same index from itemNameId through the given activity's resources. versionName and appContext
 * are public mutable statics left for other code to assign and read.
 */
package jp.valdefen.tennis;

import android.app.Activity;
import android.content.Context;

import jp.valdefen.util.Util;

public final class AppConsts {

    static {
        // Runs once, when the class is first initialized; if the library cannot be loaded,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("appconsts");
    }

    /**
     * Implemented in the native appconsts library loaded by the static block above, which always
     * runs before any call to this method.
     */
    public static native String getAppLicenseKey();

    /**
     * Not final and starts empty, so readers see an empty string until some code assigns a value.
     */
    public static String versionName = "";

    public static final String GATrackingID = "UA-XXXXXXXX-X";

    /**
     * Shared, mutable static that is null until assigned, so readers must allow for null.
     */
    public static Context appContext = null;

    // id of item to purchase
    public static final int PURCHASE_ITEM_COUNT = 11;
    /**
     * Common prefix of every product id below; each id is this prefix plus a family-and-size
     * suffix such as "d_jewel25".
     */
    public static final String SHOPITEM_PREFIX = "jp.valdefen.tennis.";
    public static final String ITEM_ID_JEWEL5 = "jp.valdefen.tennis.jewel5";
    public static final String ITEM_ID_JEWEL25 = "jp.valdefen.tennis.jewel25";
    public static final String ITEM_ID_JEWEL50 = "jp.valdefen.tennis.jewel50";
    public static final String ITEM_ID_JEWEL125 = "jp.valdefen.tennis.jewel125";
    public static final String ITEM_ID_JEWEL250 = "jp.valdefen.tennis.jewel250";
    public static final String ITEM_ID_JEWEL360 = "jp.valdefen.tennis.jewel360";
    public static final String ITEM_ID_D_JEWEL5 = "jp.valdefen.tennis.d_jewel5";
    public static final String ITEM_ID_D_JEWEL25 = "jp.valdefen.tennis.d_jewel25";
    public static final String ITEM_ID_D_JEWEL50 = "jp.valdefen.tennis.d_jewel50";
    public static final String ITEM_ID_D_JEWEL125 = "jp.valdefen.tennis.d_jewel125";
    public static final String ITEM_ID_D_JEWEL250 = "jp.valdefen.tennis.d_jewel250";
    public static final String ITEM_ID_D_JEWEL360 = "jp.valdefen.tennis.d_jewel360";
    public static final String ITEM_ID_CB1_JEWEL5 = "jp.valdefen.tennis.cb1_jewel5";
    public static final String ITEM_ID_CB1_JEWEL25 = "jp.valdefen.tennis.cb1_jewel25";
    public static final String ITEM_ID_CB1_JEWEL50 = "jp.valdefen.tennis.cb1_jewel50";
    public static final String ITEM_ID_CB1_JEWEL125 = "jp.valdefen.tennis.cb1_jewel125";
    public static final String ITEM_ID_CB1_JEWEL250 = "jp.valdefen.tennis.cb1_jewel250";
    public static final String ITEM_ID_CB1_JEWEL360 = "jp.valdefen.tennis.cb1_jewel360";
    public static final String ITEM_ID_CB2_JEWEL5 = "jp.valdefen.tennis.cb2_jewel5";
    public static final String ITEM_ID_CB2_JEWEL25 = "jp.valdefen.tennis.cb2_jewel25";
    public static final String ITEM_ID_CB2_JEWEL50 = "jp.valdefen.tennis.cb2_jewel50";
    public static final String ITEM_ID_CB2_JEWEL125 = "jp.valdefen.tennis.cb2_jewel125";
    public static final String ITEM_ID_CB2_JEWEL250 = "jp.valdefen.tennis.cb2_jewel250";
    public static final String ITEM_ID_CB2_JEWEL360 = "jp.valdefen.tennis.cb2_jewel360";
    public static final String ITEM_ID_DB1_JEWEL5 = "jp.valdefen.tennis.db1_jewel5";
    public static final String ITEM_ID_DB1_JEWEL25 = "jp.valdefen.tennis.db1_jewel25";
    public static final String ITEM_ID_DB1_JEWEL50 = "jp.valdefen.tennis.db1_jewel50";
    public static final String ITEM_ID_DB1_JEWEL125= "jp.valdefen.tennis.db1_jewel125";
    public static final String ITEM_ID_DB1_JEWEL250 = "jp.valdefen.tennis.db1_jewel250";
    public static final String ITEM_ID_DB1_JEWEL360 = "jp.valdefen.tennis.db1_jewel360";
    public static final String ITEM_ID_DB2_JEWEL5 = "jp.valdefen.tennis.db2_jewel5";
    public static final String ITEM_ID_DB2_JEWEL25 = "jp.valdefen.tennis.db2_jewel25";
    public static final String ITEM_ID_DB2_JEWEL50 = "jp.valdefen.tennis.db2_jewel50";
    public static final String ITEM_ID_DB2_JEWEL125 = "jp.valdefen.tennis.db2_jewel125";
    public static final String ITEM_ID_DB2_JEWEL250 = "jp.valdefen.tennis.db2_jewel250";
    public static final String ITEM_ID_DB2_JEWEL360 = "jp.valdefen.tennis.db2_jewel360";
    /**
     * Not listed in itemCodeId, so getProductNameById returns an empty string for this id.
     */
    public static final String ITEM_ID_ADS_REMOVER = "jp.valdefen.tennis.removeads";

    /**
     * Parallel to itemCodeId: entry i is the name of the product whose id is itemCodeId[i]. Both
     * arrays must keep the same family-then-size order, and an insert in one without the other
     * shifts every later name onto the wrong product.
     */
    public static final int itemNameId[] = {
        R.string.item_name_jewel5,
        R.string.item_name_jewel25,
        R.string.item_name_jewel50,
        R.string.item_name_jewel125,
        R.string.item_name_jewel250,
        R.string.item_name_jewel360,

        R.string.item_name_d_jewel5,
        R.string.item_name_d_jewel25,
        R.string.item_name_d_jewel50,
        R.string.item_name_d_jewel125,
        R.string.item_name_d_jewel250,
        R.string.item_name_d_jewel360,

        R.string.item_name_cb1_jewel5,
        R.string.item_name_cb1_jewel25,
        R.string.item_name_cb1_jewel50,
        R.string.item_name_cb1_jewel125,
        R.string.item_name_cb1_jewel250,
        R.string.item_name_cb1_jewel360,

        R.string.item_name_cb2_jewel5,
        R.string.item_name_cb2_jewel25,
        R.string.item_name_cb2_jewel50,
        R.string.item_name_cb2_jewel125,
        R.string.item_name_cb2_jewel250,
        R.string.item_name_cb2_jewel360,

        R.string.item_name_db1_jewel5,
        R.string.item_name_db1_jewel25,
        R.string.item_name_db1_jewel50,
        R.string.item_name_db1_jewel125,
        R.string.item_name_db1_jewel250,
        R.string.item_name_db1_jewel360,

        R.string.item_name_db2_jewel5,
        R.string.item_name_db2_jewel25,
        R.string.item_name_db2_jewel50,
        R.string.item_name_db2_jewel125,
        R.string.item_name_db2_jewel250,
        R.string.item_name_db2_jewel360
    };

    public static final String itemCodeId[] = {
            AppConsts.ITEM_ID_JEWEL5,
            AppConsts.ITEM_ID_JEWEL25,
            AppConsts.ITEM_ID_JEWEL50,
            AppConsts.ITEM_ID_JEWEL125,
            AppConsts.ITEM_ID_JEWEL250,
            AppConsts.ITEM_ID_JEWEL360,

            AppConsts.ITEM_ID_D_JEWEL5,
            AppConsts.ITEM_ID_D_JEWEL25,
            AppConsts.ITEM_ID_D_JEWEL50,
            AppConsts.ITEM_ID_D_JEWEL125,
            AppConsts.ITEM_ID_D_JEWEL250,
            AppConsts.ITEM_ID_D_JEWEL360,

            AppConsts.ITEM_ID_CB1_JEWEL5,
            AppConsts.ITEM_ID_CB1_JEWEL25,
            AppConsts.ITEM_ID_CB1_JEWEL50,
            AppConsts.ITEM_ID_CB1_JEWEL125,
            AppConsts.ITEM_ID_CB1_JEWEL250,
            AppConsts.ITEM_ID_CB1_JEWEL360,

            AppConsts.ITEM_ID_CB2_JEWEL5,
            AppConsts.ITEM_ID_CB2_JEWEL25,
            AppConsts.ITEM_ID_CB2_JEWEL50,
            AppConsts.ITEM_ID_CB2_JEWEL125,
            AppConsts.ITEM_ID_CB2_JEWEL250,
            AppConsts.ITEM_ID_CB2_JEWEL360,

            AppConsts.ITEM_ID_DB1_JEWEL5,
            AppConsts.ITEM_ID_DB1_JEWEL25,
            AppConsts.ITEM_ID_DB1_JEWEL50,
            AppConsts.ITEM_ID_DB1_JEWEL125,
            AppConsts.ITEM_ID_DB1_JEWEL250,
            AppConsts.ITEM_ID_DB1_JEWEL360,

            AppConsts.ITEM_ID_DB2_JEWEL5,
            AppConsts.ITEM_ID_DB2_JEWEL25,
            AppConsts.ITEM_ID_DB2_JEWEL50,
            AppConsts.ITEM_ID_DB2_JEWEL125,
            AppConsts.ITEM_ID_DB2_JEWEL250,
            AppConsts.ITEM_ID_DB2_JEWEL360
    };



    /**
     * get product name by id
     */
    public static String getProductNameById(String id, Activity activity) {

        // Linear scan in which the first id that contains the argument as a substring wins, so a
        // full id or a unique tail both work. For example, "jewel25" matches index 1
        // (ITEM_ID_JEWEL25) before the d_, cb1_ and other variants that also contain it. "jewel5"
        // matches index 0 even though "jewel50" also contains it. A null id makes String.contains
        // throw NullPointerException.
        for (int i = 0; i < itemCodeId.length; i++) {
            if (itemCodeId[i].contains(id)) {
                // Logs whether activity is null together with the id; activity must be non-null
                // whenever a match is found, because its resources supply the name.
                Util.dLog(null, (activity == null) + "  " + id);
                return activity.getResources().getString(itemNameId[i]);
            }
        }
        // Returned when no id matched, giving callers an empty string rather than null.
        return "";
    }

}
