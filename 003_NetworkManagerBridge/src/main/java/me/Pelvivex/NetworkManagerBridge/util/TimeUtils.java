package me.Pelvivex.NetworkManagerBridge.util;

public class TimeUtils {

	/**
	 * 20 ticks per second, so one minute is 1200 ticks; getMinuteTicks(5) returns 6000. A null
	 * argument throws on unboxing.
	 */
	private static Long second = 20l;
	private static Long minute = second * 60;
	
	public static Long getMinuteTicks(Integer minutes) {
		return minute * minutes;
	}
	
}
