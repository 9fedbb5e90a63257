package com.evnetro.app;

import android.content.Context;

import java.util.concurrent.TimeUnit;

public class DataFormatter {

	/**
	 * Milliseconds to HH:MM:SS. Hours do not wrap at 24: 90061000 ms gives "25:01:01".
	 */
	public static String getFormattedTime(long time){
		return String.format("%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(time),
				TimeUnit.MILLISECONDS.toMinutes(time) -  
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)), 
				TimeUnit.MILLISECONDS.toSeconds(time) - 
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));
	}
	
	public static String getFormattedDistance(Context context, int distance){
		String dist;
		
		if(StorageHelper.getUnitMeters(context)) {
			if (distance < 1000) {
				dist = String.valueOf(distance) + " m";
			}
			else {
				// Truncates to two decimals rather than rounding: 1999 m gives 1.99 km. A whole
				// value prints as "1.0 km". The miles branch does the same with 1760 yards a mile.
				dist = String.valueOf((Math.floor(Double.parseDouble(String.valueOf(distance)) * 100 / 1000)/100) + " km");
			}
		}
		else {
			// Distances arrive in metres: 1500 m is 1640 yd.
			distance = (int) (distance / 0.9144);
			if (distance < 1760) {
				dist = String.valueOf(distance) + " yd";
			}
			else {
				dist = String.valueOf((Math.floor(Double.parseDouble(String.valueOf(distance)) * 100 / 1760)/100) + " mi");
			}
		}
		
		
		return dist;
	}
}
