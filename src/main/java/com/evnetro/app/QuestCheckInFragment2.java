/*
 * Runs the check-in step for the first quest of a group. It reads the quest's PLACE parameter and
 * tracks the player's GPS position through LocationHelper. Once a position is known, it asks
 * GOQPlacesAPIClient for a matching nearby place, then keeps both markers, the distance label and
 * the camera in step as either side updates. The place search is started only from
 * onLocationChanged, so the player marker already exists when the place marker is added. A
 * separate GetPlayerStatistics request fills the "checked in here" text, and leaving the view
 * stops location updates.
 */
package com.evnetro.app;

import android.location.Location;
import android.os.Bundle;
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
import com.evnetro.app.LocationHelper.LocationHelperListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check-in screen for the first quest of a group. It shows the player and the target place on a
 * map, with the distance in whole metres or yards. Check-in succeeds only within 50 m, and the result goes
 * to the summary screen as "checked_in".
 */
public class QuestCheckInFragment2 extends Fragment {

	QuestGroup group;
	
	TextView checked_in_here_txt;
	TextView distance_txt;
	TextView distance_unit;
	Button check_in;

	MapView mapView;
	GoogleMap map;
	String place = "";
	String place_name = "";
	
	/**
	 * Stays null until the place search returns; the check-in button and the per-fix distance
	 * update both wait on it.
	 */
	Marker place_marker = null;
	
	LatLng player_location;
	Marker player_marker = null;
	
	GOQPlacesAPIClient places_client;
	
	LocationHelper locationHelper;
	
	//GPS INFO
	LinearLayout layoutGpsStatus;
	TextView textViewGpsStatus;
	ImageView imageViewGpsStatus;
	
