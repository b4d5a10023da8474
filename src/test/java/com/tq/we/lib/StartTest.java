/*
 * Tests the mode 0 start, which unpacks target/libres.so into the work path, keeps or replaces the
 * config copy, and places the GL view. Each test builds its own archive with zip, and @After
 * deletes it. Together the tests also cover the renderer's first frames, WEConfig's node access
 * and save, and WEZip's answers for an archive it cannot read.
 */
package com.tq.we.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Engine;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * A relative path, resolved against the working directory of the test run.
	 */
	File archive = new File("target/libres.so");

	void zip(String... names) throws Exception {
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
			for (String name : names) {
				out.putNextEntry(new ZipEntry(name));
				// Each entry holds its own name as content, in the default charset.
				out.write(name.getBytes());
			}
		}
	}

	@After
	public void removeArchive() {
		archive.delete();
	}

	@Test
	public void modeZeroUnpacksRecordsVersionAndOpensGLView() throws Exception {
		// The second entry points outside the work path, so it must not be written there.
		zip("img/a.txt", "../outside.txt");
		final WEMainActivity activity = Host.start(0);
		assertNotNull(activity.mBGLayout.getBackground());
		String workPath = WEApp.sharedAppInfo().getWorkPath();
		assertEquals(workPath, WEMusic.WorkPath);
		assertTrue(WEBaseMarketPlat.getMarketPlat("default") instanceof WEMarketPlat);
		Host.until(() -> WEMainActivity.mGLView != null);
		File unpacked = new File(workPath, "img/a.txt");
		assertTrue(unpacked.exists());
		assertFalse(new File(workPath, "../outside.txt").exists());
		// The bad entry shows as a failure in the progress text, yet both entries are counted: the
		// bar reads 2.
		assertEquals("解压失败:../outside.txt", activity.mProgressText.getText().toString());
		assertEquals(2, activity.mProgressBar.getProgress());
		assertTrue(WEApp.sharedAppInfo().initted());
		// The copy in the work path records the version name "1.0".
		assertEquals("1.0", new WEConfig(activity, workPath + "/config.xml").getNodeValue("APP_VERSION_NAME"));

		// the GL view sits behind the background and the spinner until the engine shows it
		assertEquals(activity.mLayout, WEMainActivity.mGLView.getParent());
		// The spinner is the last child, so it draws over the GL view.
		assertEquals(activity.mProgressBarCircle, activity.mLayout.getChildAt(activity.mLayout.getChildCount() - 1));
		WERenderer renderer = WEMainActivity.mGLView.mRenderer;
		// No engine call comes from surface creation, the size change or the first frame. By the
		// third frame nativeInit, nativeSetDefaultFont and nativeRender have run, in that order.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 480, 800);
		renderer.onDrawFrame(null);
		assertTrue(Engine.calls.isEmpty());
		renderer.onDrawFrame(null);
		renderer.onDrawFrame(null);
		assertEquals("engine: nativeInit 480 800 " + workPath + " /data/data/com.tq.we.lib/lib", Engine.calls.get(0));
		assertEquals("engine: nativeSetDefaultFont Arial", Engine.calls.get(1));
		assertTrue(Engine.calls.get(2).startsWith("engine: nativeRender"));
		// Pause and resume run on a thread of their own, as the GL thread would; the join waits at
		// most 5 seconds.
		Thread glThread = new Thread(() -> {
			renderer.handleOnPause();
			renderer.handleOnResume();
		});
		glThread.start();
		glThread.join(5000);
		assertTrue(Engine.calls.containsAll(Arrays.asList("engine: nativeOnPause", "engine: nativeOnResume")));

		// a recreated activity skips unpacking and shows a GL view of its own
		unpacked.delete();
		Host.controller.recreate();
		assertEquals(Host.controller.get().mLayout, WEMainActivity.mGLView.getParent());
		assertFalse(unpacked.exists());
	}

	@Test
	public void configCopyIsKeptUntilItsVersionDiffers() throws Exception {
		Host.start(0);
		Host.until(() -> WEApp.sharedAppInfo().initted());
		WEAppInfo info = WEApp.sharedAppInfo();
		// An empty server address and debug mode 1 are saved into the work path copy.
		info.mConfig.setNodeValue("RESSERVER_URL", "");
		info.mConfig.setNodeValue("DEBUG_MODE", "1");
		assertTrue(info.save());
		Host.start(0);
		info = WEApp.sharedAppInfo();
		// The copy is kept because its version matches. Its debug mode survives, yet the empty
		// address still reads back as the bundled one.
		assertEquals("1", info.getDebugMode());
		assertEquals("http://127.0.0.1:8091/", info.getResServerUrl());

		// A version code that differs makes the next start replace the copy, so debug mode is back
		// to "0".
		assertTrue(info.setVersionCode("0") && info.save());
		Host.start(0);
		assertEquals("0", WEApp.sharedAppInfo().getDebugMode());

		// an unreadable copy is replaced by the bundled one
		Files.write(Paths.get(info.getConfigFile()), "<config".getBytes());
		Host.start(0);
		assertEquals("Arial", WEApp.sharedAppInfo().getDefaultFont());
	}

	@Test
	public void configNodesAndSaveRoundTrip() throws Exception {
		WEMainActivity activity = Host.start(0);
		WEConfig config = new WEConfig(activity).loadFromAssets("config.xml");
		// A missing tag reads as "" and can't be set.
		assertEquals("", config.getNodeValue("NO_SUCH_TAG"));
		assertFalse(config.setNodeValue("NO_SUCH_TAG", "x"));
		assertEquals("", config.getNodeAttributeValue("NO_SUCH_TAG", "a"));
		((org.w3c.dom.Element) config.getNode("WORK_PATH")).setAttribute("kind", "dir");
		assertTrue(config.setNodeAttributeValue("WORK_PATH", "kind", "folder"));
		assertTrue(config.setNodeValue("LIB_PATH", "libs"));
		String copy = activity.getFilesDir() + "/copy.xml";
		assertTrue(config.saveToFile(copy));
		WEConfig read = new WEConfig(activity, copy);
		assertEquals("libs", read.getNodeValue("LIB_PATH"));
		assertEquals("folder", read.getNodeAttributeValue("WORK_PATH", "kind"));
		// Loading a missing file leaves nothing that save can write, so save gives false.
		assertFalse(read.loadFromFile(activity.getFilesDir() + "/missing.xml").save());
	}

	@Test
	public void zipAnswersForAnUnreadableArchive() {
		final List<String> seen = new ArrayList<String>();
		// A missing archive gives -1 entries; unzip gives false and never calls back with
		// progress.
		assertEquals(-1, WEZip.getZipEntryCount("target/missing.zip"));
		assertFalse(WEZip.unzipFile("target/unzip", "target/missing.zip", p -> seen.add(p.memo)));
		assertTrue(seen.isEmpty());
	}
}
