/*
 * Log calls end here; only exceptions are passed on, to BugsenseHelper.sendException.
 */
package com.evnetro.app;

public class CustomLog {
	private static final String TAG = "GOQ";
	
	public static void d(String message){
	}
	
	public static void e(String message){
	}
	
	public static void ex(Exception e){
		BugsenseHelper.sendException(e);
	}
}
