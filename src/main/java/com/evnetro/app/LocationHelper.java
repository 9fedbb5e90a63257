/*
 * Wraps LocationManager updates for an activity: accurate fixes (50 m or better) go to a listener,
 * and a one-second timer reports ticks and a lost signal. locationUpdater forwards the first
 * accurate fix always and later ones only while serviceRunning is set. gpsSignalWatcher only
 * records the time of each accurate fix for the timer to check. requestLocationUpdates registers
 * both listeners and starts the timer; removeUpdates undoes both.
 */
package com.evnetro.app;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

public class LocationHelper {
	
	public interface LocationHelperListener {
		public void onLocationChanged(Location location);
		public void onTimerTick();
		public void onGpsEnabled();
		public void onGpsDisabled();
		public void onGpsSignalLost();
	}
	
	/**
	 * Status values kept in gpsStatus, which starts at 0, the same as DISABLED; the PROVIDER_
	 * constants are the flag values for requestLocationUpdates.
	 */
	public static final int WAITING = 1;
	public static final int UPDATING = 2;
	public static final int DISABLED = 0;
	public static final int SIGNAL_LOST = 4;
	public static final int PROVIDER_ALL = 5;
	public static final int PROVIDER_GPS = 6;
	public static final int PROVIDER_NETWORK = 7;
	
	private final long SIGNAL_LOST_TIMEOUT = 5000;
	private final float GPS_ACCURACY = 50.0f;
	private int gpsStatus = 0;
	private Activity activity;
	private LocationManager gps_manager;
	private boolean serviceRunning = false;
	private boolean autostart = false;
	private LocationHelperListener listener = null;
	private long last_fix_time = 0;
	private boolean first_fix = true;
	private Handler handler = new Handler();
	
	private LocationListener locationUpdater = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {		
			//Filter out points with low accuracy
			if (location.getAccuracy() <= GPS_ACCURACY) {			
				if (gpsStatus != UPDATING) gpsStatus = UPDATING;
				//On very first point
				if (first_fix) {
					// With autostart, the first fix switches forwarding on; without it, the first
					// fix is still reported once but later ones wait for resumeUpdates.
					if (autostart) { serviceRunning = true; } //AUTOSTART
					Toast.makeText(activity, "GPS signal found!", Toast.LENGTH_SHORT).show();
					first_fix = false;
					if (listener != null) listener.onLocationChanged(location);
				}
				//Is the service running? (a first fix is reported once, above)
				else if (serviceRunning) {
					//listener not NULL?
					if (listener != null) listener.onLocationChanged(location);
				}
			}
		}
		@Override
		public void onProviderDisabled(String provider) {
			gpsStatus = DISABLED;
			if (listener != null) listener.onGpsDisabled();
		}
		@Override
		public void onProviderEnabled(String provider) {
			gpsStatus = WAITING;
			Toast.makeText(activity, "Waiting for GPS signal...", Toast.LENGTH_SHORT).show();
			if (listener != null) listener.onGpsEnabled();
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	/**
	 * Registered with zero minimum distance, so it hears fixes even when the device barely moves,
	 * while locationUpdater asks for 10 m steps; this keeps last_fix_time current for a stationary
	 * device.
	 */
	private LocationListener gpsSignalWatcher = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			if (location.getAccuracy() <= GPS_ACCURACY)	last_fix_time = System.currentTimeMillis();
		}
		@Override
		public void onProviderDisabled(String provider) {}
		@Override
		public void onProviderEnabled(String provider) {}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};
	private Runnable gpsSignalWatcher_timer = new Runnable(){
	    public void run() {		
	    	// Needs at least one earlier accurate fix and a provider not disabled; for example a
	    	// last fix at 10000 ms is reported lost at 15000 ms. The check repeats every second
	    	// until a new fix arrives, so onGpsSignalLost fires on each tick meanwhile.
	    	if ((System.currentTimeMillis() - last_fix_time >= SIGNAL_LOST_TIMEOUT) && (last_fix_time > 0) && (gpsStatus != DISABLED))	{
    			gpsStatus = SIGNAL_LOST;
    			if (listener != null) listener.onGpsSignalLost();
	    	}
			if (serviceRunning) {
				if (listener != null) listener.onTimerTick();
			}
	        handler.postDelayed(this, 1000);
	    }
	};		
	
	public LocationHelper(Activity activity) {
		this.activity = activity;
	}
	
	public void setLocationHelperListener(LocationHelperListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Flags other than the three PROVIDER_ values register no listener, yet the timer still starts
	 * and the status still becomes WAITING.
	 */
	public void requestLocationUpdates(int flag, boolean autostart) {
		//Set autostart mode
		this.autostart = autostart;
		//Init GPS Manager
		if (gps_manager == null) 
			gps_manager = (LocationManager)activity.getSystemService(Context.LOCATION_SERVICE);
		//Enable GPS provider if wanted
		if ((flag == LocationHelper.PROVIDER_ALL) || (flag == LocationHelper.PROVIDER_GPS)) {
			gps_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 10, locationUpdater);//10 meters
			gps_manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsSignalWatcher);
			CustomLog.d("GPS Provider enabled!");
		}
		//Enable network provider if wanted
		if ((flag == LocationHelper.PROVIDER_ALL) || (flag == LocationHelper.PROVIDER_NETWORK)) {
			gps_manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 10, locationUpdater);//10 meters
			gps_manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, gpsSignalWatcher);
			CustomLog.d("Network Provider enabled!");
		}
		//Start Watcher Task
		handler.post(gpsSignalWatcher_timer);
		//GPS Status
		gpsStatus = WAITING;
		Toast.makeText(activity, "Waiting for GPS signal...", Toast.LENGTH_SHORT).show();
		//Autostart takes effect on the first fix
		serviceRunning = false;
		
	}
	
	/**
	 * Pausing and resuming only gate forwarding of fixes and ticks; providers stay registered and
	 * lost-signal checks continue.
	 */
	public void pauseUpdates() {
		serviceRunning = false;
	}
	
	public void resumeUpdates() {
		serviceRunning = true;
	}
	
	/**
	 * Needs an earlier requestLocationUpdates, which creates gps_manager.
	 */
	public void removeUpdates() {
		gps_manager.removeUpdates(locationUpdater);
		gps_manager.removeUpdates(gpsSignalWatcher);
		handler.removeCallbacks(gpsSignalWatcher_timer);
	}
	
	public int getGpsStatus() {
		return gpsStatus;
	}
	
	public boolean isServiceRunning() {
		return serviceRunning;
	}
	
}
