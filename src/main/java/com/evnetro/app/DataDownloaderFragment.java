/*
 * Shows progress while GOQDataDownloader fetches a list of data files, then records the new data
 * version and logs in. onCreateView reads the total size, target version and path list from the
 * arguments. It registers progress and completion listeners that update the bar and the texts,
 * then starts the download. onDestroy cancels it.
 */
package com.evnetro.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

public class DataDownloaderFragment extends Fragment {

	GOQDataDownloader downloader;
	
	ArrayList<String> urls;
	long total_data_size = 0;
	int version;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.data_downloader, container, false);
		FontImport.setFont(getActivity(), v);
		
		// Take arguments
		total_data_size = this.getArguments().getLong("total_data_size");
		version = this.getArguments().getInt("version");
		// The paths arrive as a Serializable under the key "paths" and are handed as they are to
		// DownloadData.
		urls = (ArrayList<String>) getArguments().getSerializable("paths"); 
		
		// Objects
		final TextView file_download_text = (TextView) v.findViewById(R.id.file_download_text);
		final TextView download_percentage = (TextView) v.findViewById(R.id.download_percentage);
		final TextView download_info = (TextView) v.findViewById(R.id.download_info);
		final ProgressBar prog_bar = (ProgressBar) v.findViewById(R.id.download_progressBar);

		file_download_text.setVisibility(View.GONE);

		downloader = new GOQDataDownloader(getActivity());
		
		// Set on download progress listener
		downloader.setOnDownloadProgressListener(new GOQDataDownloader.DownloadProgressListener() {
			@Override
			public void onDownloadProgress(long total_downloaded_data) {
				// Integer division truncates the percentage: 512000 of 1024000 bytes gives 50, and
				// the kB text then reads 500/1000 kB. The calculation assumes a total size above
				// zero.
				prog_bar.setProgress(Integer.parseInt(String.valueOf((total_downloaded_data * 100) / total_data_size)));
				
				download_percentage.setText(String.valueOf((total_downloaded_data * 100) / total_data_size) + "%");
				download_info.setText(String.valueOf(total_downloaded_data/1024) + "/" + String.valueOf(total_data_size/1024) + " kB");
			}
		});
		
		// Set OnDownloadComplete listener
		downloader.setOnDownloadCompleteListener(new GOQDataDownloader.DownloadCompleteListener() {
			@Override
			public void onDownloadComplete(String result) {
				
				// Save new data version once every file came down; else the next start offers the download again
				if (result.equals("OK")) {
					StorageHelper.setDataVersion(getActivity(), version);
				} else {
					ErrorHandler.handleError(getActivity(), result);
				}
				// Runs after both success and failure, so the app moves on to login either way.
				LoginHelper.performLogin(getActivity(), LoginHelper.DEFAULT);
			}
		});
		
		// Start download
		downloader.DownloadData(
				urls, // Paths
				total_data_size, // Data size
				true);
		
		return v;
	}

	@Override
	public void onDestroy() {
		// Cancels the download started in onCreateView before the fragment is torn down.
		downloader.cancelDownloadData();
		super.onDestroy();
	}
}