	/**
	 * Set on a successful check-in and never reset, so walking away afterwards still reports a
	 * check-in to the summary.
	 */
	boolean checked_in = false;
	/**
	 * Keeps onLocationChanged from starting another nearby search once the place has been found.
	 */
	boolean place_marked = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.quest_check_in, container, false);

		FontImport.setFont(getActivity(), v);
		
		group = (QuestGroup) getArguments().getSerializable("group");
		
		place = "";
		
		// If the params are not JSON or lack PLACE, the exception is only logged and place keeps
		// the value set above.
		try {
			place = new JSONObject(group.getQuest(0).getParams()).getString("PLACE");
		} catch (JSONException e) {
			CustomLog.ex(e);
		}
		
		layoutGpsStatus = (LinearLayout) v.findViewById(R.id.layoutGpsStatus); 
		imageViewGpsStatus = (ImageView) v.findViewById(R.id.imageViewGpsStatus);
		textViewGpsStatus = (TextView) v.findViewById(R.id.textViewGpsStatus);
		
		checked_in_here_txt = (TextView) v.findViewById(R.id.checked_in_here_txt);
		distance_txt = (TextView) v.findViewById(R.id.distance_txt);
		distance_unit = (TextView) v.findViewById(R.id.distance_unit);
		
		// The preference only changes the label here; distances are always computed in metres and
		// converted at display time.
		if (StorageHelper.getUnitMeters(getActivity())) {
			distance_unit.setText("m");
		} else {
			distance_unit.setText("yd");
		}
		
		mapView = (MapView) v.findViewById(R.id.map);
		// MapView must get onCreate before getMap; its other lifecycle calls are forwarded by the
		// overrides at the end of the class.
		mapView.onCreate(savedInstanceState);
		
		map = mapView.getMap();
		map.getUiSettings().setMyLocationButtonEnabled(false);
		
		// Needed before updateZoom can build camera updates with CameraUpdateFactory.
		MapsInitializer.initialize(getActivity());
		
		locationHelper = new LocationHelper(getActivity());
		
		
		places_client = new GOQPlacesAPIClient(getActivity());
		places_client.setOnPlaceReceivedListener(new PlaceReceivedListener() {
			
			@Override
			public void onPlaceReceived(JSONObject place) {
				try {
					place_name = place.getString("name");
					
					JSONObject location = place.getJSONObject("geometry").getJSONObject("location");
					LatLng place_location = new LatLng(Double.valueOf(location.getString("lat")), Double.valueOf(location.getString("lng")));
					
					place_marker = map.addMarker(new MarkerOptions().position(place_location).title(place_name));
					
					// player_marker is non-null here because the search that leads to this
					// callback is only issued after onLocationChanged has created it.
					int distance_between = GetDistanceBetweenMarkers(player_marker ,place_marker);
					
		    		// Converts metres to yards by dividing by 0.9144 and truncating, so 100 m is
		    		// shown as 109 yd.
		    		distance_txt.setText(String.valueOf(StorageHelper.getUnitMeters(getActivity()) ? distance_between : (int) (distance_between / 0.9144)));
		    		
		    		place_marked = true;
		    		
		    		// The first framing jumps without animation; later framings from
		    		// onLocationChanged animate.
		    		updateZoom(false);
				} catch (JSONException e) {
					CustomLog.ex(e);
				}
				
			}
		});
				
		check_in = (Button) v.findViewById(R.id.check_in);
		check_in.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A missing marker means either there is no fix yet or the place has not loaded.
				if (player_marker == null || place_marker == null) {
					Toast.makeText(getActivity(), "Waiting for GPS signal...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				int distance_between = GetDistanceBetweenMarkers(player_marker, place_marker);
				
				// The threshold is in metres whatever the display unit: 49 m checks in, 50 m does
				// not.
				if (distance_between < 50) {
					Toast.makeText(getActivity(), "Checked-in!", Toast.LENGTH_SHORT).show();
					checked_in = true;
				} else {
					Toast.makeText(getActivity(), "You are too far! >50m", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Button back_btn = (Button) v.findViewById(R.id.back_btn);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showBackDialog();
			}
		});
		
		Button finish_btn = (Button) v.findViewById(R.id.finish_btn);
		finish_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFinishDialog();
			}
		});
		
		GOQClient client = new GOQClient(this);
		client.setOnRequestCompleteListener(new RequestCompleteListener() {
			
			@Override
			public void onRequestComplete(String method, String result) {
				try {
					JSONObject json = new JSONObject(result);
					// The key is built from the upper-cased place name, so "cafe" reads
					// T_CHECKIN_CAFE; Locale.US keeps the upper-casing the same on every device
					// language.
					checked_in_here_txt.setText(json.getString("T_CHECKIN_" + place.toUpperCase(Locale.US)));
				} catch (JSONException e) {
					CustomLog.ex(e);
				}
			}
		});
		client.sendRequest(new GOQMethod().GetPlayerStatistics());
		
		locationHelper.setLocationHelperListener(new LocationHelperListener() {
			
			@Override
            public void onTimerTick() {}
            
			@Override
            public void onGpsSignalLost() {
            	// The visibility check makes the spoken alert fire once per loss rather than on
            	// every callback while the signal is gone.
            	if (layoutGpsStatus.getVisibility() != View.VISIBLE) {
            		layoutGpsStatus.setVisibility(View.VISIBLE);
            		imageViewGpsStatus.setImageResource(R.drawable.no_gps);
            		textViewGpsStatus.setText(R.string.signal_lost);
            		TTSManager.speak(getActivity(), "GPS signal, lost");
            	}
            }
			
			@Override
            public void onGpsEnabled()
            {
            	layoutGpsStatus.setVisibility(View.GONE);
            }
			
			@Override
            public void onGpsDisabled()
            {
            	layoutGpsStatus.setVisibility(View.VISIBLE);
            	imageViewGpsStatus.setImageResource(R.drawable.no_gps);
            	textViewGpsStatus.setText(R.string.gps_disabled);
            }

			@Override
			public void onLocationChanged(Location loc) {
				
				player_location = new LatLng(loc.getLatitude(), loc.getLongitude());
				
				if (player_marker == null) {
					// The first fix creates the marker, and later fixes move it.
					player_marker = map.addMarker(new MarkerOptions().position(player_location).title("You are here"));
				} else {
					player_marker.setPosition(player_location);
				}
				
				// isBusy prevents overlapping requests while a search is pending; later fixes try
				// again as long as place_marked is false.
				if (!place_marked && !places_client.isBusy()) {
					places_client.SearchNearbyPlace(loc.getLatitude(), loc.getLongitude(), place);
				}
				
				// Any fix hides the GPS warning banner, whichever message it was showing.
				layoutGpsStatus.setVisibility(View.GONE);
				
				if (place_marker != null) {
					int distance_between = GetDistanceBetweenMarkers(player_marker ,place_marker);
					distance_txt.setText(String.valueOf(StorageHelper.getUnitMeters(getActivity()) ? distance_between : (int) (distance_between / 0.9144)));
					updateZoom(true);
				}

			}
		});
		locationHelper.requestLocationUpdates(LocationHelper.PROVIDER_ALL, true);
		
		return v;
	}
	
	private void showFinishDialog() {
		
		final GOQDialog dialog = new GOQDialog(getActivity());
		dialog.setTitle(getString(R.string.quest_finish_title));
		dialog.setMessage(getString(R.string.quest_finish_message));
		dialog.setLeftButton(getString(R.string.no), new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		dialog.setRightButton(getString(R.string.yes), new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				
				// The summary receives the check-in result under "checked_in", along with the
				// place key and its resolved name.
				QuestSummaryFragment frag = new QuestSummaryFragment();
		    	Bundle args = new Bundle();
				args.putSerializable("group", group);
				args.putString("place", place);
				args.putString("place_name", place_name);
				args.putBoolean("checked_in", checked_in);
				frag.setArguments(args);
				
				GOQFragmentManager.goBack(getActivity());
                GOQFragmentManager.switchFragmentPanel(getActivity(), frag);
			}
		});
		dialog.show();
		 
	}
	

	private void showBackDialog() {
		
		final GOQDialog dialog = new GOQDialog(getActivity());
		dialog.setTitle(getString(R.string.quest_back_title));
		dialog.setMessage(getString(R.string.quest_back_message));
		dialog.setLeftButton(getString(R.string.no), new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		
		dialog.setRightButton(getString(R.string.yes), new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				
				// Confirming leaves without passing any result on.
				GOQFragmentManager.goBack(getActivity());
			}
		});
		dialog.show();
		 
	}
	
	@Override
    public void onDestroyView()
    {
		// Stops updates so that the listener no longer touches this fragment's views after they
		// are released.
		locationHelper.removeUpdates();
        super.onDestroyView();
    }
	
	/**
	 * Reads both marker positions and lets Location.distanceBetween fill result[0] with the
	 * distance in metres, rounded to the nearest metre (49.6 becomes 50); swapping the markers
	 * gives the same value.
	 */
	public int GetDistanceBetweenMarkers(Marker marker1, Marker marker2) {
		float[] result = {0,0,0};
		double player_lat = marker1.getPosition().latitude;
		double player_long = marker1.getPosition().longitude;
		double place_lat = marker2.getPosition().latitude;
		double place_long = marker2.getPosition().longitude;
		
		Location.distanceBetween(player_lat,player_long,place_lat,place_long,result);
		return Math.round(result[0]);
	}
	
	/**
	 * Needs both markers non-null; every caller runs it only after place_marker has been set.
	 */
	public void updateZoom(boolean animate)
    {
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        
        b.include(player_marker.getPosition());
        b.include(place_marker.getPosition());
        LatLngBounds bounds = b.build();
        
        int metrics;
        
        // Uses a square of the smaller side, so a 600x900 px map gets 600x600 bounds with 100 px
        // padding (600/6), fitting both points in either orientation.
        if (mapView.getHeight() > mapView.getWidth())
        	metrics = mapView.getWidth();
        else
        	metrics = mapView.getHeight();
        
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, metrics, metrics, metrics/6);
        
        if (animate)
        	map.animateCamera(cu);
        else
        	map.moveCamera(cu);
    }
	
	@Override
    public void onResume() {
		// MapView only works if the host forwards its lifecycle calls; the same holds for onPause,
		// onDestroy and onLowMemory below.
		mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }  
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
	
}
