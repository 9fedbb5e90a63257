/*
 * Shows the player's level, experience and activity records for one of three classes, picked first
 * from stored settings and then by tapping a class icon. Two chained requests drive it. The
 * statistics response is parsed into the statistics field, and only after that is a class-details
 * request sent. That response fills both text views from LEVEL/EXP and the cached statistics. The
 * statistics and player_class fields are shared by both listeners and the three click handlers,
 * and statistics stays null until the first response parses.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordBookFragment extends Fragment {
	
	/**
	 * Parsed statistics response. It is null until the first request parses, and the click
	 * handlers use that as their readiness check.
	 */
	JSONObject statistics;
	/**
	 * Class whose details were last requested. The details listener reads it when a response
	 * arrives, not when the request was sent.
	 */
	int player_class;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	View v = inflater.inflate(R.layout.record_book, container, false);
    	FontImport.setFont(getActivity(), v);
    	
    	final ImageView btnWarrior = (ImageView) v.findViewById(R.id.btnWarrior);
    	final ImageView btnMage = (ImageView) v.findViewById(R.id.btnMage);
    	final ImageView btnDruid = (ImageView) v.findViewById(R.id.btnDruid);
    	final TextView stats_txt = (TextView) v.findViewById(R.id.stats_txt);
    	final TextView stats_txt2 = (TextView) v.findViewById(R.id.stats_txt2);
    	
    	// This client serves the initial class request and every button tap, so one listener
    	// renders all class-detail responses.
    	final GOQClient classDetailsClient = new GOQClient(RecordBookFragment.this);
		classDetailsClient.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			@Override
			public void onRequestComplete(String method, String result) {
				try {
					JSONObject json = new JSONObject(result);
		        	int lvl = json.getInt("LEVEL");
		        	int exp = json.getInt("EXP");
		        	// Example: LEVEL 2 and EXP 40 give "LVL 2 40/225", since getLevelMaxExp(2) is
		        	// 225.
		        	String text = "LVL "+String.valueOf(lvl)+" "+String.valueOf(exp)+"/"+String.valueOf(getLevelMaxExp(lvl));
		        	
		        	// All three icons are reset to the plain image first, so after repeated taps
		        	// only the selected class shows the framed one.
		        	btnWarrior.setImageResource(R.drawable.warrior);
		        	btnMage.setImageResource(R.drawable.mage);
		        	btnDruid.setImageResource(R.drawable.druid);
		        	
		        	// The three class checks are independent. A class value matching none of them
		        	// resets the icons but leaves both text views unchanged.
		        	if (player_class == GOQConstants.PlayerClass.WARRIOR) {
	        			btnWarrior.setImageResource(R.drawable.warrior_frame);
	        			stats_txt.setText(text);
	        			
	        			// Any missing key below throws JSONException, which is caught at the end.
	        			// The framed icon and level text set above stay, but stats_txt2 is not
	        			// updated.
	        			int distance = statistics.getInt("T_DIST_RUN");
	                	long time = statistics.getLong("T_TIME_RUN");
	                		
	                	String warrior_stats_txt = "Total runs: "+statistics.getString("T_SESSIONS_RUN") + "\n";
	                	warrior_stats_txt += "Total distance: "+DataFormatter.getFormattedDistance(getActivity(), distance) + "\n";
	                	warrior_stats_txt += "Total duration: "+DataFormatter.getFormattedTime(time) + "\n";
	                	// Average speed comes from the same totals as the lines above, so it is
	                	// total distance over total time, not a mean of per-session speeds.
	                	warrior_stats_txt += "Average speed: "+getFormattedSpeed(distance, time) + "\n";
	                	warrior_stats_txt += "Longest run record: "+DataFormatter.getFormattedDistance(getActivity(), statistics.getInt("R_LONGEST_DIST_RUN")) + "\n";
	                	warrior_stats_txt += "Cooper Test record: "+DataFormatter.getFormattedDistance(getActivity(), statistics.getInt("R_12MIN_RUN")) + "\n";
	                	warrior_stats_txt += "1 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_1KM_RUN")) + "\n";
	                	warrior_stats_txt += "1 mile record: "+DataFormatter.getFormattedTime(statistics.getLong("R_1MILE_RUN")) + "\n";
	                	warrior_stats_txt += "3 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_3KM_RUN")) + "\n";
	                	warrior_stats_txt += "2 mile record: "+DataFormatter.getFormattedTime(statistics.getLong("R_2MILE_RUN")) + "\n";
	                	warrior_stats_txt += "5 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_5KM_RUN")) + "\n";
	                	warrior_stats_txt += "7 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_7KM_RUN")) + "\n";
	                	warrior_stats_txt += "5 miles record: "+DataFormatter.getFormattedTime(statistics.getLong("R_5MILE_RUN")) + "\n";
	                	warrior_stats_txt += "10 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_10KM_RUN")) + "\n";
	                	warrior_stats_txt += "12 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_12KM_RUN")) + "\n";
	                	warrior_stats_txt += "8 miles record: "+DataFormatter.getFormattedTime(statistics.getLong("R_8MILE_RUN")) + "\n";
	                	warrior_stats_txt += "15 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_15KM_RUN")) + "\n";
	                	warrior_stats_txt += "10 miles record: "+DataFormatter.getFormattedTime(statistics.getLong("R_10MILE_RUN")) + "\n";
	                	warrior_stats_txt += "20 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_20KM_RUN")) + "\n";
	                	warrior_stats_txt += "15 miles record: "+DataFormatter.getFormattedTime(statistics.getLong("R_15MILE_RUN")) + "\n";
	                	warrior_stats_txt += "Marathon record: "+DataFormatter.getFormattedTime(statistics.getLong("R_MAR_RUN"));
	                	stats_txt2.setText(warrior_stats_txt);
	        		}
	                
	                if (player_class == GOQConstants.PlayerClass.MAGE) {
	                	btnMage.setImageResource(R.drawable.mage_frame);
	                	stats_txt.setText(text);
	                	
	                	// Mage shows only check-in counts, read as strings, so no distance, time
	                	// or speed lines appear.
	                	String mage_stats_txt = "Library check-ins: "+statistics.getString("T_CHECKIN_LIBRARY") + "\n";
	                	mage_stats_txt += "Museum check-ins: "+statistics.getString("T_CHECKIN_MUSEUM") + "\n";
	                	mage_stats_txt += "Cinema check-ins: "+statistics.getString("T_CHECKIN_MOVIE_THEATER");
	                	stats_txt2.setText(mage_stats_txt);
	                }
	                
	                if (player_class == GOQConstants.PlayerClass.DRUID) {
	                	btnDruid.setImageResource(R.drawable.druid_frame);
	                	stats_txt.setText(text);
	                	
	                	// Same layout as the warrior block, using the _BIKE keys and a different
	                	// set of record distances.
	                	int distance = statistics.getInt("T_DIST_BIKE");
	                	long time = statistics.getLong("T_TIME_BIKE");
	                	
	                	String druid_stats_txt = "Total rides: "+statistics.getString("T_SESSIONS_BIKE") + "\n";
	                	druid_stats_txt += "Total distance: "+DataFormatter.getFormattedDistance(getActivity(), distance) + "\n";
	                	druid_stats_txt += "Total duration: "+DataFormatter.getFormattedTime(time) + "\n";
	                	druid_stats_txt += "Average speed: "+getFormattedSpeed(distance, time) + "\n";
	                	druid_stats_txt += "Longest ride record: "+DataFormatter.getFormattedDistance(getActivity(), statistics.getInt("R_LONGEST_DIST_BIKE")) + "\n";
	                	druid_stats_txt += "5 miles record: "+DataFormatter.getFormattedTime(statistics.getLong("R_5MILE_BIKE")) + "\n";
	                	druid_stats_txt += "10 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_10KM_BIKE")) + "\n";
	                	druid_stats_txt += "10 miles record: "+DataFormatter.getFormattedTime(statistics.getLong("R_10MILE_BIKE")) + "\n";
	                	druid_stats_txt += "20 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_20KM_BIKE")) + "\n";
	                	druid_stats_txt += "20 miles record: "+DataFormatter.getFormattedTime(statistics.getLong("R_20MILE_BIKE")) + "\n";
	                	druid_stats_txt += "50 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_50KM_BIKE")) + "\n";
	                	druid_stats_txt += "50 miles record: "+DataFormatter.getFormattedTime(statistics.getLong("R_50MILE_BIKE")) + "\n";
	                	druid_stats_txt += "100 km record: "+DataFormatter.getFormattedTime(statistics.getLong("R_100KM_BIKE"));
	                	stats_txt2.setText(druid_stats_txt);
	                }
	        	} catch (JSONException e) {
					// Parse failures are only logged, and the view keeps whatever was drawn before
					// the exception.
					CustomLog.ex(e);
				}
			}
    	});
    	
    	final GOQClient client = new GOQClient(RecordBookFragment.this);
    	client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
			@Override
			public void onRequestComplete(String method, String result) {
				try {
					// If parsing throws, statistics keeps its previous value (null on first load),
					// so no class request is sent and the buttons stay inactive.
					statistics = new JSONObject(result);
					
	            	// The initial class comes from storage, and later taps only change the field.
	            	player_class = StorageHelper.getSelectedClass(getActivity());
	            	// This is sent only after statistics has been assigned, so the details
	            	// listener does not read a null statistics on first load.
	            	classDetailsClient.sendRequest(new GOQMethod().GetPlayerClassDetails(String.valueOf(player_class)));
				} catch (JSONException e) {
					CustomLog.ex(e);
				}
			}
		});
		// Sent once per view creation; nothing else on screen is filled until this response
		// arrives.
		client.sendRequest(new GOQMethod().GetPlayerStatistics());
    	
    	btnWarrior.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    	    	// Taps before statistics has loaded are ignored, because the details listener
    	    	// dereferences statistics.
    	    	if (statistics != null) {
    	    		player_class = GOQConstants.PlayerClass.WARRIOR;
    	    		classDetailsClient.sendRequest(new GOQMethod().GetPlayerClassDetails(String.valueOf(player_class)));
    	    	}
	        }
    	});
    	
    	btnMage.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    	    	if (statistics != null) {
    	    		player_class = GOQConstants.PlayerClass.MAGE;
    	    		classDetailsClient.sendRequest(new GOQMethod().GetPlayerClassDetails(String.valueOf(player_class)));
    	    	}
	        }
    	});
    	
    	btnDruid.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View view) {
    	    	if (statistics != null) {
    	    		player_class = GOQConstants.PlayerClass.DRUID;
    	    		classDetailsClient.sendRequest(new GOQMethod().GetPlayerClassDetails(String.valueOf(player_class)));
    	    	}
	        }
    	});
    	
    	return v;
    }
    
    /**
     * Starts at 100 and multiplies by 1.5 per level, with the compound assignment truncating to
     * int at each step. Level 0 gives 100, 1 gives 150, 2 gives 225, 3 gives 337 (from 337.5) and
     * 4 gives 505. A negative level skips the loop and gives 100. The double-to-int narrowing
     * saturates, so very high levels stop at Integer.MAX_VALUE instead of wrapping.
     */
    private static int getLevelMaxExp(int level) {
    	int counterPulap = 100;
    	for (int i=0; i< level; i++) {
    		counterPulap *= 1.5;
    	}
    	return counterPulap;
    }
    
    /**
     * Returns whole km/h or mph depending on the unit setting, truncated toward zero. Distance
     * 10000 m and time 3600000 give 10 km/h, or 6 mph (10936 yd * 3600000 / 1760 = 22369090, then
     * / 3600000 = 6).
     */
    private String getFormattedSpeed(final int distance, final long time) {
    	String speed;
    	
    	// widened to long so the intermediate product cannot overflow
    	if (StorageHelper.getUnitMeters(getActivity())) {
	    	// A zero or negative total time gives a 0 speed string instead of dividing by zero.
	    	if (time > 0) {
	    		speed = String.valueOf((long) distance*1000*3600/1000/time)+" km/h";
	    	} else {
	    		speed = "0 km/h";
	    	}
    	} else {
    		if (time > 0) {
	    		speed = String.valueOf((long) (distance / 0.9144)*1000*3600/1760/time)+" mph";
	    	} else {
	    		speed = "0 mph";
	    	}
    	}
    	
    	return speed;
    }
}
