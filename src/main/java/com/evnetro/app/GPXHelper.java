package com.evnetro.app;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class GPXHelper {
	
	/**
	 * Writes gpx to "Game of Quests/<filename>.gpx" on external storage, replacing any existing
	 * file. IO errors are logged, not thrown.
	 */
	public static void saveGPX(String filename, String gpx) {
		try {
			//Default GOQ save directory
			File files_dir = new File(Environment.getExternalStorageDirectory(),"Game of Quests");
			//Create (and fail) if already exists
			files_dir.mkdir();
			//Create / Overwrite file
			final File file = new File(files_dir,filename+".gpx");
			if (file.exists()) file.delete();
			file.createNewFile();
			//Write file to external directory (as *.gpx)
			final FileOutputStream fOut = new FileOutputStream(file);
			// Uses the platform default charset, which on Android is UTF-8.
			OutputStreamWriter out_writer = new OutputStreamWriter(fOut);
			//Write to GPX file
			CustomLog.d("Saving GPX file to: " + file.getAbsolutePath() + " ...");
			CustomLog.d(gpx);
			try {
				out_writer.append(gpx);
			} finally {
				//Close writer, also when writing fails
				out_writer.close();
			}
			// Closing the writer already flushed and closed this stream, so this second close has
			// no further effect.
			fOut.close();
			CustomLog.d("Saving complete!");
		} catch (IOException e) {
			CustomLog.ex(e);
		}
	}

}
