package com.evmenex.showbaby.utils;

public class TimeUtils {

	/** A duration in milliseconds as "m:ss", for example 65000 as "1:05". */
	public static String min_time(long ms) {
		long s = ms / 1000;
		return s / 60 + ":" + (s % 60 < 10 ? "0" : "") + s % 60;
	}
}
