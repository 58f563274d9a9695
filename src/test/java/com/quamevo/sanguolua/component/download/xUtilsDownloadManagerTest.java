/*
 * Robolectric tests of xUtilsDownloadManager against a local GameServer on port 18080 serving a
 * 100000-byte file from a temporary folder, with external storage mounted and sized by
 * ShadowStatFs. The feedback lambda keeps every flag in order, the percent of each 1001 report and
 * the last report; waits run the main looper, where the callbacks arrive.
 */
package com.quamevo.sanguolua.component.download;

import static com.quamevo.sanguolua.MainLooper.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.preference.PreferenceManager;

import gameserver.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class xUtilsDownloadManagerTest {
	private static final String URL = "http://127.0.0.1:18080/s.zip";

	@Rule
	public TemporaryFolder served = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final byte[] data = new byte[100000];
	private final List<Integer> flags = new ArrayList<>();
	private final List<Double> percents = new ArrayList<>();
	private xUtilsDownloadResponseDTO last;
	private GameServer server;

	private final xUtilsDownloadManager.IDownloadManagerFeedback feedback = dto -> {
		flags.add(dto.getFlag());
		if (dto.getFlag() == 1001) {
			percents.add(dto.getPercent());
		}
		last = dto;
	};

	@Before
	public void serveAndMountStorage() throws Exception {
		// A seeded Random gives the same bytes each run, so the saved file can be compared byte
		// for byte.
		new Random(1).nextBytes(data);
		Files.write(new File(served.getRoot(), "s.zip").toPath(), data);
		server = new GameServer(18080, served.getRoot());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100 blocks in all, 100 free and 100 available for the storage root; the last
		// test lowers free and available to 1.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 100, 100);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Polls until the latest flag is the given one, failing after ten seconds as MainLooper does.
	 */
	private void waitUntilLastFlag(int flag) throws InterruptedException {
		idleUntil(() -> !flags.isEmpty() && flags.get(flags.size() - 1) == flag);
	}

	private File saved() {
		return new File(last.getExtra());
	}

	@Test
	public void downloadsScriptsFromTheServer() throws Exception {
		xUtilsDownloadManager.getInstance(app).downloadScripts(URL, "s", feedback);
		waitUntilLastFlag(1002);

		assertEquals(1000, (int) flags.get(0));
		assertTrue(flags.contains(1001));
		assertArrayEquals(data, Files.readAllBytes(saved().toPath()));
	}

	@Test
	public void doneDownloadIsReportedAgainUntilItsFileIsDeleted() throws Exception {
		xUtilsDownloadManager manager = new xUtilsDownloadManager(app);
		manager.downloadScripts(URL, "s", feedback);
		waitUntilLastFlag(1002);

		flags.clear();
		// No idling: a finished download whose file still exists is reported as 1002 at once, with
		// no new request.
		manager.downloadScripts(URL, "s", feedback);
		assertEquals(List.of(1002), flags);

		assertTrue(saved().delete());
		flags.clear();
		manager.downloadScripts(URL, "s", feedback);
		// Once the file is gone the call reports nothing synchronously; the new download's flags
		// arrive on the looper, starting with 1000.
		assertEquals(List.of(), flags);
		waitUntilLastFlag(1002);
		assertEquals(1000, (int) flags.get(0));
		assertArrayEquals(data, Files.readAllBytes(saved().toPath()));
	}

	@Test
	public void stoppedDownloadStaysStoppedAndContinuesWhereItStopped() throws Exception {
		// A download that an earlier run stopped at half the file.
		File partial = new File(Environment.getExternalStorageDirectory(), "bdwsw/bdwsw_scripts_s.zip");
		partial.getParentFile().mkdirs();
		Files.write(partial.toPath(), Arrays.copyOf(data, 50000));
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("downloadScriptsInfo_fileName", "s")
				.putString("downloadScriptsInfo_url", URL)
				.putInt("downloadScriptsInfo_state", xUtilsDownloadManager.DOWNLOAD_STATE_STOP).commit();

		xUtilsDownloadManager manager = new xUtilsDownloadManager(app);
		manager.downloadScripts(URL, "s", feedback);
		// A stored STOP state makes downloadScripts report only 1005 and leave the state as STOP.
		assertEquals(List.of(1005), flags);
		assertEquals(xUtilsDownloadManager.DOWNLOAD_STATE_STOP, PreferenceManager.getDefaultSharedPreferences(app)
				.getInt("downloadScriptsInfo_state", -1));

		manager.continueDownload();
		waitUntilLastFlag(1002);
		// Resuming from 50000 bytes, the stub's first progress call has current at most 58192 of
		// total 100000; a fresh start would give at most 8192 of 100000.
		assertTrue(percents.get(0) > 50);
		assertArrayEquals(data, Files.readAllBytes(partial.toPath()));
	}

	@Test
	public void newApkVersionReplacesThePreviousOne() throws Exception {
		xUtilsDownloadManager manager = new xUtilsDownloadManager(app);
		manager.downloadNewApk(URL, "1", feedback);
		waitUntilLastFlag(1002);
		File first = saved();

		flags.clear();
		manager.downloadNewApk(URL, "2", feedback);
		// The previous version's file is deleted within the call, before the new download reports
		// anything.
		assertFalse(first.exists());
		waitUntilLastFlag(1002);
		assertTrue(saved().getName().endsWith("bdwsw_2.apk"));
		assertArrayEquals(data, Files.readAllBytes(saved().toPath()));
	}

	@Test
	public void missingFileAndFullStorageFail() throws Exception {
		new xUtilsDownloadManager(app).downloadScripts("http://127.0.0.1:18080/none.zip", "none", feedback);
		waitUntilLastFlag(1003);
		// The stub's HttpException message starts with the status code, here 404.
		assertTrue(last.getMsg().contains("404"));

		flags.clear();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 1, 1);
		new xUtilsDownloadManager(app).downloadScripts(URL, "s", feedback);
		waitUntilLastFlag(1003);
		assertEquals("空间不足！", last.getMsg());
		// With one free block the test expects the low-space message, a 1004 among the flags and
		// 1003 last.
		assertTrue(flags.contains(1004));
		Thread.sleep(200);
		// After a pause, one more pass of the looper shows that no callback follows the 1003.
		idleUntil(() -> true);
		assertEquals(1003, (int) flags.get(flags.size() - 1));
	}
}
