/*
 * Exercises the feed-driven sections end to end. Each test starts a fresh MainActivity, switches
 * sections through open, and reads lists, tab pages and detail screens through small view helpers.
 * Articles are reached by clicking a row's view and following the intent it fired. The tests then
 * check toasts, alert dialogs, stored preferences, the saved list and Util's cache files. The
 * static section flags and the shared saved list are reset before each test, because both outlive
 * a single test.
 */
package in.evnenia.boxofficeindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import in.evnenia.boxofficeindia.categories.Events;
import in.evnenia.boxofficeindia.categories.Features;
import in.evnenia.boxofficeindia.categories.Interviews;
import in.evnenia.boxofficeindia.categories.Latest;
import in.evnenia.boxofficeindia.categories.News;
import in.evnenia.boxofficeindia.categories.Reviews;
import in.evnenia.boxofficeindia.detail.DetailActivity;
import in.evnenia.boxofficeindia.detail.DetailActivitySaved;
import in.evnenia.boxofficeindia.detail.FullImageActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.util.SynchronizedSavedList;
import in.evnenia.boxofficeindia.util.Util;

/** The feed sections, the article screen, Saved and the full image. */
public class FeedSectionsTest extends AppTestBase {

	/**
	 * Feed URL of section 2, also the key under which Util caches that feed.
	 */
	private static final String NEWS = "http://www.movie-trade.example/category/news/feed";
	private MainActivity main;

	@Before
	public void resetStatics() {
		// The isFirstItemUpdate flags are static; resetting them gives every test each section's
		// first-visit behaviour.
		Latest.isFirstItemUpdate = News.isFirstItemUpdate = Reviews.isFirstItemUpdate = true;
		Interviews.isFirstItemUpdate = Events.isFirstItemUpdate = Features.isFirstItemUpdate = true;
		// The saved list is a process-wide singleton, so items saved by an earlier test would
		// otherwise show up here.
		SynchronizedSavedList.getInstance().clear();
		// Runs the full launch before every test, so each test begins on the first section with a
		// fresh activity.
		main = startApp();
	}

	@After
	public void clearSaved() {
		// Cleared again afterwards, so other test classes sharing the process start with no saved
		// items.
		SynchronizedSavedList.getInstance().clear();
	}

	@Test
	public void eachSectionShowsItsFeed() {
		// Sections 1 to 4 and 6 show a single list, with expected row counts and first titles
		// listed by index. Section 5 has tabs and is checked below.
		int[] sections = { 1, 2, 3, 4, 6 };
		int[] counts = { 5, 3, 3, 2, 2 };
		String[] firsts = { "Review: Chalo Goa Chalo", "New Multiplex Opens With Seven Screens In Pune",
				"Review: Mitti Ke Rang", "We Shot Monsoon Express On A Real Train, Says Its Director",
				"Music Launch Of Double Decker Held In Mumbai" };
		for (int i = 0; i < sections.length; i++) {
			ListView list = list(open(sections[i]));
			assertEquals(counts[i], rows(list));
			assertEquals(firsts[i], rowTitle(list, 0));
		}
		View features = open(5);
		// The indicator's first child is the strip of tab views, one per Features tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) features.findViewById(R.id.indicator)).getChildAt(0);
		assertEquals(8, tabs.getChildCount());
		assertEquals("The Year In Openings: What Worked In 2013", rowTitle(list(page(features, 0)), 0));
		// An unselected tab hasn't loaded, so its list has no adapter yet.
		assertNull(list(page(features, 1)).getAdapter());
		// Clicking the sixth tab selects it, and it loads.
		tabs.getChildAt(5).performClick();
		idle();
		assertEquals("Mumbai Festival: Short Films Draw Full Houses", rowTitle(list(page(features, 5)), 0));
	}

