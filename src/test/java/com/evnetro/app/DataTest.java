/*
 * Checks the app's first start against a test file server: the download offer, a full download, a
 * failed download, a restart with the data already in place or partly deleted, and the
 * required-app-version check. Each test starts MainActivity and waits for a dialog or the login
 * screen. It then checks the files under the external files directory and the stored data version.
 */
package com.evnetro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;

/** Outdated app, download, data check. */
public class DataTest extends AppTest {

	/**
	 * Waits until the activity's main fragment is the login/register screen. The download tests
	 * use this as the sign that the data step has ended, whether the download succeeded or failed.
	 */
	private void waitForLoginScreen(final MainActivity main) throws Exception {
		waitFor("the login screen", new Callable<Boolean>() {
			public Boolean call() {
				return mainFragment(main) instanceof LoginRegisterFragment;
			}
		});
	}

	@Test
	public void firstStartDownloadsEveryFileThenGoesToLogin() throws Exception {
		final MainActivity main = startMain().get();
		Dialog offer = waitForDialog();
		assertEquals(main.getString(R.string.downloader), text(offer, R.id.title));
		long size = 0;
		for (String path : server.paths()) {
			size += new File(server.dataDir(), path).length();
		}
		// The offer ends with the total size of all server files in whole kilobytes, using integer
		// division: 5000 bytes in all would read " 4 kB".
		assertTrue(text(offer, R.id.message).endsWith(" " + (size / 1024) + " kB"));

		offer.findViewById(R.id.right_btn).performClick();
		idle();
		// Right after the offer is accepted, the downloader screen is shown; the login screen
		// comes only once it is done.
		assertTrue(mainFragment(main) instanceof DataDownloaderFragment);
		waitForLoginScreen(main);

		File external = main.getExternalFilesDir(null);
		for (String path : server.paths()) {
			// Each file lands under the external files directory at its server path minus the
			// first 12 characters, and its length must match the server copy.
			assertEquals(path, new File(server.dataDir(), path).length(), new File(external, path.substring(12)).length());
		}
		assertEquals(server.dataVersion(), StorageHelper.getDataVersion(main));
	}

	@Test
	public void failedDownloadKeepsNoFileAndIsNotRecordedAsDone() throws Exception {
		// Points the data server at a path the test server does not serve, so the download ends in
		// the HTTP error checked below.
		System.setProperty("goq.dataserver", server.url() + "/missing/");
		MainActivity main = startMain().get();
		waitForDialog().findViewById(R.id.right_btn).performClick();
		waitForLoginScreen(main);
		Dialog error = waitForDialog();
		assertEquals(main.getString(R.string.HTTP_OTHER), text(error, R.id.message));
		// The login screen still follows. The first file is not kept, and the stored data version
		// stays 0.
		assertFalse(new File(main.getExternalFilesDir(null), server.paths().get(0).substring(12)).exists());
		assertEquals(0, StorageHelper.getDataVersion(main));
	}

	@Test
	public void dataInPlaceGoesStraightToLoginAndAMissingFileOffersTheDownload() throws Exception {
		installData();
		MainActivity main = startMain().get();
		waitForLoginScreen(main);
		// With every file in place, no offer appears, or any earlier dialog is already dismissed.
		assertTrue(latestDialog() == null || !latestDialog().isShowing());

		// Deleting one file is enough to bring the offer back on the next start.
		assertTrue(new File(main.getExternalFilesDir(null), server.paths().get(1).substring(12)).delete());
		main = startMain().get();
		Dialog offer = waitForDialog();
		// a stored data version other than 0 is titled as an update
		assertEquals(main.getString(R.string.update_available), text(offer, R.id.title));
		assertTrue(text(offer, R.id.message).startsWith(main.getString(R.string.ask_downloader)));
	}

	@Test
	public void requiredAppVersionAboveVersionCodeAsksForUpdate() throws Exception {
		// Sets a required app version of 2 through a system property. The start is then blocked by
		// an update prompt whose left button quits.
		System.setProperty("standin.app_version", "2");
		MainActivity main = startMain().get();
		Dialog d = waitForDialog();
		assertEquals(main.getString(R.string.update_available), text(d, R.id.title));
		assertEquals(main.getString(R.string.update_app_message), text(d, R.id.message));
		assertEquals(main.getString(R.string.quit), text(d, R.id.left_btn));
		assertEquals(main.getString(R.string.google_play), text(d, R.id.right_btn));
		d.findViewById(R.id.left_btn).performClick();
		assertTrue(main.isFinishing());
	}
}
