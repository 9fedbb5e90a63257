/*
 * Tracks a running or cycling session from GPS fixes and a one-tick timer, both delivered by
 * LocationHelper's listener. Each fix extends the drawn path, moves the player marker and,
 * measured against the previous fix and its wall-clock time, updates distance, speed, best speed
 * and the space-time markers. Timer ticks drive the duration display. The listener reads and
 * writes the fields shared with the display helpers. Finishing packs the totals into a
 * QuestSummaryFragment. Location updates are requested last in onCreateView, after every view and
 * the map are bound, and are removed in onDestroyView.
 */
package com.evnetro.app;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class QuestRunningFragment2 extends Fragment {

	MapView mapView;
	GoogleMap map;
	LatLng player_location;
	Marker player_marker = null;
	Polyline polyline;
	/**
	 * Every fix is kept, the first included, and drawPolyline redraws the whole path from this
	 * list.
	 */
	ArrayList<Location> polypoints = new ArrayList<Location>();
	LinearLayout layoutGpsStatus;
	ImageView imageViewGpsStatus;
	TextView textViewGpsStatus;
	LocationHelper locationHelper;
	
	TextView duration_h_txt, duration_m_txt, duration_s_txt;
	TextView distance_txt, distance_unit, speed_txt, speed_unit;
	
	/**
	 * Gets one entry per fix with a positive time gap. It is paused while GPS is lost or the user
	 * pauses, and is passed whole to the summary.
	 */
	MarkerWarehouse stmMarkers = new MarkerWarehouse();
	
	/**
	 * Follows the user's zoom through the camera listener, so later camera animations keep the
	 * zoom the user chose.
	 */
	float camera_zoom = 17.0f;
	
	Location last_location = null;
	/**
	 * Wall-clock time of the previous fix in ms, also read by onTimerTick to reset the speed
	 * display.
	 */
	long last_fix_time = 0;
	float total_distance = 0; // In meters
	/**
	 * Counts timer ticks, which updateDuration and the summary treat as seconds.
	 */
	long total_duration_time = 0;
	/**
	 * In km/h whatever the display unit, because it is taken from the metric speed.
	 */
	long best_speed = 0;
	float current_distance_delta = 0;
	
	/**
	 * Speed cap in km/h. For any group name other than exactly RUNNING or CYCLING it stays 0, so
	 * only fixes whose speed rounds to 0 add distance.
	 */
	int MAX_SPEED = 0;
	
	QuestGroup group;
	
	boolean isUnitMeters = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		View v = inflater.inflate(R.layout.quest_running, container, false);
		
		FontImport.setFont(getActivity(), v);
		
		isUnitMeters = StorageHelper.getUnitMeters(getActivity());
		
		group = (QuestGroup)getArguments().getSerializable("group");

		duration_h_txt = (TextView)v.findViewById(R.id.duration_h_txt);
		duration_m_txt = (TextView)v.findViewById(R.id.duration_m_txt);
		duration_s_txt = (TextView)v.findViewById(R.id.duration_s_txt);
		
		distance_txt = (TextView)v.findViewById(R.id.distance_txt);
		distance_unit = (TextView) v.findViewById(R.id.distance_unit);
		speed_txt = (TextView)v.findViewById(R.id.speed_txt);
		speed_unit = (TextView) v.findViewById(R.id.speed_unit);
		
		if (isUnitMeters) {
			distance_unit.setText("m");
			speed_unit.setText("km/h");
		} else {
			distance_unit.setText("yd");
			speed_unit.setText("mph");
		}
		
		if (group.getGroupName().equals("RUNNING")) {
			MAX_SPEED = 25;
		} else if (group.getGroupName().equals("CYCLING")) {
			MAX_SPEED = 55;
		}
		
		mapView = (MapView) v.findViewById(R.id.map);
        // MapView needs its lifecycle calls forwarded, starting with onCreate and the saved state.
        // The overrides below forward the rest.
        mapView.onCreate(savedInstanceState);
		
        // Gets to GoogleMap from the MapView and does initialization stuff
        map = mapView.getMap();
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cam) {
				camera_zoom = cam.zoom;
			}
		});

        // Needs to call MapsInitializer before doing any CameraUpdateFactory calls
        MapsInitializer.initialize(this.getActivity());

        // Initialize location
        locationHelper = new LocationHelper(getActivity());
        
        layoutGpsStatus = (LinearLayout)v.findViewById(R.id.layoutGpsStatus);
        imageViewGpsStatus = (ImageView)v.findViewById(R.id.imageViewGpsStatus);
        textViewGpsStatus = (TextView)v.findViewById(R.id.textViewGpsStatus);
        final RelativeLayout layoutRunningQuest = (RelativeLayout)v.findViewById(R.id.layoutRunningQuest);
        final ImageView start_image = (ImageView)v.findViewById(R.id.start_image);
        
        start_image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pause and resume are allowed only once the helper reports UPDATING. The
				// service's running state decides the direction, and the icon then shows the
				// opposite action.
				if (locationHelper.getGpsStatus() == LocationHelper.UPDATING) {
					if (locationHelper.isServiceRunning()) {
						locationHelper.pauseUpdates();
						stmMarkers.pause();
						start_image.setImageResource(R.drawable.start);
					} else {
						locationHelper.resumeUpdates();
						stmMarkers.resume();
						start_image.setImageResource(R.drawable.pause);
					}
				} else {
					Toast.makeText(getActivity(), "Waiting for GPS signal...", Toast.LENGTH_SHORT).show();
				}
			}
		});
        
        final Button open_map = (Button)v.findViewById(R.id.open_map);
        open_map.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Send analytics
				AnalyticsHelper.trackEvent(getClass().getSimpleName(), getClass().getSimpleName(), "CLICK", group.getGroupName() + " Map");
				
				// Toggles the stats panel over the map. Showing the panel sets the label to
				// open_map, and hiding it sets the label to close_map.
				if (layoutRunningQuest.getVisibility() == View.GONE) {
					
					layoutRunningQuest.setVisibility(View.VISIBLE);
					open_map.setText(getResources().getString(R.string.open_map));
				} else if (layoutRunningQuest.getVisibility() == View.VISIBLE) {
					
					layoutRunningQuest.setVisibility(View.GONE);
					open_map.setText(getResources().getString(R.string.close_map));
				}
			}
		});
        
        Button back_btn = (Button)v.findViewById(R.id.back_btn);
        back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestRunningFragment2.this.showBackDialog();
			}
		});
        
        Button finish_btn = (Button)v.findViewById(R.id.finish_btn);
        finish_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				QuestRunningFragment2.this.showFinishDialog();
			}
		});
        
        locationHelper.setLocationHelperListener(new LocationHelper.LocationHelperListener() {
			@Override
			public void onLocationChanged(Location loc) {
				
				//-- Tracking ----------------------------------------------
				long fix_millis = System.currentTimeMillis();
				
				// The first fix only sets the baseline. No distance or speed is computed until a
				// second fix arrives.
				if (last_location == null) {
					last_location = loc;
					polypoints.add(loc);
					last_fix_time = fix_millis;
					TTSManager.speak(getActivity(), "GPS signal, found");
				} else {
					float[] result = {0,0,0};
					
					// Gap in ms since the previous fix, measured on this device's clock and not
					// from the fix's own timestamp.
					long current_duration_delta = fix_millis - last_fix_time;
					
					double last_lat = last_location.getLatitude();
					double last_long = last_location.getLongitude();
					double new_lat = loc.getLatitude();
					double new_long = loc.getLongitude();
					
					polypoints.add(loc);
					drawPolyline();
					
					Location.distanceBetween(last_lat, last_long, new_lat, new_long, result);
					
					// A zero gap would divide by zero. Such a fix adds no distance but still
					// becomes the new baseline. Example: 5 m over 1000 ms gives round(3600*5/1000)
					// = 18 km/h, under the running cap of 25.
					if (current_duration_delta > 0) {
						current_distance_delta = result[0];
						long speed = Math.round((3600 * current_distance_delta) / current_duration_delta);
						
						// Collect coordinates for SpaceTime Manager
						stmMarkers.add(new SpaceTimeManager.Marker(current_distance_delta , new_lat, new_long, loc.getAltitude(), Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis()));

						if (speed > best_speed && speed <= MAX_SPEED) {
							best_speed = speed;
						}
						
						// Over-cap fixes are logged and their distance is dropped.
						if (speed <= MAX_SPEED) {
							// The sum keeps each fix's fraction; whole metres are shown and sent.
							total_distance += current_distance_delta;
							updateDistance((int) total_distance);
						} else {
							CustomLog.e("QuestRunning -> You are moving too fast!");
						}
						
						// The shown speed is not capped, and it uses the gap rounded to whole
						// metres.
						updateSpeed(Math.round(current_distance_delta), current_duration_delta);
					}
					
					// The baseline moves even when the distance was rejected, so a jump is not
					// counted again on the next fix.
					last_fix_time = fix_millis;
					last_location = loc;
				}
				
				// The status panel is still showing on the first fix after a loss. Hiding it
				// restarts marker collection and announces the signal once.
				if (layoutGpsStatus.getVisibility() != View.GONE) {
					layoutGpsStatus.setVisibility(View.GONE);
					stmMarkers.resume();
					TTSManager.speak(getActivity(), "GPS signal, found");
				}
				
				//-- Map updates -------------------------------------------
				player_location = new LatLng(loc.getLatitude(), loc.getLongitude());
				// The first fix creates the marker and jumps to zoom 17. Later fixes move it and
				// animate at the user's current zoom.
				if (player_marker == null) {
					player_marker = map.addMarker(new MarkerOptions()
		            .position(player_location)
		            .title("You are here"));
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(player_location, 17));
				} else {
					player_marker.setPosition(player_location);
					map.animateCamera(CameraUpdateFactory.newLatLngZoom(player_location, camera_zoom));
				}
			}

			@Override
			public void onGpsSignalLost() {
				// The visibility check keeps a lost signal from being paused and announced more
				// than once.
				if (layoutGpsStatus.getVisibility() != View.VISIBLE) {
					layoutGpsStatus.setVisibility(View.VISIBLE);
					imageViewGpsStatus.setImageResource(R.drawable.no_gps);
					textViewGpsStatus.setText(R.string.signal_lost);
					stmMarkers.pause();
					TTSManager.speak(getActivity(), "GPS signal, lost");
				}
			}

			@Override
			public void onGpsEnabled() {
				layoutGpsStatus.setVisibility(View.GONE);
			}

			@Override
			public void onGpsDisabled() {
				layoutGpsStatus.setVisibility(View.VISIBLE);
				imageViewGpsStatus.setImageResource(R.drawable.no_gps);
				textViewGpsStatus.setText(R.string.gps_disabled);
			}

			@Override
			public void onTimerTick() {
				total_duration_time += 1;
				updateDuration(total_duration_time);
				
				// With no fix for over 5 s the speed shows 0, since no new speed would otherwise
				// replace the last one.
				if (System.currentTimeMillis() - last_fix_time > 5000) {
					speed_txt.setText("0");
				}
			}
        });
        
        locationHelper.requestLocationUpdates(LocationHelper.PROVIDER_GPS, false);
        
        return v;
	}
	
    private void showFinishDialog() {
        final GOQDialog dialog = new GOQDialog(getActivity());
        dialog.setTitle(getString(R.string.quest_finish_title));
        dialog.setMessage(getString(R.string.quest_finish_message));
        dialog.setLeftButton(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                
                QuestSummaryFragment frag = new QuestSummaryFragment();
                Bundle b = new Bundle();
                b.putSerializable("group", group);
                // Distance goes as whole metres, time as ticks × 1000 ms, and best speed in km/h.
                b.putInt("distance", (int) total_distance);
                b.putLong("time", total_duration_time * 1000);
                b.putLong("best_speed", best_speed);
                b.putSerializable("stmMarkers", stmMarkers);
                frag.setArguments(b);
                
                // goBack runs before the summary is shown.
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
        dialog.setLeftButton(getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                
                // Leaving this way passes no totals on.
                GOQFragmentManager.goBack(getActivity());
            }
        });
        dialog.show();
    }
	
	@Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        
        // A non-null marker means at least one fix has set player_location, so the view returns to
        // the last position.
        if (player_marker != null) {
			player_marker.setPosition(player_location);
			map.animateCamera(CameraUpdateFactory.newLatLngZoom(player_location, camera_zoom));
        }
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }
	
	@Override
    public void onDestroyView() {
		// Stops updates when the views go away, so the listener no longer writes to them.
		locationHelper.removeUpdates();
        super.onDestroyView();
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
    
    /** Updating distance with correct units */
    private void updateDistance(int distance) {
    	if (isUnitMeters) {
    		// Below 1000 m whole metres are shown. Above that, km are cut to two decimals: 1234 m
    		// → floor(123.4)/100 = 1.23 km.
    		if (distance < 1000) {
    			distance_txt.setText(String.valueOf(distance));
    			distance_unit.setText("m");
    		} else {
    			distance_txt.setText(String.valueOf(Math.floor(Double.parseDouble(String.valueOf(distance)) * 100 / 1000) / 100));
    			distance_unit.setText("km");
    		}
    	} else {
    		// Cast to int, so the yards are truncated. 2000 m → 2187 yd, which shows as
    		// floor(124.26)/100 = 1.24 mi.
    		distance = (int) (distance / 0.9144); // metres to yards
    		if (distance < 1760) {
    			distance_txt.setText(String.valueOf(distance));
    			distance_unit.setText("yd");
    		} else {
    			distance_txt.setText(String.valueOf(Math.floor(Double.parseDouble(String.valueOf(distance)) * 100 / 1760) / 100));
    			distance_unit.setText("mi");
    		}
    	}
    }
    
    private void updateDuration(long duration) {
    	// Example: 3725 ticks → 1 h, 62 − 60 = 2 min, 3725 − 3720 = 5 s.
    	long millis = duration * 1000;
    	
    	duration_h_txt.setText(String.format("%d", TimeUnit.MILLISECONDS.toHours(millis) ));
		duration_m_txt.setText(String.format("%d", 
				TimeUnit.MILLISECONDS.toMinutes(millis) - 
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis))
		));
		duration_s_txt.setText(String.format("%d",
			    TimeUnit.MILLISECONDS.toSeconds(millis) - 
			    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
		));
    }
    
    /** Update speed in mph or km/h */
    private void updateSpeed(int distance_m, long time) {
    	if (isUnitMeters) {
    		if (time > 0) {
    			// 3600 × metres / ms is km/h, cut to a whole number by long division: 5 m over
    			// 1000 ms → 18.
    			speed_txt.setText(String.valueOf(3600 * distance_m / time));
			} else {
				speed_txt.setText("0");
			}
			speed_unit.setText("km/h");
    	} else {
    		if (time > 0) {
				// Metres become yards, and 3600 × 1000 / 1760 turns yards per ms into miles per
				// hour. The long cast and division truncate: 5 m over 1000 ms → 11 mph.
				speed_txt.setText(String.valueOf((long) (3600 * (distance_m / 0.9144) * 1000 / 1760) / time));
			} else {
				speed_txt.setText("0");
			}
			speed_unit.setText("mph");
    	}
    }
    
    private void drawPolyline() {
		PolylineOptions polyline_opt = new PolylineOptions();
		polyline_opt.color(getResources().getColor(R.color.button_blue_pressed));
		polyline_opt.width(5);
		
		// Every call rebuilds the line from all points and removes the previous one, so each
		// redraw costs more as the session grows.
		for (Location loc : polypoints) {
			polyline_opt.add(new LatLng(loc.getLatitude(), loc.getLongitude()));
		}
		
		if (polyline != null) {
			polyline.remove();
		}
		
		polyline = map.addPolyline(polyline_opt);
	}
}