	@Test
	public void aRowOpensItsArticleToPageShareAndSave() throws Exception {
		DetailActivity detail = tapRow(list(open(1)), 1, DetailActivity.class);
		// Row 1 of five opens at the second position, so the counter reads 2/5.
		assertEquals("2/5", detail.tvCount.getText().toString());
		// The title bar shows the section name, not the article's.
		assertEquals("Latest", detail.tvTitle.getText().toString());
		View page = page(detail.getWindow().getDecorView(), 1);
		assertEquals("Review: Lal Patang", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
		// The first image is shown above the text, so the text starts without it.
		assertTrue(shadowOf((WebView) page.findViewById(R.id.wvDesc2)).getLastLoadDataWithBaseURL().data
				.startsWith("<p></p>\n<p>A small-town drama"));
		// The arrows move the detail pager one step and update the counter.
		detail.ivNext.performClick();
		idle();
		assertEquals("3/5", detail.tvCount.getText().toString());
		// The share text is the title, a blank line, then the link.
		assertEquals("Review: Sapnon Ka Shehar\n\nhttp://www.movie-trade.example/reviews/review-sapnon-ka-shehar/",
				shareIntent(detail).getStringExtra(Intent.EXTRA_TEXT));
		detail.ivPrev.performClick();
		// Two steps back from the third article land on the first.
		detail.ivPrev.performClick();
		idle();
		assertEquals("1/5", detail.tvCount.getText().toString());
		shadowOf(detail).clickMenuItem(R.id.save);
		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
		// A second save of the same item only reports it, so the list keeps one entry.
		shadowOf(detail).clickMenuItem(R.id.save);
		assertEquals("Already saved!", ShadowToast.getTextOfLatestToast());
		assertEquals(1, SynchronizedSavedList.getInstance().size());
		assertEquals("Review: Chalo Goa Chalo", SynchronizedSavedList.getInstance().get(0).getTitle());
	}

	@Test
	public void textSizeDialogStoresTheSizeAndRebuildsThePages() {
		DetailActivity detail = tapRow(list(open(1)), 0, DetailActivity.class);
		ViewPager pager = (ViewPager) detail.findViewById(R.id.pager);
		int[] sizes = { 12, 16, 14 };
		// A dialog index maps to a size of 12 plus twice the index, so 14 is index 1.
		int checked = 1; // 14 when never set
		for (int i = 0; i < sizes.length; i++) {
			// Kept to prove the page is rebuilt rather than reused after the size changes.
			Object before = pager.getAdapter().instantiateItem(pager, 0);
			shadowOf(detail).clickMenuItem(R.id.font);
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals("Text size", dialog.getTitle().toString());
			// Each opening shows the size chosen last as checked, starting from the default.
			assertEquals(checked, ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPosition());
			// For example, 16 gives index 2 and 12 gives index 0.
			checked = (sizes[i] - 12) / 2;
			dialog.clickOnItem(checked);
			idle();
			assertEquals(sizes[i], PreferenceManager.getDefaultSharedPreferences(detail).getInt(Util.KEY_FONT_SIZE, 0));
			Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, 0);
			// A new fragment at position 0 shows the adapter replaced its pages, so the new size
			// takes effect.
			assertFalse(page == before);
			WebView text = (WebView) page.getView().findViewById(R.id.wvDesc2);
			// The chosen size becomes the WebView's default font size.
			assertEquals(sizes[i], text.getSettings().getDefaultFontSize());
		}
	}

