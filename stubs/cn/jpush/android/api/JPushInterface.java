/*
 * Stand-in for the JPush client SDK (cn.jpush.android.api.JPushInterface). The push service
 * cannot be had here, so this keeps only the state the app sets: started, stopped or resumed,
 * and the daily silence time. No message is ever delivered.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean debug, inited, stopped;
	/** Silence window as {startHour, startMinute, endHour, endMinute}; all zero means none. */
	private static final int[] silence = new int[4];

	public static void setDebugMode(boolean enable) {
		debug = enable;
	}

	public static void init(Context context) {
		inited = true;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return !inited || stopped;
	}

	public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
		silence[0] = startHour;
		silence[1] = startMinute;
		silence[2] = endHour;
		silence[3] = endMinute;
	}
}
