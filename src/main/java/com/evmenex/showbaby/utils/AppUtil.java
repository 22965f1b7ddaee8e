package com.evmenex.showbaby.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtil {

	/**
	 * The logged-in user's token, kept in the prefs "input" beside phone and pwd; "" when nobody
	 * is logged in.
	 */
	public static String token(Context context) {
		return context.getSharedPreferences("input", Context.MODE_PRIVATE).getString("token", "");
	}

	public static boolean checkNetWork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
