/*
 * Runs a GPS check-in quest screen: it takes the target place name from the first quest's JSON
 * params, follows GPS fixes, looks up a matching nearby place and shows both positions on a Google
 * map. Each fix moves player_marker, and while no place is marked it starts a place search whose
 * callback adds place_marker and fits the camera around both markers. A one-second stopwatch
 * runnable on the shared handler counts seconds since the last fix and shows a signal-lost banner
 * after the timeout. Check-in succeeds only when both markers exist and are under 10 m apart, and
 * the finish dialog hands the checked_in flag to the summary screen.
 */
package com.evnetro.app;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnetro.app.GOQClient.RequestCompleteListener;
import com.evnetro.app.GOQPlacesAPIClient.PlaceReceivedListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestCheckInFragment extends Fragment implements LocationListener {
	LatLng player_location;
	SupportMapFragment mapFragment;
	GoogleMap map;
	Marker place_marker = null;
	Marker player_marker = null;
	GOQPlacesAPIClient places_client;
	String place_name;
	float camera_zoom = 17;
	boolean checked_in = false;
	Handler handler = new Handler();
	/**
	 * Counts stopwatch ticks, one per second while the runnable keeps reposting itself.
	 */
	int total_duration_time = 0;
	/**
	 * Holds the tick count at the latest fix, so total_duration_time minus this value is the
	 * number of seconds without a fix.
	 */
	int last_location_fix_time = 0;
	/**
	 * Keeps onLocationChanged from posting the stopwatch runnable a second time while it is
	 * already ticking.
	 */
	boolean stopwatch_running = false;
	/**
	 * Set once the place callback adds its marker; from then on fixes no longer start place
	 * searches.
	 */
	boolean place_marked = false;
	/**
	 * Measured in stopwatch ticks, so 15 means about 15 seconds without a fix.
	 */
	final int SIGNAL_LOST_TIMEOUT = 15;
	QuestGroup group;
	LocationManager gps_manager;
	String provider;
	// UI
	LinearLayout layoutGpsStatus;
	ImageView imageViewGpsStatus;
	TextView textViewGpsStatus;
	TextView checked_in_here_txt;
	TextView distance_txt;
	Button check_in;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.quest_check_in, container, false);
		FontImport.setFont(getActivity(),v);
		
		// The arguments must carry a serializable "group", and only its first quest is read.
		group = (QuestGroup)getArguments().getSerializable("group");
		
		// Stays empty if the params cannot be parsed or lack "PLACE"; the place search and the
		// statistics key then use the empty name.
		place_name = "";
		try {
			JSONObject obj = new JSONObject(group.getQuest(0).getParams());
			place_name = obj.getString("PLACE");
		} catch (JSONException e) {
			CustomLog.ex(e);
		}

		// setup UI
		layoutGpsStatus = (LinearLayout)v.findViewById(R.id.layoutGpsStatus);
		imageViewGpsStatus = (ImageView)v.findViewById(R.id.imageViewGpsStatus);
		textViewGpsStatus = (TextView)v.findViewById(R.id.textViewGpsStatus);
		checked_in_here_txt = (TextView)v.findViewById(R.id.checked_in_here_txt);
		distance_txt = (TextView)v.findViewById(R.id.distance_txt);
		
		gps_manager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		provider = LocationManager.GPS_PROVIDER;
		
		// setup Google Maps
		mapFragment = (SupportMapFragment)getFragmentManager().findFragmentById(R.id.map);
		map = mapFragment.getMap();
		map.setOnCameraChangeListener(new OnCameraChangeListener() {
			@Override public void onCameraChange(CameraPosition cam) {
				CustomLog.d("zoom "+String.valueOf(cam.zoom));
			}
		});
		
		// setup Google Places API
		places_client = new GOQPlacesAPIClient(getActivity());
		places_client.setOnPlaceReceivedListener(new PlaceReceivedListener() {
			@Override public void onPlaceReceived(JSONObject place) {
				try {
					// This local shadows the field: the marker title uses the name returned by the
					// API, while the field keeps the quest's name for the stats key and the
					// summary.
					String place_name = place.getString("name");
					JSONObject location = place.getJSONObject("geometry")
							.getJSONObject("location");
					LatLng place_location = new LatLng(
							Double.valueOf(location.getString("lat")),
							Double.valueOf(location.getString("lng")));
					place_marker = map.addMarker(new MarkerOptions()
							.position(place_location).title(place_name));
					// player_marker is already set here, because searches start only from
					// onLocationChanged after that marker has been created.
					distance_txt.setText(String.valueOf(GetDistanceBetweenMarkers(player_marker, place_marker)));
					place_marked = true;
					// The first framing jumps without animation; later fixes animate instead.
					updateZoom(false);
				} catch (JSONException e) {
					CustomLog.ex(e);
				}
			}
		});
		
		check_in = (Button)v.findViewById(R.id.check_in);
		check_in.setOnClickListener(new OnClickListener() {
			@Override public void onClick(View arg0) {
				if(player_marker == null || place_marker == null) {
					Toast.makeText(getActivity(),"Waiting for GPS signal...",Toast.LENGTH_SHORT).show();
				} else {					
					// The distance is in whole meters after rounding, so 9.6 m rounds to 10 and is
					// rejected as too far.
					if(GetDistanceBetweenMarkers(player_marker, place_marker) < 10) {
						Toast.makeText(getActivity(),"Checked-in!",Toast.LENGTH_SHORT).show();
						checked_in = true;
					} else {
						Toast.makeText(getActivity(),"You are too far! >10m",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		
		Button back_btn = (Button)v.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { showBackDialog(); }
		});
		
		Button finish_btn = (Button)v.findViewById(R.id.finish_btn);
		finish_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) { showFinishDialog(); }
		});
		
		// send GOQ request to check player stats
		GOQClient client = new GOQClient(this);
		client.setOnRequestCompleteListener(new RequestCompleteListener() {
			@Override public void onRequestComplete(String method, String result) {
				try {
					JSONObject json = new JSONObject(result);
					// For a place named "cafe" the key is "T_CHECKIN_CAFE"; Locale.US keeps the
					// uppercasing the same whatever the device locale.
					checked_in_here_txt.setText(json.getString("T_CHECKIN_"+place_name.toUpperCase(Locale.US)));
				} catch (JSONException e) {
					CustomLog.ex(e);
				}
			}
		});
		client.sendRequest(new GOQMethod().GetPlayerStatistics());
		
		// set-up location manager
		gps_manager.requestLocationUpdates(provider, 0, 10, this);
		Toast.makeText(getActivity(),"Waiting for GPS signal...",Toast.LENGTH_SHORT).show();
		
		return v;
	}
	
	/**
	 * Finish the current quest
	 */
	private void showFinishDialog() {
		final GOQDialog dialog = new GOQDialog(getActivity());
		dialog.setTitle(getString(R.string.quest_finish_title));
		dialog.setMessage(getString(R.string.quest_finish_message));
		dialog.setLeftButton(getString(R.string.no), new OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(getString(R.string.yes), new OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();
				QuestSummaryFragment frag = new QuestSummaryFragment();
				Bundle args = new Bundle();
				args.putSerializable("group", group);
				args.putString("place", place_name);
				args.putBoolean("checked_in", checked_in);
				frag.setArguments(args);
				// Leaves the quest screen first, then shows the summary with the group, the place
				// name and the check-in result.
				GOQFragmentManager.goBack(getActivity());
				GOQFragmentManager.switchFragmentPanel(getActivity(),frag);
			}
		});
		dialog.show();
	}
	
	/**
	 * Get out of the quest
	 */
	private void showBackDialog() {
		final GOQDialog dialog = new GOQDialog(getActivity());
		dialog.setTitle(getString(R.string.quest_back_title));
		dialog.setMessage(getString(R.string.quest_back_message));
		dialog.setLeftButton(getString(R.string.no), new OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.setRightButton(getString(R.string.yes), new OnClickListener() {
			@Override public void onClick(View view) {
				dialog.dismiss();
				GOQFragmentManager.goBack(getActivity());
			}
		});
		dialog.show();
	}
	
	@Override
	public void onDestroyView() {
		// release google maps
		SupportMapFragment map = (SupportMapFragment)getFragmentManager()
                .findFragmentById(R.id.map);
		// The map fragment is nested in this layout, so it is removed explicitly to avoid a
		// duplicate map id when the view is created again.
		if (map != null) {
			getFragmentManager().beginTransaction()
                    .remove(map).commit();
		}
		// release location manager
		gps_manager.removeUpdates(this);
		handler.removeCallbacks(update_stopwatch);
		super.onDestroyView();
	}

	@Override
	public void onLocationChanged(Location loc) {
		player_location = new LatLng(loc.getLatitude(), loc.getLongitude());
		if(player_marker == null) {
			Toast.makeText(getActivity(),"GPS signal found!",Toast.LENGTH_SHORT).show();
			player_marker = map.addMarker(new MarkerOptions().position(player_location)
					.title("You are here"));
		} else {
			player_marker.setPosition(player_location);
		}
		// The isBusy check stops repeated fixes from starting duplicate searches while one is
		// still pending.
		if(!place_marked && !places_client.isBusy())
			places_client.SearchNearbyPlace(loc.getLatitude(), loc.getLongitude(), place_name);
		// Resets the signal-lost countdown to zero seconds.
		last_location_fix_time = total_duration_time;
		// (re)start the stopwatch and hide the GPS status when a fix arrives
		if(!stopwatch_running) {
			layoutGpsStatus.setVisibility(View.INVISIBLE);
			stopwatch_running = true;
			handler.post(update_stopwatch);
		}
		// Until the place callback has run there is nothing to measure against, so distance and
		// camera wait for place_marker.
		if(place_marker != null){
			distance_txt.setText(String.valueOf(GetDistanceBetweenMarkers(player_marker, place_marker)));
			updateZoom(true);
		}
	}
	
	public int GetDistanceBetweenMarkers(Marker marker1, Marker marker2) {
		// Location.distanceBetween writes the distance in meters to results[0] and the bearings to
		// the other two slots.
		float results[] = { 0, 0, 0 };
		double player_lat = marker1.getPosition().latitude;
		double player_long = marker1.getPosition().longitude;
		double place_lat = marker2.getPosition().latitude;
		double place_long = marker2.getPosition().longitude;
		Location.distanceBetween(player_lat, player_long, place_lat, place_long, results);
		// Math.round on a float returns an int, for example 12.4 m becomes 12.
		return Math.round(results[0]);
	}
	
	/**
	 * Both markers must be non-null; the callers call this only after place_marker exists and a
	 * fix has set player_marker.
	 */
	public void updateZoom(boolean animate) {
		LatLngBounds.Builder b = new LatLngBounds.Builder();
		b.include(player_marker.getPosition());
		b.include(place_marker.getPosition());
		LatLngBounds bounds = b.build();
		// size and padding follow the smaller side of the map view
		int metrics = 0;
		// Uses a square of the shorter view side: a 600x900 view gives a 600x600 box with 100 px
		// padding (600/6).
		if(mapFragment.getView().getHeight() > mapFragment.getView().getWidth())
			metrics = mapFragment.getView().getWidth();
		else
			metrics = mapFragment.getView().getHeight();
		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds,metrics,metrics,metrics/6);
		if(animate)
			map.animateCamera(cu);
		else
			map.moveCamera(cu);
	}
	
	private Runnable update_stopwatch = new Runnable() {
		@Override public void run() {
			total_duration_time++;
			// Once 15 ticks pass without a fix, the banner is shown, spoken once and the runnable
			// stops reposting, so counting pauses until the next fix restarts it.
			if((total_duration_time-last_location_fix_time) >= SIGNAL_LOST_TIMEOUT) {
				if(layoutGpsStatus.getVisibility() != View.VISIBLE) {
					layoutGpsStatus.setVisibility(View.VISIBLE);
					imageViewGpsStatus.setImageResource(R.drawable.no_gps);
					textViewGpsStatus.setText(R.string.signal_lost);
					stopwatch_running = false;
					TTSManager.speak(getActivity(),"GPS signal, lost");
				}
			} else {
				// Reposts itself every second while the signal is fresh.
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override public void onProviderDisabled(String provider) {
		// Shows the GPS-disabled banner and halts the stopwatch, so the signal-lost timeout cannot
		// also fire.
		layoutGpsStatus.setVisibility(View.VISIBLE);
		imageViewGpsStatus.setImageResource(R.drawable.no_gps);
		textViewGpsStatus.setText(R.string.gps_disabled);
		handler.removeCallbacks(update_stopwatch);
		stopwatch_running = false;
	}

	@Override public void onProviderEnabled(String provider) {
		// Only hides the banner; the stopwatch resumes when the next fix arrives in
		// onLocationChanged.
		layoutGpsStatus.setVisibility(View.INVISIBLE);
	}

	@Override public void onStatusChanged(String provider, int status, Bundle extras) {
		CustomLog.d("status "+String.valueOf(status));
	}
}
