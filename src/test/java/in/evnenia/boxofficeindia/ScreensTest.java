/*
 * Drives MainActivity's sections end to end: Home's auto-sliding story pager, collections list and
 * latest gallery; the Trade Trac and Next Attraction lists with their per-URL caches, offline
 * alerts and pull-to-refresh; the Videos trailer intents; and the Magazines rows. Each test starts
 * the app and selects a section by its navigation position through show, then reads rows through
 * titles. Some tests change shared state: MainActivity.isUpdateHomeCollections, the active network
 * and the AsyncTask executor. In those tests the order of steps matters. For example, tasks are
 * held before an activity starts so it can be destroyed mid-fetch, and afterwards the executor is
 * set back to running tasks at once.
 */
package in.evnenia.boxofficeindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import in.evnenia.boxofficeindia.categories.Home;
import in.evnenia.boxofficeindia.detail.DetailActivity;
import in.evnenia.boxofficeindia.detail.TracDetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.util.Util;

/** Home, Trade Trac, Next Attraction, Videos and Magazines. */
public class ScreensTest extends AppTestBase {

	/**
	 * These are navigation positions and line up with MainActivity.SECTIONS as MainActivityTest
	 * lists it: Trac is 8, Next Attraction 9, Videos 10 and Magazines 11.
	 */
	private static final int TRAC = 8, NEXT = 9, VIDEOS = 10, MAGAZINES = 11;
	/**
	 * The Trac feed's titles in order. TRAC_TITLES.get(1) is the page that the detail tests open,
	 * shown there as "2/3".
	 */
	private static final List<String> TRAC_TITLES = Arrays.asList("Trade Trac: Christmas Week Screen Count",
			"Trade Trac: Distribution Deals Of The Week", "Trade Trac: Exhibitors Ask For Longer Holdover");
	/**
	 * The Next Attraction titles in order; each Videos title is one of these followed by " -
	 * Official Trailer".
	 */
	private static final List<String> FILMS = Arrays.asList("Kaanch Ka Mahal", "Double Decker", "Gully Cricket",
			"Safed Ghoda");

