/*
 * Starts the activity in update modes 1 and 2 against the ResourceServer stub, which serves a
 * folder over HTTP. Mode 1 downloads the files on the sync list and then opens the GL view. A
 * failed download in mode 1 ends with the failure text and no GL view, while mode 2 opens the GL
 * view anyway. The server is stopped after each test so that the next one can bind the same
 * address again.
 */
package com.tq.we.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Editable;
import android.text.TextWatcher;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.ResourceServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	/**
	 * The last progress text when a mode 1 start fails.
	 */
	static final String FAILED = "初始化失败！请检查网络是否通行！";
	HttpServer server;

	/**
	 * Serves a folder whose list names one file that is there and one that is not.
	 */
	void serveListWithMissingFile() throws Exception {
		File folder = Files.createTempDirectory("server").toFile();
		// The sync list names here.txt, which exists, and missing.txt, which gets a 404.
		Files.write(new File(folder, "update.ini").toPath(), "[sync]\nhere.txt\nmissing.txt\n".getBytes());
		Files.write(new File(folder, "here.txt").toPath(), "here".getBytes());
		server = ResourceServer.start(RuntimeEnvironment.getApplication(), folder);
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void modeOneDownloadsTheSyncFilesThenOpensGLView() throws Exception {
		server = ResourceServer.start(RuntimeEnvironment.getApplication(), new File("stubs/server"));
		final WEMainActivity activity = Host.start(1);
		Host.until(() -> WEMainActivity.mGLView != null);
		String workPath = WEApp.sharedAppInfo().getWorkPath();
		assertEquals("level 1\n", new String(Files.readAllBytes(new File(workPath, "data/level1.txt").toPath())));
		// The text names the last file as (2/2), and the bar's maximum is the list's two entries.
		assertEquals("正在下载...data/level1.txt...(2/2)", activity.mProgressText.getText().toString());
		assertEquals(2, activity.mProgressBar.getMax());
	}

	@Test
	public void modeOneFailureShowsTheTextAndNoGLView() throws Exception {
		serveListWithMissingFile();
		final WEMainActivity activity = Host.start(1);
		final List<String> texts = new ArrayList<String>();
		// Added after Host.start but before anything posted runs, so every text change is seen,
		// the first being the wait text.
		activity.mProgressText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				texts.add(s.toString());
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		Host.until(() -> texts.contains(FAILED));
		assertEquals("请稍候......", texts.get(0));
		// The failed file's text comes just before FAILED, and it names missing.txt as (1/2)
		// although the list names it second.
		assertEquals("正在下载...missing.txt...(1/2)失败：1", texts.get(texts.size() - 2));
		// In mode 1 a failed download means no GL view is ever made.
		assertNull(WEMainActivity.mGLView);
	}

	@Test
	public void modeTwoOpensGLViewAfterAFailedDownload() throws Exception {
		serveListWithMissingFile();
		final WEMainActivity activity = Host.start(2);
		Host.until(() -> WEMainActivity.mGLView != null);
		assertTrue(WEApp.sharedAppInfo().initted());
		// The file that could be fetched is still written before the GL view opens.
		assertTrue(new File(WEApp.sharedAppInfo().getWorkPath(), "here.txt").exists());
		// The failure text for missing.txt stays on screen.
		assertEquals("正在下载...missing.txt...(1/2)失败：1", activity.mProgressText.getText().toString());
	}
}
