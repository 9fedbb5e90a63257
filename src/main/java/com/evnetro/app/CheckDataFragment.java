/*
 * Checks, before login, that the installed app and its downloaded data files are current.
 * onCreateView asks the server for the file manifest through a GOQClient. The getFiles callback
 * fills the size, version and path fields, then either prompts for an app update, starts
 * CheckFilesAsync to verify the local files, or shows the downloader dialog. CheckFilesAsync and
 * showDownloaderDialog both read those fields, so they only make sense after the callback has
 * filled them. A valid file set leads to LoginHelper.performLogin, and an invalid one falls back
 * to the downloader dialog.
 */
package com.evnetro.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckDataFragment extends Fragment {
    
    /**
     * Relative data file paths from the manifest. It stays null until a getFiles reply arrives
     * with an app version that is new enough.
     */
    ArrayList<String> paths;
    /**
     * Expected combined byte size of all data files. It is compared with the local sum and shown
     * in kB in the download prompt.
     */
    long total_data_size = 0;
    /**
     * Locally stored data version. A value of 0 selects the first-download title in
     * showDownloaderDialog.
     */
    int current_data_version = 0;
    /**
     * Data version advertised by the server, handed on to DataDownloaderFragment.
     */
    int data_version = 0;
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.check_data, container, false);
        FontImport.setFont(getActivity(), v);
        
        // Get Files
        final GOQClient client = new GOQClient(this);
        client.setOnRequestCompleteListener(new GOQClient.RequestCompleteListener() {
            @Override
            public void onRequestComplete(String method, String result) {
                // Only the getFiles reply is handled; other method names are ignored.
                if(method.equals("getFiles")) {
                    try {
                        JSONObject json = new JSONObject(result);
                        String paths_raw = json.getString("PATHS");
                        // SIZE is sent as a string, so it is parsed with Long.valueOf instead of
                        // being read as a number.
                        total_data_size = Long.valueOf(json.getString("SIZE"));
                        data_version = json.getInt("VERSION");
                        int app_version = json.getInt("APP_VERSION_ID");
                        // The checksum and sqlite flag are stored before any version decision, so
                        // they are set even when the app turns out to be outdated.
                        GOQDBHelper.setDBCheckSum(json.getString("CHECKSUM"));
                        GOQDBHelper.setCheckSqlite(json.getInt("CHECK_SQLITE"));

                        // Get Current Version
                        current_data_version = StorageHelper.getDataVersion(getActivity());

                        // Get Current App Version
                        int current_app_version = 0;
                        try {
                            // If the package lookup fails, current_app_version stays 0, so any
                            // positive APP_VERSION_ID counts as outdated.
                            PackageInfo pinfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                            current_app_version = pinfo.versionCode;
                        } catch (PackageManager.NameNotFoundException e) {
                            CustomLog.ex(e);
                        }

                        // Example: installed versionCode 12 with server APP_VERSION_ID 12 or 11
                        // proceeds; server 13 shows the update dialog.
                        if(current_app_version >= app_version) {
                            // Populate Paths array
                            paths = new ArrayList<String>();
                            // PATHS holds a JSON array encoded inside a string, so it is parsed a
                            // second time. If it is malformed, paths keeps only the entries read
                            // before the error, possibly none.
                            try {
                                JSONArray paths_json = new JSONArray(paths_raw);
                                for (int i = 0; i < paths_json.length(); i++) {
                                    paths.add(paths_json.getString(i));
                                }
                            } catch (JSONException e) {
                                CustomLog.ex(e);
                            }

                            // Equal versions still need a file check. Any difference, higher or
                            // lower, goes straight to the download prompt.
                            if(current_data_version == data_version) {
                                // Check Data
                                new CheckFilesAsync().execute();
                            } else {
                                // Data version is different
                                showDownloaderDialog();
                            }
                        } else {
                            // The APP is outdated
                            final GOQDialog dialog = new GOQDialog(getActivity());
                            dialog.setTitle(getString(R.string.update_available));
                            dialog.setMessage(getString(R.string.update_app_message));
                            
                            // Quit closes the host activity; the store button opens the app's
                            // listing through ACTION_VIEW.
                            dialog.setLeftButton(getString(R.string.quit), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    getActivity().finish();
                                }
                            });
                            dialog.setRightButton(getString(R.string.google_play), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.evnetro.app")));
                                }
                            });

                            dialog.show();
                        }
                        
                    } catch (JSONException e) {
                        CustomLog.ex(e);
                    }
                }
            }
        });
        // Returns the view at once; every decision above happens later, when the reply reaches the
        // listener.
        client.sendRequest(new GOQMethod().GetFiles());
        
        return v;
    }
    
    /**
     * Verifies on a worker thread that every manifest file exists locally and that their sizes add
     * up to total_data_size. error_message records which check failed, for the log.
     */
    private class CheckFilesAsync extends AsyncTask<Void, Void, Boolean> {
        
        String error_message;

        @Override
        protected void onPreExecute() {
            CustomLog.d("CheckData -> Checking files...");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Get External Files Dir
            File external_dir = getActivity().getExternalFilesDir(null);
            
            // Check if all files exists
            long local_files_size = 0;
            for(int i=0; i<paths.size(); i++) {
                // The first 12 characters of each server path are dropped, and the remainder is
                // resolved under the app's external files directory.
                File path = new File(external_dir, paths.get(i).substring(12));
                if(!path.exists()) {
                    // Files doesn't exists
                    error_message = "file is missing";
                    // Stops at the first missing file without summing the rest.
                    return false;
                }
                local_files_size += path.length();
            }
            
            // Check Total Data Size
            if(local_files_size != total_data_size) {
                error_message = "invalid total size";
                return false;
            }
            
            return true;
        }

        @Override
        protected void onPostExecute(Boolean isDataOK) {
            // Runs on the UI thread, so it can start login or show the dialog directly.
            if(isDataOK) {
                CustomLog.d("CheckData -> Checking files: OK");
                
                // Data is OK -> Perform Login
                LoginHelper.performLogin(getActivity(), LoginHelper.DEFAULT);
            } else {
                CustomLog.e("CheckData -> Checking files: "+error_message);
                
                // Data is not valid:
                showDownloaderDialog();
            }
        }
    }
    
    /**
     * Offers the data download. The title distinguishes a first install (version 0) from an
     * update.
     */
    private void showDownloaderDialog() {
        final GOQDialog dialog = new GOQDialog(getActivity());
        if(current_data_version == 0) {
            dialog.setTitle(getString(R.string.downloader));
        } else {
            dialog.setTitle(getString(R.string.update_available));
        }
        // Integer division: 1536000 bytes shows as 1500 kB, and anything under 1024 bytes shows as
        // 0 kB.
        dialog.setMessage(getString(R.string.ask_downloader) + " " + (total_data_size/1024) + " kB");
        
        dialog.setLeftButton(getString(R.string.quit), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.setRightButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces this fragment with the downloader, passing the paths list (an
                // ArrayList, so Serializable), the total size and the target version.
                DataDownloaderFragment frag = new DataDownloaderFragment();
                Bundle args = new Bundle();
                args.putSerializable("paths", paths);
                args.putLong("total_data_size", total_data_size);
                args.putInt("version", data_version);
                frag.setArguments(args);
                GOQFragmentManager.replaceFragmentMain(getActivity(), frag);
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
