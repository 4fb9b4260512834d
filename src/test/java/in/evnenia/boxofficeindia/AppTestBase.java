/*
 * Shared harness for the app's Robolectric tests. The web server starts once per class, and before
 * each test AsyncTasks are set to run inline. Subclasses drive screens with startApp, follow, idle
 * and goOffline. They can take manual control of task order with holdTasks and runNext.
 */
package in.evnenia.boxofficeindia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.StubWebServer;

/**
 * Runs the app under Robolectric against the web stand-in: the app's AsyncTasks run their
 * background step at once on the calling thread, and idle() runs what they post back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startWeb() {
		// Listens on the port named by the http.proxyPort system property, which Java's URL
		// connections use for their HTTP proxy.
		StubWebServer.start(Integer.getInteger("http.proxyPort"));
	}

	@Before
	public void setUpApp() {
		// Reset before every test, so a test that called holdTasks doesn't leave the next one with
		// tasks that never run.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		SplashActivity.initImageLoader(RuntimeEnvironment.getApplication());
	}

	/** Runs what is due on the main thread, and the next frame's layout as a screen would. */
	protected static void idle() {
		// Advances the paused main looper's clock by 20 ms, so runnables posted with delays up to
		// that also run; longer delays stay queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Holds the AsyncTasks executed from now on, for runNext to run one at a time. */
	protected static List<Runnable> holdTasks() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Replaces the inline executor for the rest of the test; nothing queued here runs until
		// runNext takes it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the background step of the oldest held task, then what it posts back. */
	protected static void runNext(List<Runnable> held) {
		// The list is used oldest first; calling this with no task held throws.
		held.remove(0).run();
		idle();
	}

	protected static void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Util.isNetworkAvailable returns false, so the app takes its
		// offline paths.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Starts the activity of an intent that the app fired, as the system would. */
	protected static <T extends Activity> T follow(Class<T> type, Intent intent) {
		// setup runs create, start and resume, then makes the window visible, as a real launch
		// would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the app from its launcher through to MainActivity. */
	protected static MainActivity startApp() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Lets the splash finish its posted work and start MainActivity before its intent is read.
		idle();
		MainActivity main = follow(MainActivity.class, shadowOf(splash).getNextStartedActivity());
		idle();
		return main;
	}
}
