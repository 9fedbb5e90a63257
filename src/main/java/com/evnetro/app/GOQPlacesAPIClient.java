/*
 * Looks up places of a given type near a coordinate through the public Places nearby-search web
 * service and hands the first match to a registered listener. SearchNearbyPlace starts a
 * GOQPlacesAPITask. Its background step fetches the raw JSON. Its UI-thread step parses that JSON,
 * clears isBusy, and either calls the listener or counts an empty answer. After MAX_REQUESTS empty
 * answers, further searches are ignored and a no-results dialog is shown once.
 */
package com.evnetro.app;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GOQPlacesAPIClient {
	
	/**
	 * Called on the UI thread from onPostExecute with the first element of the response's results
	 * array.
	 */
	public interface PlaceReceivedListener {
		void onPlaceReceived(JSONObject json_object);
	}
	
	private Activity activity = null;
	private PlaceReceivedListener listener = null;
	private boolean prog_dialog_enabled = false;
	/**
	 * Created once per client and reused for every search; it is shown only when
	 * prog_dialog_enabled is true.
	 */
	private GOQProgressDialog dialog;
	//Count of searches that returned no results; no more searches after MAX_REQUESTS
	private int request_tries = 0;
	private int MAX_REQUESTS = 3;
	private boolean isBusy = false;
	
	public GOQPlacesAPIClient(Activity activity) {
		this.activity = activity;
		this.dialog = new GOQProgressDialog(activity);
	}
	
	public void setOnPlaceReceivedListener(PlaceReceivedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Does nothing, and leaves isBusy unchanged, once request_tries has reached MAX_REQUESTS;
	 * nothing in this class lowers that count, so after three empty answers this client stops
	 * searching. Old platforms run the task with plain execute, newer ones on the shared thread
	 * pool so it does not wait behind other AsyncTasks.
	 */
	public void SearchNearbyPlace(double latitude, double longitude, String place_to_search) {
		if (request_tries < MAX_REQUESTS) {
			isBusy = true;
			CustomLog.d("GOQPlacesAPIClient -> SearchNearbyPlace: Lat:"
					+ String.valueOf(latitude) + " Long:" + String.valueOf(longitude)
					+ " Place:" + place_to_search);
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				new GOQPlacesAPITask().execute(latitude, longitude, place_to_search);
			} else {
				new GOQPlacesAPITask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						latitude, longitude, place_to_search);
			}
		}
	}
	
	public boolean isBusy() {
		return this.isBusy;
	}
	
	private class GOQPlacesAPITask extends AsyncTask<Object, Void, String> {
		@Override
		protected void onPreExecute() {
			if (prog_dialog_enabled) {
				dialog.setMessage(activity.getResources().getString(R.string.loading));
				dialog.setCancelable(false);
				dialog.show();
			}
		}
		@Override
		protected String doInBackground(Object... params) {
			String latitude = String.valueOf(params[0]);
			String longitude = String.valueOf(params[1]);
			String place_type = String.valueOf(params[2]);
			// The base address can be replaced through the goq.places system property; the search
			// radius is 5000 metres around the given point.
			String url = System.getProperty("goq.places", "https://maps.googleapis.com/maps/api/place/nearbysearch/json")
					   + "?location=" + latitude + "," + longitude
					   + "&radius=5000&types=" + place_type
					   + "&key=YOUR_API_KEY";
			String response_string = "";
			try {
				HttpParams httpParameters = new BasicHttpParams();
				// Connecting may take up to 5 seconds and each socket read up to 7 seconds before
				// the request fails.
				HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
				HttpConnectionParams.setSoTimeout(httpParameters, 7000);				
				HttpClient client = new DefaultHttpClient(httpParameters);
				HttpResponse response = client.execute(new HttpGet(url));	
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					response_string = EntityUtils.toString(entity);
				}
			} catch (Exception e) {
				// A failed request returns the exception's message (or the text "null") instead of
				// JSON, so parsing in onPostExecute throws, and the failure is only logged without
				// counting as an empty answer.
				response_string = String.valueOf(e.getMessage());
			}
			return response_string;
		}
		@Override
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) dialog.dismiss();
			JSONArray results;
			try {
				results = new JSONObject(result).getJSONArray("results");
				if (results.length() > 0) {
					CustomLog.d("GOQPlacesAPIClient -> SearchNearbyPlace: Done! Result: " + result);
					JSONObject place = results.getJSONObject(0);
					if (listener != null)
						listener.onPlaceReceived(place);
				} else {
					CustomLog.d("GOQPlacesAPIClient -> SearchNearbyPlace: Done! Result: NO RESULTS");
					//Update tries count
					request_tries++;
					// Equality rather than >= makes the dialog appear once, on the third empty
					// answer, since SearchNearbyPlace refuses to start a fourth task.
					if (request_tries == MAX_REQUESTS) {
						CustomLog.e("GOQPlacesAPIClient -> Maximum request tries count reached!");
						showNoResultsDialog();
					}
				}
			} catch (JSONException e) {			
				CustomLog.ex(e);
			}	
			// Cleared after a JSON failure as well, so callers polling isBusy can start another
			// search.
			isBusy = false;
		}
	}
	
	private void showNoResultsDialog() {
		// Skipped while the activity is finishing, when a new window can no longer be attached to
		// it.
		if (activity != null && !activity.isFinishing()) {
			final GOQDialog noResultsDialog = new GOQDialog(activity);
			noResultsDialog.setTitle(activity.getString(R.string.error));
			noResultsDialog.setMessage(activity.getString(R.string.error_too_far_from_target));
			noResultsDialog.setRightButton(activity.getString(R.string.ok), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					noResultsDialog.dismiss();
				}
			});
			noResultsDialog.show();
		}
	}
	
	public void EnableProgressDialog(boolean state) {
		this.prog_dialog_enabled = state;
	}

}