	@Test
	public void savedListsTheSavedItemAndOpensItWithoutSave() {
		// Section 12 is Saved; with nothing saved it shows the empty-list text.
		View saved = open(12);
		assertEquals(View.VISIBLE, saved.findViewById(R.id.tvNoItems).getVisibility());
		DetailActivity detail = tapRow(list(open(2)), 2, DetailActivity.class);
		shadowOf(detail).clickMenuItem(R.id.save);
		// Reopening the section rebuilds the list from the saved item.
		saved = open(12);
		assertEquals(View.GONE, saved.findViewById(R.id.tvNoItems).getVisibility());
		// Saved is read as a plain ListView, so child 0 is the first item, with no pull header
		// before it.
		ListView list = (ListView) saved.findViewById(R.id.listPtr);
		assertEquals("Satellite Rights Of Double Decker Sold",
				((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
		list.getChildAt(0).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// The isSavedList extra marks an article opened from Saved.
		assertTrue(intent.getBooleanExtra("isSavedList", false));
		DetailActivitySaved article = follow(DetailActivitySaved.class, intent);
		idle();
		// The menu is built once, and the window comes to rest.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		// The detail pages over the saved items only, here one.
		assertEquals("1/1", article.tvCount.getText().toString());
		assertEquals("Favourites", article.tvTitle.getText().toString());
		// Saved articles hide Save and keep Share, as the native action menu shows.
		Menu menu = actionMenu(article);
		assertFalse(menu.findItem(R.id.save).isVisible());
		assertTrue(menu.findItem(R.id.share).isVisible());
	}

	@Test
	public void tappingTheArticleImageOpensItFullScreen() {
		DetailActivity detail = tapRow(list(open(2)), 1, DetailActivity.class);
		// A click on the article image sends the image's URL in the IMAGE_URI extra.
		page(detail.getWindow().getDecorView(), 1).findViewById(R.id.ivImage).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		assertEquals("http://www.movie-trade.example/images/censor-board-clears-kaanch-ka-mahal-with-two-cuts.jpg",
				intent.getStringExtra("IMAGE_URI"));
		// The full-image screen stays open when given that extra.
		assertFalse(follow(FullImageActivity.class, intent).isFinishing());
	}

	@Test
	public void aPullRefetchesOverTheCache() {
		RSSItem stale = new RSSItem();
		stale.setTitle("Stale");
		ArrayList<RSSItem> cached = new ArrayList<RSSItem>();
		cached.add(stale);
		// A one-item cache is planted under the News URL before the section opens.
		Util.WriteSettings(main, cached, NEWS);
		View news = open(2);
		// Online, an existing cache is shown on opening without any toast; only the pull below
		// goes to the network.
		assertEquals("Stale", rowTitle(list(news), 0));
		assertNull(ShadowToast.getTextOfLatestToast());
		pull((PullToRefreshListView) news.findViewById(R.id.listPtr));
		// The pull replaces the list with the fetched feed and rewrites the cache with it.
		assertEquals(3, rows(list(news)));
		assertEquals(3, Util.ReadSettings(main, NEWS).size());
	}

	@Test
	public void aTabShownAgainAfterAPullReadsTheCache() {
		View features = open(5);
		// After this pull, later showings of the tab read the cache, which the item planted below
		// reveals.
		pull((PullToRefreshListView) page(features, 0).findViewById(R.id.listPtr));
		RSSItem stale = new RSSItem();
		stale.setTitle("Stale");
		ArrayList<RSSItem> cached = new ArrayList<RSSItem>();
		cached.add(stale);
		Util.WriteSettings(main, cached, "http://www.movie-trade.example/category/features/feed");
		ViewPager pager = (ViewPager) features.findViewById(R.id.pager);
		// Showing another tab and coming back selects tab 0 anew.
		pager.setCurrentItem(1);
		idle();
		pager.setCurrentItem(0);
		idle();
		assertEquals("Stale", rowTitle(list(page(features, 0)), 0));
	}

	@Test
	public void offlineACachedFeedIsReadAndAnUncachedOneAlerts() {
		// Visits sections 3 and 6 online, so their feeds get cached.
		open(3);
		open(6);
		goOffline();
		// Latest was cached by the start, Reviews and Events by the visits above.
		int[] cached = { 1, 3, 6 };
		int[] counts = { 5, 3, 2 };
		for (int i = 0; i < cached.length; i++) {
			ShadowToast.reset();
			// A cached section lists its stored rows and shows the offline-reading toast.
			assertEquals(counts[i], rows(list(open(cached[i]))));
			assertEquals(string(R.string.reading_offline), ShadowToast.getTextOfLatestToast());
		}
		int[] uncached = { 2, 4, 5 };
		for (int section : uncached) {
			ShadowAlertDialog.reset();
			// An uncached section raises the no-connectivity alert while offline and leaves its
			// list without an adapter.
			View view = open(section);
			assertEquals(string(R.string.no_connectivity),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			assertNull(list(view).getAdapter());
		}
		ShadowToast.reset();
		// A pull while offline is answered with a toast rather than the alert.
		pull((PullToRefreshListView) open(1).findViewById(R.id.listPtr));
		assertEquals(string(R.string.no_connectivity), ShadowToast.getTextOfLatestToast());
	}

	private View open(int section) {
		// Position and id get the same value; the new section's fragment takes content_frame.
		main.onNavigationItemSelected(section, section);
		idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
	}

	private static View page(View host, int position) {
		ViewPager pager = (ViewPager) host.findViewById(R.id.pager);
		return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
	}

	private static ListView list(View view) {
		return ((PullToRefreshListView) view.findViewById(R.id.listPtr)).getRefreshableView();
	}

	private static int rows(ListView list) {
		// The wrapped adapter's count leaves out the header that the list adds.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Row i of a pull-to-refresh list, whose child 0 is the header. */
	private static String rowTitle(ListView list, int i) {
		return ((TextView) list.getChildAt(i + 1).findViewById(R.id.tvTitle)).getText().toString();
	}

	private <T extends Activity> T tapRow(ListView list, int i, Class<T> type) {
		// Uses the laid-out child, so the row must be on screen; i + 1 skips the header.
		list.getChildAt(i + 1).performClick();
		T activity = follow(type, shadowOf(main).getNextStartedActivity());
		// Runs the new detail's posted setup before it is returned.
		idle();
		return activity;
	}

	/** A pull down from the top of the list and its release, as a finger makes it. */
	private static void pull(PullToRefreshListView ptrlv) {
		// All events share one timestamp; only their positions differ.
		long t = SystemClock.uptimeMillis();
		ptrlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Eleven moves of 40 px from y 30 to 430 make a drag of 420 px from the down point at 10.
		// The tests count on that distance to start a refresh.
		for (int y = 30; y <= 430; y += 40) {
			ptrlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		ptrlv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 430, 0));
		// Runs the refresh task's result and the list update it posts.
		idle();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The native menu that the action bar shows for the activity. */
	private static Menu actionMenu(Activity activity) {
		return find(activity.getWindow().getDecorView()).getMenu();
	}

	private static ActionMenuView find(View view) {
		// Depth-first search that returns the first ActionMenuView found, or null.
		if (view instanceof ActionMenuView) {
			return (ActionMenuView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ActionMenuView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The intent that the share item holds, kept by the library's package-private chooser model. */
	private static Intent shareIntent(Activity activity) throws Exception {
		// The model class is package-private, hence reflection. get takes a context and a history
		// file name, and returns the model kept for that file.
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
				.getMethod("get", Context.class, String.class);
		get.setAccessible(true);
		// Static method, so the target is null; the name is the one ShareActionProvider uses by
		// default.
		Object model = get.invoke(null, activity, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		Method getIntent = model.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		// The intent the share provider last gave the model, holding the share text the test
		// checks.
		return (Intent) getIntent.invoke(model);
	}
}
