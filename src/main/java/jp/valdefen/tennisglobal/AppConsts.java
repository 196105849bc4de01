/*
 * Holds the store product ids and their matching display-name resources, and maps a product id
 * back to its localized name. Loading the class also loads the native library behind
 * getAppLicenseKey, so the first use of AppConsts pulls that library in. itemNameId and itemCodeId
 * are parallel arrays: entry i of one names entry i of the other, so the two must be edited
 * together and kept in the same order. appContext and versionName are mutable shared state
 * assigned from outside this class.
 */
package jp.valdefen.tennisglobal;

import android.app.Activity;
import android.content.Context;

import jp.valdefen.util.Util;

public final class AppConsts{
	/**
	 * Implemented in native code. It can be called only because the static block below loads the
	 * library when the class initialises.
	 */
	public static native String getAppLicenseKey();
	static {System.loadLibrary("appconsts");}

	/**
	 * Used by AppHelper.showList to start a service. It stays null until assigned, so it must be
	 * set before that call.
	 */
	public static Context appContext;
	public static String versionName = "";
	public static final String GATrackingID = "UA-00000000-0";
	
	public static final int PURCHASE_ITEM_COUNT = 11;

	/**
	 * Every product id below starts with this prefix.
	 */
	public static final String SHOPITEM_PREFIX = "jp.valdefen.tennisglobal.";

	/**
	 * The same six amounts repeat in each group below: 5, 25, 50, 125, 250 and 360. The group tag
	 * (none, d_, cb1_, cb2_, db1_ or db2_) follows the prefix.
	 */
	public static final String ITEM_ID_JEWEL5 	= "jp.valdefen.tennisglobal.jewel5";
	public static final String ITEM_ID_JEWEL25 	= "jp.valdefen.tennisglobal.jewel25";
	public static final String ITEM_ID_JEWEL50 	= "jp.valdefen.tennisglobal.jewel50";
	public static final String ITEM_ID_JEWEL125 = "jp.valdefen.tennisglobal.jewel125";
	public static final String ITEM_ID_JEWEL250 = "jp.valdefen.tennisglobal.jewel250";
	public static final String ITEM_ID_JEWEL360 = "jp.valdefen.tennisglobal.jewel360";

	public static final String ITEM_ID_D_JEWEL5	= "jp.valdefen.tennisglobal.d_jewel5";
	public static final String ITEM_ID_D_JEWEL25 	= "jp.valdefen.tennisglobal.d_jewel25";
	public static final String ITEM_ID_D_JEWEL50 	= "jp.valdefen.tennisglobal.d_jewel50";
	public static final String ITEM_ID_D_JEWEL125 = "jp.valdefen.tennisglobal.d_jewel125";
	public static final String ITEM_ID_D_JEWEL250 = "jp.valdefen.tennisglobal.d_jewel250";
	public static final String ITEM_ID_D_JEWEL360 = "jp.valdefen.tennisglobal.d_jewel360";

	public static final String ITEM_ID_CB1_JEWEL5	= "jp.valdefen.tennisglobal.cb1_jewel5";
	public static final String ITEM_ID_CB1_JEWEL25 	= "jp.valdefen.tennisglobal.cb1_jewel25";
	public static final String ITEM_ID_CB1_JEWEL50 	= "jp.valdefen.tennisglobal.cb1_jewel50";
	public static final String ITEM_ID_CB1_JEWEL125 = "jp.valdefen.tennisglobal.cb1_jewel125";
	public static final String ITEM_ID_CB1_JEWEL250 = "jp.valdefen.tennisglobal.cb1_jewel250";
	public static final String ITEM_ID_CB1_JEWEL360 = "jp.valdefen.tennisglobal.cb1_jewel360";

	public static final String ITEM_ID_CB2_JEWEL5	= "jp.valdefen.tennisglobal.cb2_jewel5";
	public static final String ITEM_ID_CB2_JEWEL25 	= "jp.valdefen.tennisglobal.cb2_jewel25";
	public static final String ITEM_ID_CB2_JEWEL50 	= "jp.valdefen.tennisglobal.cb2_jewel50";
	public static final String ITEM_ID_CB2_JEWEL125 = "jp.valdefen.tennisglobal.cb2_jewel125";
	public static final String ITEM_ID_CB2_JEWEL250 = "jp.valdefen.tennisglobal.cb2_jewel250";
	public static final String ITEM_ID_CB2_JEWEL360 = "jp.valdefen.tennisglobal.cb2_jewel360";

