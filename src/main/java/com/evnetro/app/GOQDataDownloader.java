/*
 * Downloads a list of relative URLs from a configurable base address into matching files under the
 * app's external files directory, working on an AsyncTask thread. Files are fetched one after
 * another. The progress listener receives a running byte total on the UI thread. The complete
 * listener receives "OK" or an error code once the loop ends, unless cancelDownloadData was
 * called. A failure on one file is logged and the loop moves on to the next.
 */
package com.evnetro.app;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class GOQDataDownloader
{
	Context context = null;
	File external_files_dir;

	boolean overwrite = false;
	/**
	 * Volatile because cancelDownloadData sets it from the caller's thread while doInBackground
	 * reads it on the worker. It is checked only between files, so a file already downloading runs
	 * to the end.
	 */
	volatile boolean canceled = false;

	DownloadCompleteListener completeListener = null;
	DownloadProgressListener progressListener = null;

	public static interface DownloadCompleteListener
	{
		public void onDownloadComplete(String result);
	}

	public static interface DownloadProgressListener
	{
		public void onDownloadProgress(long bytes_read);
	}

	public GOQDataDownloader(Context context)
	{
		this.context = context;
		this.external_files_dir = context.getExternalFilesDir(null);
	}

	public void setOnDownloadCompleteListener(DownloadCompleteListener completeListener)
	{
		this.completeListener = completeListener;
	}

	public void setOnDownloadProgressListener(DownloadProgressListener progressListener)
	{
		this.progressListener = progressListener;
	}

	public void cancelDownloadData()
	{
		this.canceled = true;
	}

	public void DownloadData(ArrayList<String> urls, long total_data_size, boolean overwrite)
	{
		CustomLog.d("GOQDataDownloader -> DownloadData: urls.size(): " + urls.size());

		this.overwrite = overwrite;
		// Reset here so a cancel from an earlier run doesn't stop this one. overwrite is shared
		// too, so a second call while a task runs changes it for that task as well.
		this.canceled = false;
		new GOQDataDownloaderTask().execute(urls, total_data_size);
	}

	private class GOQDataDownloaderTask extends AsyncTask<Object, Long, String>
	{
		ArrayList<String> urls;
		/**
		 * The base address comes from the goq.dataserver system property, with the shown default
		 * when it is unset.
		 */
		String url_start = System.getProperty("goq.dataserver", "https://quest-data.example/");
		String response_string = "OK";

		long total_data_size;
		long total_downloaded_data = 0;

		@Override
		protected String doInBackground(Object... objects)
		{
			urls = (ArrayList<String>) objects[0];
			total_data_size = Long.parseLong(String.valueOf(objects[1]));

			for (int i = 0; i < urls.size() && (canceled == false); i++)
			{
				try
				{
					String url_string = this.url_start + urls.get(i);
					// Local path drops the first 12 characters of the relative url
					File path = this.resolveLocalPath(urls.get(i).substring(12));
					if (path.exists())
					{
						if (overwrite)
						{
							path.delete();
							this.DownloadFromURL(url_string, path);
						}
						else
						{
							// A kept file still adds its size, so the running total includes files
							// already on disk.
							this.total_downloaded_data += path.length();
							this.publishProgress(this.total_downloaded_data);
						}
					}
					else
					{
						this.DownloadFromURL(url_string, path);
					}

				}
				catch (Exception e)
				{
					CustomLog.ex(e);
					// Once set, the error code stays the result even if later files succeed.
					this.response_string = GOQConstants.ResponseCodes.HTTP_OTHER;
				}
			}
			return this.response_string;
		}

		/**
		 * Rejects relative paths that leave the base directory. With base /x/files, "../y"
		 * resolves to /x/y and throws. The appended separator keeps /x/files2/a from passing the
		 * prefix check.
		 */
		private File resolveLocalPath(String relative_path) throws IOException
		{
			File path = new File(external_files_dir, relative_path);
			File base = (external_files_dir != null) ? external_files_dir : new File("");
			String base_path = base.getCanonicalPath();
			if (!base_path.endsWith(File.separator))
			{
				base_path += File.separator;
			}
			if (!path.getCanonicalPath().startsWith(base_path))
			{
				throw new IOException("Path outside data directory: " + relative_path);
			}
			return path;
		}

		private void DownloadFromURL(String url_string, File path)
				throws IOException
		{
			URL url = new URL(url_string);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("GET");
			urlConnection.connect();

			// Parent folders are created before the output file is opened.
			new File(path.getParent()).mkdirs();
			FileOutputStream fileOutput = new FileOutputStream(path);
			InputStream inputStream = null;
			try
			{
				inputStream = urlConnection.getInputStream();

				byte[] buffer = new byte[1024];

				int bufferLength = 0;

				while ((bufferLength = inputStream.read(buffer)) > 0)
				{
					this.total_downloaded_data += bufferLength;
					fileOutput.write(buffer, 0, bufferLength);
				}
				// Progress is published once per finished file, not once per 1024-byte chunk.
				this.publishProgress(this.total_downloaded_data);
			}
			catch (IOException e)
			{
				// No partial or error file is left to pass for a complete one.
				fileOutput.close();
				path.delete();
				throw e;
			}
			finally
			{
				fileOutput.close();
				if (inputStream != null)
				{
					inputStream.close();
				}
				urlConnection.disconnect();
			}
		}


		@Override
		protected void onProgressUpdate(Long... values)
		{
			if (progressListener != null)
			{
				progressListener.onDownloadProgress(values[0]);
			}

		}

		@Override
		protected void onPostExecute(String result)
		{
			// After a cancel the complete listener isn't called at all.
			if (canceled)
			{
				CustomLog.d("GOQDataDownloader -> DownloadData: Canceled!");
			}
			else
			{
				CustomLog.d("GOQDataDownloader -> DownloadData: Done!");

				if (completeListener != null)
				{
					completeListener.onDownloadComplete(result);
				}
			}
		}
	}
}
