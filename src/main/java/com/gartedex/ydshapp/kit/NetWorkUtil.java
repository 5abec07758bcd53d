/*
 * Static helpers that ask ConnectivityManager whether any network is connected, whether the active
 * one is Wi-Fi, its type code, and a coarse generation label. Each call reads the current system
 * state again and keeps nothing between calls.
 */
package com.gartedex.ydshapp.kit;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetWorkUtil {
	
	private static String NETWORK_CLASS_WIFI="Wifi";
	/**
	 * Labels that getNetTypeName returns for mobile subtypes.
	 */
	private static String NETWORK_CLASS_2_G="2G";
	private static String NETWORK_CLASS_3_G="3G";
	private static String NETWORK_CLASS_4_G="4G";

	/**
	 * Checks every network the system reports, not just the active one, and stops at the first
	 * connected one. Returns false if the service or the list is null.
	 */
	public static boolean isNetConnected(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] infos = cm.getAllNetworkInfo();
			if (infos != null) {
				for (NetworkInfo info : infos) {
					if (info.isConnected()) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

    public static boolean isWifi(Context context){
    	ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = cm.getActiveNetworkInfo(); 
    	return networkInfo!=null && networkInfo.isConnected() && networkInfo.getType()==ConnectivityManager.TYPE_WIFI;
    }

	/**
	 * Returns a ConnectivityManager type constant such as TYPE_WIFI for the connected active
	 * network, or -1 when there is no connected active network.
	 */
	public static int getNetType(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = cm.getActiveNetworkInfo(); 
    	return networkInfo!=null && networkInfo.isConnected()?networkInfo.getType():-1;
	}

	/**
	 * Returns "wifi" on Wi-Fi. Otherwise it maps the subtype of the connected active network (a
	 * TelephonyManager network type) to "2G", "3G" or "4G". Values not listed give "".
	 */
	public static String getNetTypeName(Context context){
		String result="";
		if (isWifi(context)){
			result="wifi";
		}else{
			// The subtype is read only after getNetType saw a connected active network; otherwise
			// net is -1, which matches no case, and the result stays empty.
			int  net= getNetType(context) == -1 ? -1 : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getSubtype();
			// Example: LTE gives "4G", HSPA+ gives "3G" and GPRS gives "2G"; any subtype not
			// listed here leaves "".
			switch (net) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
				result=NETWORK_CLASS_2_G;//"GPRS":
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				result=NETWORK_CLASS_2_G;//"EDGE":
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				result=NETWORK_CLASS_3_G;//"UMTS":
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				result=NETWORK_CLASS_3_G;//"HSDPA":
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				result=NETWORK_CLASS_3_G;//"HSUPA":
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				result=NETWORK_CLASS_3_G;//"HSPA":
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				result=NETWORK_CLASS_2_G;//"CDMA":
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				result=NETWORK_CLASS_3_G;//"CDMA - EvDo rev. 0":
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				result=NETWORK_CLASS_3_G;//"CDMA - EvDo rev. A":
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				result=NETWORK_CLASS_3_G;//"CDMA - EvDo rev. B":
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				result=NETWORK_CLASS_2_G;//"CDMA - 1xRTT":
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				result=NETWORK_CLASS_4_G;//"LTE":
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				result=NETWORK_CLASS_3_G;//"CDMA - eHRPD":
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				result=NETWORK_CLASS_2_G;//"iDEN":
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				result=NETWORK_CLASS_3_G;//"HSPA+":
				break;
			}
		}
		return result;
	}
}
