/*
 * Sends named server methods as HTTP POST requests on background threads and hands each reply's
 * RESULT value back to a listener on the UI thread. Callers queue GOQMethod objects; runQueue
 * takes the head of the queue and starts one GOQClientTask for it. The task picks a URL from the
 * method name, posts the method's parameters through one HTTP client shared by the whole process,
 * and pulls the RESULT field out of the JSON in the reply. A progress dialog appears during the
 * call, and an error dialog appears when the reply can't be used. The client can be built from an
 * activity, a fragment or a plain context, and any one of these that is still usable lets it touch
 * the UI.
 */
package com.evnetro.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bugsense.trace.BugSenseHandler;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class GOQClient {
	
	/**
	 * Gets the method name and only the RESULT string, never the raw reply. It is called from
	 * onPostExecute, so it runs on the UI thread, and it is never called for replies that fail to
	 * parse.
	 */
	public interface RequestCompleteListener {
		void onRequestComplete(String method, String response);
	};
	
    /**
     * A static field, so every GOQClient instance uses this one client. It is created lazily in
     * doInBackground while holding the class lock.
     */
    private static HttpClient client = null;
    /**
     * A static flag, so only one error dialog can be open at a time across all instances. It is
     * cleared only by the two dialog buttons.
     */
    private static boolean isErrorDialogShowing = false;
    
    private FragmentActivity activity = null;
    private Fragment fragment = null;
    private Context context = null;
    private GOQMethod current_method;
    private RequestCompleteListener listener = null;
    private final boolean ALLOW_PROGRESS_DIALOG_ON_TIMEOUT = true;
	private boolean progress_dialog_enabled = false;
	
    private Handler handler = new Handler();
    /**
     * Pending methods, first in, first out. Only the head is started per run, and the rest wait
     * for the next sendQueue or continueQueue call.
     */
    private ArrayList<GOQMethod> methods_queue = new ArrayList<GOQMethod>();
    private GOQProgressDialog loadingDialog;
    private GOQDialog errorDialog;

    public GOQClient(FragmentActivity activity) {
    	this.activity = activity;
    	this.loadingDialog = new GOQProgressDialog(activity);
    	this.errorDialog = new GOQDialog(activity);
    }
    
    public GOQClient(Fragment fragment) {
    	this.fragment = fragment;
    	this.loadingDialog = new GOQProgressDialog(fragment.getActivity());
    	this.errorDialog = new GOQDialog(fragment.getActivity());
    }
    
    /**
     * No error dialog is made on this path, so showErrorDialog does nothing for a client built
     * from a bare context.
     */
    public GOQClient(Context context) {
    	this.context = context;
    	this.loadingDialog = new GOQProgressDialog(context);
    }
    
    public void setOnRequestCompleteListener (RequestCompleteListener listener) {
    	this.listener = listener; 	
    }
    
    public void addToQueue(GOQMethod method) {
    	this.methods_queue.add(method);
    }

    public void sendQueue() {
    	runQueue();
    }
    
    public void continueQueue() {
    	runQueue();
    }
    
    /**
     * Puts the method at the front, so it runs before anything queued earlier, and starts it at
     * once.
     */
    public void sendRequest(GOQMethod method) {
    	this.methods_queue.add(0, method);
    	runQueue();
    }
    
    /**
     * Starts one request at most, and does nothing when the queue is empty. The method is removed
     * before its task starts, so a failed request is not retried.
     */
    private void runQueue () {
    	if(methods_queue.size() > 0) {
    		current_method = methods_queue.get(0);
    		methods_queue.remove(0);
    		
			// From API 11 on, plain execute() runs tasks one at a time on a serial executor, so
			// the thread pool is chosen to let requests overlap. Older versions have no
			// executeOnExecutor.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				new GOQClientTask().execute();
			} else {
				new GOQClientTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
    	}
    }

	private class GOQClientTask extends AsyncTask<Object, Void, String> {
		// Each task keeps the method it was started for; runQueue may start the next one meanwhile.
		private final GOQMethod current_method = GOQClient.this.current_method;
		
		@Override
		protected void onPreExecute() {
			if(progress_dialog_enabled && shouldUpdateUI()) {
				loadingDialog.setCancelable(false);      	
				loadingDialog.show();
			}
			// After 2 seconds the watchdog shows the loading dialog even when progress dialogs are
			// disabled. onPostExecute cancels it when the reply arrives first.
			handler.postDelayed(task_watch, 2000);
		}
		
		@Override
		protected String doInBackground(Object... params) {

		    // Receive the URL of the request to execute					
			String url;
			
			// Routing example: getFiles goes to the app server's api.php with the method in the
			// query. auth/GetNews falls through to the game server as /GodServer6/auth/GetNews.
			// The system properties can override either host.
			if (current_method.getMethod().equals("getFiles")) {
				url = System.getProperty("goq.appserver", "https://appserver.example") + "/api.php?method=" + current_method.getMethod();
			}
			else if (current_method.getMethod().equals("isNewsletterSubscribed")) {
				url = System.getProperty("goq.appserver", "https://appserver.example") + "/isNewsletterSubscribed.php";
			}
			else {
				url = System.getProperty("goq.gameserver", "https://plesk.appserver.example") + "/GodServer6/" + current_method.getMethod();
			}
			
			String response_string = null;

		    // Open a new connection
		    try {
				// The class lock makes concurrent tasks build the shared client only once.
				synchronized (GOQClient.class) {
				if(client == null) {
					// Create new HTTP Client
					HttpParams httpParameters = new BasicHttpParams();
					// Set the timeout in milliseconds until a connection is established.
					// The default value is zero, that means the timeout is not used.
					int connectionTimeoutMillisec = 15000;

					// Set the default socket timeout (SO_TIMEOUT) 
					// in milliseconds which is the timeout for waiting for data.
					int socketTimeoutMillisec = 20000;

					  HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeoutMillisec);
					  HttpConnectionParams.setSoTimeout(httpParameters, socketTimeoutMillisec); 
				    
					HttpClient single_client = new DefaultHttpClient(httpParameters);
				    
					ClientConnectionManager mgr = single_client.getConnectionManager();
	                HttpParams http_params = single_client.getParams();
			        // Rebuilds the client over a thread-safe connection manager with the same
			        // timeouts and scheme registry, so parallel tasks can share it.
			        client = new DefaultHttpClient(new ThreadSafeClientConnManager(http_params, mgr.getSchemeRegistry()), http_params);
				}
				}
				HttpPost request = new HttpPost(url);
		    	
		    	// With no parameters the POST goes out with no body.
		    	if(current_method.getParams().size() > 0) {
		    		request.setEntity(new UrlEncodedFormEntity(current_method.getParams(), "UTF-8"));				
		    	}
		        
			    // Any network or protocol failure is logged and leaves response_string null, which
			    // onPostExecute treats as an invalid reply.
			    HttpResponse response = client.execute(request);
				response_string = IOUtils.toString(response.getEntity().getContent(), "UTF-8");
				
			} catch (ClientProtocolException e) {
				CustomLog.ex(e);
			} catch (IOException e) {
				CustomLog.ex(e);
		    }
		    
			return response_string;
		}
		
		@Override
		protected void onPostExecute(String result) {
			CustomLog.d("GOQClient -> Method: " + current_method.getMethod());
			CustomLog.d("GOQClient -> Params: " + current_method.getParams().toString());
			boolean result_valid = false;
			
			int result_index = -1;
			
		    if(result != null) {
		    	// The JSON may come after other text, so this searches for the first {"RESULT
		    	// rather than parsing the whole body.
		    	result_index = result.indexOf("{\"RESULT");
		    }
		    
		    if(result_index !=  -1) {
		    	result_valid = true;
		    }

			if(result_valid) {
				CustomLog.d("GOQClient -> Response: " + result);
				try {
					// For a reply like noise{"RESULT":"1001"}, the substring is {"RESULT":"1001"},
					// and result becomes 1001.
					JSONObject jsonObject = new JSONObject(result.substring(result_index));
					result = jsonObject.getString("RESULT");
				} catch (JSONException e) {
					CustomLog.ex(e);
					result_valid = false;
					showErrorDialog();
				}
			} else {	
				// These labels only make the log line and the crash report readable. The listener
				// never sees them.
				if(result == null) {
					result = "NULL";
				} else if(result.equals("")) {
					result = "(empty)";
				}
					
				CustomLog.e("GOQClient -> Invalid response: " + result);
				BugSenseHandler.sendException(new Exception("Invalid response: " + result + "\nMethod: " + current_method.getMethod() + "\nParams: " + current_method.getParams().toString()));
				showErrorDialog();
			}
			
			// Dismissed whether the reply was valid or not.
			if(loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			handler.removeCallbacks(task_watch);
					
			// The listener is skipped for invalid replies or when no UI owner is usable, so
			// callers get no callback on failure.
			if(listener != null && result_valid && shouldUpdateUI()) {
	   			listener.onRequestComplete(current_method.getMethod(), result);
			}
		}
	}
	 
	/**
	 * Returns false only when all three owners are unusable: no context, the activity is missing
	 * or finishing, and the fragment is missing or detached. A client built from a context always
	 * returns true.
	 */
	private boolean shouldUpdateUI() {
		boolean update_ui = true;
		
		if(context == null
				&& (activity == null || activity.getApplicationContext() == null || activity.isFinishing())
				&& (fragment == null || fragment.getActivity() == null || !fragment.isAdded())) {
			CustomLog.e("GOQClient -> context is null");
			update_ui = false;
		}
		
		return update_ui;
	}
	
	/**
	 * Errors from showing the dialog, for example once the window is gone, are caught and the
	 * dialog is dismissed instead.
	 */
	private Runnable task_watch = new Runnable() {
		public void run() {
			try {
				if(!loadingDialog.isShowing() && shouldUpdateUI()) {   			
	    			loadingDialog.show();
				}
			} catch(Exception e) {
				loadingDialog.dismiss();
			}
		}
	};
	 
	/**
	 * The static flag blocks a second dialog, even one from another client, until a button is
	 * pressed. Both buttons cast the dialog context to Activity.
	 */
	private void showErrorDialog() {
    	if(errorDialog != null) {
	    	if(!isErrorDialogShowing && shouldUpdateUI()) {
	    		final Context c = errorDialog.getDialogContext();
	    		
	    		isErrorDialogShowing = true;
	    		errorDialog.setCancelable(false);
	    	    errorDialog.setCanceledOnTouchOutside(false);
	    	    errorDialog.setTitle(c.getString(R.string.error));
	    	    errorDialog.setMessage(c.getString(R.string.error_server_not_responding));  
	    	    // Exit closes the dialog and finishes the hosting activity.
	    	    errorDialog.setLeftButton(c.getString(R.string.exit), new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				errorDialog.dismiss();
	    				isErrorDialogShowing = false;
	    				((Activity) errorDialog.getDialogContext()).finish(); 
	    			}
	    		});
	    	    
	    	    // Reconnect finishes the current activity and starts MainActivity with a fade in
	    	    // place of the default transition.
	    	    errorDialog.setRightButton(c.getString(R.string.reconnect), new View.OnClickListener() {
	    			@Override
	    			public void onClick(View v) {
	    				errorDialog.dismiss();
    				isErrorDialogShowing = false;
	    				Intent intent = new Intent(c, MainActivity.class);
	    				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
	    	            ((Activity) c).finish();
	    	            c.startActivity(intent);
	    	            ((Activity) c).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    			}
	    		});
	
	    	    errorDialog.show();
	    	}
    	}
    }
	
	/**
	 * When true, onPreExecute shows a non-cancelable loading dialog right away instead of waiting
	 * for the 2-second watchdog.
	 */
	public void EnableProgressDialog(boolean state) {
		progress_dialog_enabled = state;
	} 
	
}
