/*
 * The start, standing in for the Android host: launches WEMainActivity under Robolectric with the
 * resource server running, lets the posted messages run until the screen settles, plays the GL
 * thread's part on the renderer, and prints what the screen shows and the files under the work path.
 * mvn -q test -Dtest=Start [-Dmode=0|1|2] [-Dserver=DIR]
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.tq.we.lib.WEApp;
import com.tq.we.lib.WEMainActivity;
import com.tq.we.lib.WERenderer;
import com.tq.we.lib.WEUpdate;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Lets posted messages run until the screen has shown the same for a second.
	 */
	static void settle(WEMainActivity activity) throws InterruptedException {
		String seen = "";
		for (int same = 0; same < 10;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
			String now = screen(activity);
			same = now.equals(seen) ? same + 1 : 0;
			seen = now;
		}
	}

	static String screen(WEMainActivity activity) {
		return "text: " + activity.mProgressText.getText()
				+ "\nbar: " + activity.mProgressBar.getProgress() + "/" + activity.mProgressBar.getMax()
				+ "\nspinner visible: " + (activity.mProgressBarCircle.getVisibility() == View.VISIBLE)
				+ "\nbackground visible: " + (activity.mBGLayout.getVisibility() == View.VISIBLE)
				+ "\nGL view in layout: " + (WEMainActivity.mGLView != null
						&& WEMainActivity.mGLView.getParent() == activity.mLayout);
	}

	@Test
	public void start() throws Exception {
		WEUpdate.UpdateMode = Integer.parseInt(System.getProperty("mode", "1"));
		HttpServer server = ResourceServer.start(RuntimeEnvironment.getApplication(),
				new File(System.getProperty("server", "stubs/server")));
		try {
			WEMainActivity activity = Robolectric.setupActivity(WEMainActivity.class);
			settle(activity);
			if (WEMainActivity.mGLView != null) {
				WERenderer renderer = WEMainActivity.mGLView.mRenderer;
				renderer.onSurfaceCreated(null, null);
				renderer.onSurfaceChanged(null, 480, 800);
				for (int i = 0; i < 4; i++)
					renderer.onDrawFrame(null);
			}
			System.out.println(screen(activity));
			String workPath = WEApp.sharedAppInfo().getWorkPath();
			System.out.println("work path: " + workPath);
			try (Stream<Path> files = Files.walk(new File(workPath).toPath())) {
				files.filter(Files::isRegularFile).forEach(f -> System.out.println("  " + f));
			}
		} finally {
			server.stop(0);
		}
	}
}
