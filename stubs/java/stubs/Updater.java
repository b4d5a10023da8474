/*
 * Replacement for the native updater library `update`, for the natives that WEUpdate calls. The
 * server's list file is in ini form: [section] lines, then one path a line, relative to the server
 * URL. Each path of a section is downloaded over HTTP into the work path. A disabled updater
 * downloads nothing and answers false. The thread count is kept; files are fetched one by one.
 */
package stubs;

import com.tq.we.lib.WEUpdate;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WEUpdate.class)
public class Updater {
	static final String LIST_FILE = "update.ini";
	static boolean enabled = false;
	static String workPath;
	static String serverUrl;
	static int threadMaxCount;

	/**
	 * The paths of one section of a list file on the server, or null when it can't be read.
	 */
	static List<String> paths(String file, String section) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new URL(new URL(serverUrl), file).openStream(), "UTF-8"))) {
			List<String> paths = new ArrayList<String>();
			String current = null;
			for (String line; (line = in.readLine()) != null;) {
				line = line.trim();
				if (line.startsWith("["))
					current = line.substring(1, line.indexOf(']'));
				else if (!line.isEmpty() && section.equals(current))
					paths.add(line);
			}
			return paths;
		} catch (IOException e) {
			return null;
		}
	}

	@Implementation
	protected static boolean nativeInit() {
		return enabled && paths(LIST_FILE, "") != null;
	}

	@Implementation
	protected static void nativeSetWorkPath(String path) {
		workPath = path;
	}

	@Implementation
	protected static void nativeSetServerUrl(String url) {
		serverUrl = url;
	}

	@Implementation
	protected static String nativeGetServerFileName() {
		return LIST_FILE;
	}

	/**
	 * A file already in the work path is skipped unless reDown. True when the list was read and
	 * nothing failed.
	 */
	@Implementation
	protected static boolean nativeDownIniFiles(String file, String section, boolean reDown) {
		List<String> paths = enabled ? paths(file, section) : null;
		if (paths == null)
			return false;
		int ok = 0, fail = 0;
		for (String path : paths) {
			File out = new File(workPath, path);
			try {
				if (reDown || !out.exists()) {
					out.getParentFile().mkdirs();
					try (InputStream in = new URL(new URL(serverUrl), path).openStream()) {
						Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
					}
				}
				ok++;
			} catch (IOException e) {
				fail++;
			}
			WEUpdate.downIniFilesCallBack(path, paths.size(), ok, fail);
		}
		return fail == 0;
	}

	@Implementation
	protected static boolean nativeDownSectionFiles(String section, boolean reDown) {
		return nativeDownIniFiles(LIST_FILE, section, reDown);
	}

	@Implementation
	protected static boolean nativeSetThreadMaxCount(int value) {
		threadMaxCount = value;
		return true;
	}

	/**
	 * How many files of the section a download would still fetch, or -1 when the list can't be
	 * read.
	 */
	@Implementation
	protected static int nativeGetAniState(String file, String section, boolean reDown) {
		List<String> paths = paths(file, section);
		if (paths == null)
			return -1;
		int count = 0;
		for (String path : paths) {
			if (reDown || !new File(workPath, path).exists())
				count++;
		}
		return count;
	}

	@Implementation
	protected static boolean nativeGetEnabled() {
		return enabled;
	}

	@Implementation
	protected static boolean nativeSetEnabled(boolean val) {
		enabled = val;
		return true;
	}
}