	public static final String ITEM_ID_DB1_JEWEL5	= "jp.valdefen.tennisglobal.db1_jewel5";
	public static final String ITEM_ID_DB1_JEWEL25 	= "jp.valdefen.tennisglobal.db1_jewel25";
	public static final String ITEM_ID_DB1_JEWEL50 	= "jp.valdefen.tennisglobal.db1_jewel50";
	public static final String ITEM_ID_DB1_JEWEL125 = "jp.valdefen.tennisglobal.db1_jewel125";
	public static final String ITEM_ID_DB1_JEWEL250 = "jp.valdefen.tennisglobal.db1_jewel250";
	public static final String ITEM_ID_DB1_JEWEL360 = "jp.valdefen.tennisglobal.db1_jewel360";

	public static final String ITEM_ID_DB2_JEWEL5	= "jp.valdefen.tennisglobal.db2_jewel5";
	public static final String ITEM_ID_DB2_JEWEL25 	= "jp.valdefen.tennisglobal.db2_jewel25";
	public static final String ITEM_ID_DB2_JEWEL50 	= "jp.valdefen.tennisglobal.db2_jewel50";
	public static final String ITEM_ID_DB2_JEWEL125 = "jp.valdefen.tennisglobal.db2_jewel125";
	public static final String ITEM_ID_DB2_JEWEL250 = "jp.valdefen.tennisglobal.db2_jewel250";
	public static final String ITEM_ID_DB2_JEWEL360 = "jp.valdefen.tennisglobal.db2_jewel360";

	/**
	 * Not listed in itemCodeId, so looking it up with getProductNameById yields the empty string.
	 */
	public static final String ITEM_ID_ADS_REMOVER = "jp.valdefen.tennisglobal.removeads";
	
	// 新規追加のときは、バイナリ直打ちでなくitemCodeIdに追加のこと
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
		R.string.item_name_db2_jewel360,
	};
	/**
	 * Holds the same six groups in the same order as itemNameId, 36 entries in each. For example,
	 * index 6 pairs ITEM_ID_D_JEWEL5 with item_name_d_jewel5.
	 */
	public static final String itemCodeId[] = {
		ITEM_ID_JEWEL5,
		ITEM_ID_JEWEL25 ,
		ITEM_ID_JEWEL50 ,
		ITEM_ID_JEWEL125,
		ITEM_ID_JEWEL250,
		ITEM_ID_JEWEL360,

		ITEM_ID_D_JEWEL5,
		ITEM_ID_D_JEWEL25,
		ITEM_ID_D_JEWEL50,
		ITEM_ID_D_JEWEL125,
		ITEM_ID_D_JEWEL250,
		ITEM_ID_D_JEWEL360,

		ITEM_ID_CB1_JEWEL5,
		ITEM_ID_CB1_JEWEL25,
		ITEM_ID_CB1_JEWEL50,
		ITEM_ID_CB1_JEWEL125,
		ITEM_ID_CB1_JEWEL250,
		ITEM_ID_CB1_JEWEL360,

		ITEM_ID_CB2_JEWEL5,
		ITEM_ID_CB2_JEWEL25,
		ITEM_ID_CB2_JEWEL50,
		ITEM_ID_CB2_JEWEL125,
		ITEM_ID_CB2_JEWEL250,
		ITEM_ID_CB2_JEWEL360,

		ITEM_ID_DB1_JEWEL5,
		ITEM_ID_DB1_JEWEL25,
		ITEM_ID_DB1_JEWEL50,
		ITEM_ID_DB1_JEWEL125,
		ITEM_ID_DB1_JEWEL250,
		ITEM_ID_DB1_JEWEL360,

		ITEM_ID_DB2_JEWEL5,
		ITEM_ID_DB2_JEWEL25,
		ITEM_ID_DB2_JEWEL50,
		ITEM_ID_DB2_JEWEL125,
		ITEM_ID_DB2_JEWEL250,
		ITEM_ID_DB2_JEWEL360,
	};

    /*
     * Purchase id
     * @param String productid
     * @param Activity activity
     */
    public static String getProductNameById(String productid, Activity activity)
    {
        // Returned unchanged when no entry matches, so callers get an empty string rather than
        // null.
        String productNameCode = "";

        for(int i=0; i < itemCodeId.length; i++)
        {
        	// This is a substring test, and the first hit in array order wins. A productid of
        	// "jewel5" is contained in ITEM_ID_JEWEL5 at index 0 and also in ITEM_ID_JEWEL50, but
        	// the loop stops at index 0. A full id still lands on its own entry, because any
        	// longer id that contains it, such as the jewel50 id containing the jewel5 id, comes
        	// later in the array.
        	if (itemCodeId[i].contains(productid))
        	{
        		Util.dLog(null, (activity == null)+"  "+productid);
        		// activity must be non-null here. The name is resolved through its resources, so
        		// it follows the device's current language.
        		productNameCode = activity.getResources().getString(itemNameId[i]);
        		break;
        	}
        }

        return productNameCode;
    }
}