	@Test
	public void homeOpensStoriesShowsCollectionsAndLatest() {
		// The flag is set before startApp so that Home fetches the weekly collections on this
		// start.
		MainActivity.isUpdateHomeCollections = true;
		MainActivity main = startApp();
		assertEquals("13 Dec 2013", text(main.findViewById(R.id.tvCollectionsTitle)));
		ListView collections = (ListView) main.findViewById(R.id.lvCollections);
		assertEquals(5, collections.getAdapter().getCount());
		// Adapter position 1 is the second collections entry, so it has no header row ahead of it.
		View row = collections.getAdapter().getView(1, null, collections);
		assertEquals("Raja Raftaar", text(row.findViewById(R.id.tvMovie)));
		assertEquals("12,10,75,000", text(row.findViewById(R.id.tvCollection)));

		// The auto-slide passes each of the 5 stories and wraps to the first; a tap opens the story
		// shown and stops the slide.
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
		// Each step waits one SLIDE_DELAY. Starting on page 0, five steps pass pages 1, 2, 3 and 4
		// and then wrap to 0, and a sixth step reaches 1.
		for (int page : new int[] { 1, 2, 3, 4, 0, 1 }) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Home.SLIDE_DELAY));
			assertEquals(page, pager.getCurrentItem());
		}
		// Down at x=50 and up at x=150 is a 100-pixel move, which must count as a swipe. The tap
		// below goes down and up at x=50.
		touch(pager, 50, 150);
		assertNull("a swipe opens nothing", shadowOf(main).getNextStartedActivity());
		touch(pager, 50, 50);
		// The tap opens the story on the current page, 1, so the detail screen shows "2/5":
		// position 1 of 5, counted from one.
		Activity story = follow(DetailActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("Main Story", text(story.findViewById(R.id.tvTitle)));
		assertEquals("2/5", text(story.findViewById(R.id.tvCount)));
		// After four more seconds the pager must still be on page 1, which shows that the tap
		// stopped the slide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());

		Gallery latest = (Gallery) main.findViewById(R.id.glReviews);
		// Clicking gallery position 3 must send the whole feed as the "Feed" extra and the
		// position as "ListItemPos". The title is read back through that pair, so the fourth
		// latest item is the one opened.
		latest.performItemClick(latest.getSelectedView(), 3, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals("Review: Monsoon Express",
				intent.<RSSItem>getParcelableArrayListExtra("Feed").get(intent.getIntExtra("ListItemPos", -1)).getTitle());
		assertEquals("Latest", text(follow(DetailActivity.class, intent).findViewById(R.id.tvTitle)));

		shadowOf(main).clickMenuItem(R.id.action_websearch);
		assertEquals(main.getString(R.string.app_not_available), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void homeFetchesCollectionsOnceThenReadsTheCache() {
		// With the flag false, Home neither fetches nor finds a cache, so lvCollections is given
		// no adapter at all.
		MainActivity.isUpdateHomeCollections = false;
		MainActivity main = startApp();
		assertNull("nothing fetched, nothing cached", ((ListView) main.findViewById(R.id.lvCollections)).getAdapter());

		MainActivity.isUpdateHomeCollections = true;
		// Setting the flag makes the next Home show fetch and then clear the flag. The two shows
		// after that must be served from the cache, the second of them while offline.
		showHomeAndCheckRows(main);
		assertFalse(MainActivity.isUpdateHomeCollections);
		showHomeAndCheckRows(main);
		goOffline();
		showHomeAndCheckRows(main);
	}

	@Test
	public void tracOpensAPageThatIsCachedForOffline() {
		MainActivity main = startApp();
		ListView list = show(main, TRAC);
		assertEquals(TRAC_TITLES, titles(list));
		// Row 2 of the list is item 1: the list's first row is the pull header.
		list.getAdapter().getView(2, null, list).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();

		// Left before its page fetches end: their dialogs go with the screen, and the pages are
		// still cached for offline.
		List<Runnable> held = holdTasks();
		// setup runs while the page-fetch tasks sit in held, so the progress dialog is still up
		// when the activity is taken down.
		ActivityController<TracDetailActivity> left = Robolectric.buildActivity(TracDetailActivity.class, intent)
				.setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// Destroying the activity with fetches pending must also dismiss its progress dialog.
		left.pause().stop().destroy();
		assertFalse(progress.isShowing());
		// The held tasks run only after the destroy; they must still finish and write the page
		// cache that the offline load below reads.
		while (!held.isEmpty()) {
			runNext(held);
		}
		// AsyncTask work is set back to running at once on the calling thread, so the activities
		// built below load synchronously.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is kept so that it can be restored after goOffline.
		NetworkInfo online = cm.getActiveNetworkInfo();
		goOffline();
		// Offline, the detail screen must build page 2's HTML from the cache written by the tasks
		// that finished after the destroy.
		Activity page = follow(TracDetailActivity.class, intent);
		assertTrue(pageHtml(page, TRAC_TITLES.get(1)).contains("Three films changed hands"));

		shadowOf(cm).setActiveNetworkInfo(online);
		page = follow(TracDetailActivity.class, intent);
		assertEquals("Trade Trac", text(page.findViewById(R.id.tvTitle)));
		// "2/3" is the intent's position 1 of the three Trac items, counted from one.
		assertEquals("2/3", text(page.findViewById(R.id.tvCount)));
		assertTrue(pageHtml(page, TRAC_TITLES.get(1)).contains("Three films changed hands"));
	}

	@Test
	public void tracAndNextAttractionClosedWhileFetchingStillCacheTheFeed() {
		String[] urls = { "http://www.feeds.example/category/trac/trade-trac/feed",
				"http://www.feeds.example/next-attraction/?next_attraction=1" };
		List<?>[] fresh = { TRAC_TITLES, FILMS };
		// Pass 0 is Trac and pass 1 is Next Attraction, so TRAC + i gives positions 8 and 9, and
		// urls[i] and fresh[i] belong to the same section.
		for (int i = 0; i < 2; i++) {
			ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
			idle();
			List<Runnable> held = holdTasks();
			show(screen.get(), TRAC + i);
			runNext(held); // the cache read: nothing cached, so the fetch starts
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress.isShowing());
			MainActivity main = screen.get();
			// The screen is destroyed while its feed fetch is still held, and its progress dialog
			// must close with it.
			screen.pause().stop().destroy();
			assertFalse(progress.isShowing());
			// The fetch now runs with no live screen. It must still write the feed under the
			// section's URL, read back here with the destroyed activity's context.
			runNext(held);
			List<String> cached = new ArrayList<String>();
			for (RSSItem item : Util.ReadSettings(main, urls[i])) {
				cached.add(item.getTitle());
			}
			assertEquals(fresh[i], cached);
			// Inline execution is restored at the end of each pass so that the next pass's startup
			// is not held.
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		}
	}

	@Test
	public void tracAndNextAttractionOfflineAndPullToRefresh() throws IOException {
		MainActivity main = startApp();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		String[] urls = { "http://www.feeds.example/category/trac/trade-trac/feed",
				"http://www.feeds.example/next-attraction/?next_attraction=1" };
		List<?>[] fresh = { TRAC_TITLES, FILMS };
		for (int i = 0; i < 2; i++) {
			// Offline without a cache: the alert.
			goOffline();
			// The latest alert is taken before the section is shown, so assertNotSame proves that
			// showing it raised a new alert.
			AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(0, titles(show(main, TRAC + i)).size());
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertNotSame(before, alert);
			assertEquals(main.getString(R.string.no_connectivity), shadowOf(alert).getMessage().toString());

			// Online with a cache: the cache is shown, and a pull fetches the feed again.
			shadowOf(cm).setActiveNetworkInfo(online);
			RSSItem stale = new RSSItem();
			stale.setTitle("Stale");
			// A one-item cache is written under the section's URL, so showing the section online
			// displays "Stale" before any pull.
			Util.WriteSettings(main, new ArrayList<RSSItem>(Arrays.asList(stale)), urls[i]);
			ListView list = show(main, TRAC + i);
			assertEquals(Arrays.asList("Stale"), titles(list));
			PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.listPtr);
			// A pull whose fetch fails, as the proxy's port is closed, keeps the cache.
			String port = System.getProperty("http.proxyPort");
			// Binding to port 0 gets a free port from the system, and closing the socket leaves
			// nothing listening there. Requests through a proxy on that port therefore fail to
			// connect.
			ServerSocket closed = new ServerSocket(0);
			closed.close();
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			try {
				pull(main, ptr);
			} finally {
				System.setProperty("http.proxyPort", port);
			}
			// The failed fetch must leave the cached "Stale" item in place rather than overwrite
			// it.
			assertEquals("Stale", Util.ReadSettings(main, urls[i]).get(0).getTitle());
			// With the working port back, the pull must replace the list with the fresh feed.
			pull(main, ptr);
			assertEquals(fresh[i], titles(list));

			// Offline with the cache: read offline; a pull only says there is no connection.
			goOffline();
			list = show(main, TRAC + i);
			assertEquals(main.getString(R.string.reading_offline), ShadowToast.getTextOfLatestToast());
			assertEquals(fresh[i], titles(list));
			// listPtr is looked up again because show swapped in a new fragment and view.
			pull(main, (PullToRefreshListView) main.findViewById(R.id.listPtr));
			assertEquals(main.getString(R.string.no_connectivity), ShadowToast.getTextOfLatestToast());
			assertEquals(fresh[i], titles(list));
			// The network is restored before the next section's pass, which starts by going
			// offline itself.
			shadowOf(cm).setActiveNetworkInfo(online);
		}
	}

	@Test
	public void nextAttractionListsTheFilms() {
		ListView list = show(startApp(), NEXT);
		assertEquals(FILMS, titles(list));
		// Row 2 is the second film, because row 0 of this list is the pull header.
		View row = list.getAdapter().getView(2, null, list);
		assertEquals("27 Dec 2013", text(row.findViewById(R.id.tvDate)));
		assertTrue(text(row.findViewById(R.id.tvDescription)).startsWith("Two bus conductors"));
	}

	@Test
	public void videosOpenTheTrailerLink() {
		MainActivity main = startApp();
		ListView list = show(main, VIDEOS);
		assertEquals(Arrays.asList("Kaanch Ka Mahal - Official Trailer", "Double Decker - Official Trailer",
				"Gully Cricket - Official Trailer", "Safed Ghoda - Official Trailer"), titles(list));
		// Row 1 is the second trailer, Double Decker; this list has no header, so row positions
		// match items.
		list.getAdapter().getView(1, null, list).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://www.movie-trade.example/trailers/double-decker/", intent.getDataString());
	}

	@Test
	public void magazinesShowTwentyRows() {
		List<String> titles = titles(show(startApp(), MAGAZINES));
		// titles counts only rows that have a tvTitle, so the 20 are title rows alone.
		assertEquals(20, titles.size());
		assertEquals("Once Upon Ay Time In Mumbai Dobaara!", titles.get(0));
		assertEquals("Zanjeer", titles.get(18));
	}

	/**
	 * Selects Home (position 0) and requires five collection rows dated 13 Dec 2013, whether they
	 * were fetched or read from the cache.
	 */
	private static void showHomeAndCheckRows(MainActivity main) {
		main.onNavigationItemSelected(0, 0);
		idle();
		ListView collections = (ListView) main.findViewById(R.id.lvCollections);
		assertEquals(5, collections.getAdapter().getCount());
		assertEquals("13 Dec 2013", text(main.findViewById(R.id.tvCollectionsTitle)));
	}

	/** Shows a section and returns its list: the pull-to-refresh list's own ListView, or lvList. */
	private static ListView show(MainActivity main, int section) {
		main.onNavigationItemSelected(section, section);
		idle();
		View ptr = main.findViewById(R.id.listPtr);
		// Sections with pull-to-refresh have listPtr, and its inner ListView includes the header
		// rows. Other sections use lvList.
		return ptr != null ? ((PullToRefreshListView) ptr).getRefreshableView()
				: (ListView) main.findViewById(R.id.lvList);
	}

	/**
	 * Calls the current fragment's onRefresh directly, as a pull gesture would, then idles.
	 * Refreshing must have ended whether the fetch succeeded, failed or was refused offline. The
	 * cast is unchecked because the fragment's listener type is not known at compile time.
	 */
	@SuppressWarnings("unchecked")
	private static void pull(MainActivity main, PullToRefreshListView ptr) {
		((PullToRefreshBase.OnRefreshListener<ListView>) main.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame)).onRefresh(ptr);
		idle();
		assertFalse(ptr.isRefreshing());
	}

	/** The titles of the list's rows, without the pull-to-refresh header and footer. */
	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<String>();
		// A list with no adapter, such as one shown offline without a cache, gives an empty list.
		// Header and footer rows have no tvTitle and are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View title = list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle);
			if (title != null) {
				titles.add(text(title));
			}
		}
		return titles;
	}

	/** The HTML last loaded into the article view of the pager's page titled title. */
	private static String pageHtml(Activity detail, String title) {
		ViewGroup pager = (ViewGroup) detail.findViewById(R.id.pager);
		// Only pages the pager has created are its children, so a title with no child page gives
		// "".
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (title.equals(text(page.findViewById(R.id.tvTitle)))) {
				ShadowWebView.LoadDataWithBaseURL load = shadowOf((WebView) page.findViewById(R.id.wvDesc2))
						.getLastLoadDataWithBaseURL();
				return load == null ? "" : load.data;
			}
		}
		return "";
	}

	/** A finger down at x and up at toX, as Home's pager listener sees it. */
	private static void touch(View view, float x, float toX) {
		// Both events share down time t, and the up event comes 50 ms later; y stays at 50
		// throughout.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 50, 0));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
