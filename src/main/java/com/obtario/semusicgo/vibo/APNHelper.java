/*
 * Checks whether the device's SIM and preferred APN match one fixed APN entry, and reports whether
 * the active network is mobile or Wi-Fi. isViboAPN first gates on the SIM operator code.
 * recordNowAPNSetting then stores the preferred APN's row id in the shared static default_APN_id.
 * getAPNposition scans the rows from getAPNList for one whose name, proxy, port, MCC and MNC all
 * equal the target constants, and equal ids mean the preferred APN is the target. Any exception
 * during the lookup counts as a match and sets bCanotIdentity.
 */
package com.obtario.semusicgo.vibo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

//Query APN setting on Android OS
public class APNHelper {

	public static final Uri APN_TABLE_URI = Uri
			.parse("content://telephony/carriers");// APN
	// table
	// uri
	public static final Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");// default
																// APN
																// uri
	public final static int NETWORKSTATE_NONE = -1;
	/**
	 * Return codes of getUserNetwork; NETWORKSTATE_NONE (-1) also covers an active network that is
	 * neither mobile nor Wi-Fi.
	 */
	public final static int NETWORKSTATE_MOBILE = 0;
	public final static int NETWORKSTATE_WIFI = 1;
	/**
	 * Shared static, overwritten by each recordNowAPNSetting call with the preferred row's id; it
	 * is -1 until first set and keeps its old value when the preferred-APN query returns null.
	 */
	public static int default_APN_id = -1;// original APN id

	/**
	 * A row must equal all five target values, compared case-insensitively, for getAPNposition to
	 * accept it.
	 */
	private static final String TARGET_APN = "vibo";
	private static final String TARGET_PROXY = "172.24.128.36";
	private static final String TARGET_PORT = "8080";
	private static final String TARGET_MCC = "466";
	private static final String TARGET_MNC = "89";
	/**
	 * Set when the APN lookup threw, so a true result from isViboAPN was not confirmed; nothing in
	 * this class clears it again.
	 */
	public static boolean bCanotIdentity = false;

	/**
	 * Returns true only when the SIM operator code contains 46689 and either the preferred id
	 * equals the target row's id or the lookup threw. For example, preferred id 7 and target row 7
	 * gives true, while preferred id 7 with no target row (-1) gives false.
	 */
	public static boolean isViboAPN(Context context) {
		boolean isVibo = false;
		TelephonyManager telMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Get SIM card operator code (MCC + MNC), only 466-89 is checked
		String simOperator = telMgr.getSimOperator();
		// contains rather than equals, so any operator string holding these digits passes.
		if (simOperator.contains("46689")) {
			try {
				// Must run first: it sets default_APN_id, which the comparison below reads.
				recordNowAPNSetting(context);
				// -1 on both sides means no preferred APN and no target row, not a match.
				if(default_APN_id == getAPNposition(context) && default_APN_id != -1)
					isVibo = true;
				
			} catch (Exception e) {
				e.printStackTrace();
				// A failed lookup counts as a match, and this flag records that it was not
				// verified.
				bCanotIdentity = true;
				isVibo = true;
			}
		}
		return isVibo;
	}

	// check network wifi or mobile phone
	public static int getUserNetwork(Context context) {
		// Only the active network is inspected; with none active, or one of another type, the
		// result is NETWORKSTATE_NONE.
		ConnectivityManager mgrConnectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = mgrConnectivity.getActiveNetworkInfo();
		if (activeNetwork != null) {
			// connected to the mobile provider's data plan
			if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				return NETWORKSTATE_MOBILE;
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				// connected to wifi
				return NETWORKSTATE_WIFI;
			}
		}
		return NETWORKSTATE_NONE;
	}

	public static List<APN> getAPNList(Context context) {
		// A null projection fetches all columns, and a null cursor yields an empty list rather
		// than an error.
		Cursor cursor = context.getContentResolver().query(APN_TABLE_URI, null,
				null, null, null);
		List<APN> apnList = new ArrayList<APN>();
		while (cursor != null && cursor.moveToNext()) {
			// Columns are looked up by name, so their order in the table does not matter.
			APN p = new APN(cursor.getInt(cursor.getColumnIndex("_id")),
					cursor.getString(cursor.getColumnIndex("apn")),
					cursor.getString(cursor.getColumnIndex("port")),
					cursor.getString(cursor.getColumnIndex("proxy")),
					cursor.getString(cursor.getColumnIndex("mcc")),
					cursor.getString(cursor.getColumnIndex("mnc")));
			apnList.add(p);
		}
		if (cursor != null) {
			cursor.close();
		}
		return apnList;
	}

	public static void recordNowAPNSetting(Context context) {
		// Get APN ID
		ContentResolver resolver = context.getContentResolver();
		// Only the first row is read; its _id is parsed from a string, and a null or non-numeric
		// value throws NumberFormatException to the caller.
		Cursor cr = resolver.query(PREFERRED_APN_URI, null, null, null, null);
		if (cr != null) {
			try {
				cr.moveToFirst();
				default_APN_id = Integer.valueOf(cr.getString(cr
						.getColumnIndex("_id")));
			} finally {
				// Runs even when parsing throws, so the cursor is never left open.
				cr.close();
			}
		}
	}

	/**
	 * Returns the _id of the first matching row in provider order, or -1 if no row matches.
	 */
	public static int getAPNposition(Context context) {
		int index = -1;
		List<APN> apnList = getAPNList(context);
		for (APN apn : apnList) {
			// The constants are the receivers, so a null column just compares unequal instead of
			// throwing.
			if (TARGET_APN.equalsIgnoreCase(apn.getAPN())
					&& TARGET_PROXY.equalsIgnoreCase(apn.getProxy())
					&& TARGET_PORT.equalsIgnoreCase(apn.getPort())
					&& TARGET_MCC.equalsIgnoreCase(apn.getMCC())
					&& TARGET_MNC.equalsIgnoreCase(apn.getMNC())) {
				index = apn.getId();
				break;
			}
		}
		return index;
	}

	// One row of the APN table
	public static class APN {

		/**
		 * Values taken from one cursor row; the text fields stay strings as stored and may be
		 * null.
		 */
		private int id;
		private String apn;
		private String port;
		private String proxy;
		private String mcc;
		private String mnc;

		public APN(int id, String apn, String port, String proxy, String mcc,
				String mnc) {
			this.id = id;
			this.apn = apn;
			this.port = port;
			this.proxy = proxy;
			this.mcc = mcc;
			this.mnc = mnc;
		}

		public int getId() {
			return id;
		}

		public String getAPN() {
			return apn;
		}

		public String getPort() {
			return port;
		}

		public String getProxy() {
			return proxy;
		}

		public String getMCC() {
			return mcc;
		}

		public String getMNC() {
			return mnc;
		}
	}
}
