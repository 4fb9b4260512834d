/*
 * Tests Util's stored caches with the Robolectric application context: feed lists kept by URL, one
 * collections list, and HTML strings kept by name. It also tests the connectivity check, which
 * follows the active network info. Each test first reads null, so each starts with nothing stored.
 * Writing a null feed must read back as no cache.
 */
package in.evnenia.boxofficeindia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import in.evnenia.boxofficeindia.entity.CollectionItem;
import in.evnenia.boxofficeindia.entity.RSSItem;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StubWebServer;

/**
 * Util's offline caches give back what was written, and null where nothing was; the network
 * check follows the active network.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		// Started on the http.proxyPort port, the same way ParsersTest starts it.
		StubWebServer.start(Integer.getInteger("http.proxyPort"));
	}

	@Test
	public void feedCacheIsKeptPerUrl() {
		String news = "http://www.movie-trade.example/category/news/feed";
		String reviews = "http://www.movie-trade.example/category/reviews/feed";
		assertNull(Util.ReadSettings(context, news));
		Util.WriteSettings(context, feed("Censor Board Clears Kaanch Ka Mahal"), news);
		Util.WriteSettings(context, feed("Review: Raja Raftaar"), reviews);
		assertEquals("Censor Board Clears Kaanch Ka Mahal", Util.ReadSettings(context, news).get(0).getTitle());
		// The two URLs keep separate entries, so writing the reviews feed must not replace the
		// news feed.
		assertEquals("Review: Raja Raftaar", Util.ReadSettings(context, reviews).get(0).getTitle());
		// A failed fetch is written as null and reads back as no cache
		Util.WriteSettings(context, null, news);
		assertNull(Util.ReadSettings(context, news));
	}

	@Test
	public void collectionsCacheGivesBackItsItems() {
		assertNull(Util.ReadSettingsCollections(context));
		CollectionItem item = new CollectionItem();
		item.Date = "13 Dec 2013";
		item.Movie = "Monsoon Express";
		item.Collection = "38,45,20,000";
		ArrayList<CollectionItem> list = new ArrayList<CollectionItem>();
		list.add(item);
		Util.WriteSettingsCollections(context, list);
		CollectionItem back = Util.ReadSettingsCollections(context).get(0);
		// All three fields are joined into one string, so a single assert checks them together.
		assertEquals("13 Dec 2013 Monsoon Express 38,45,20,000", back.Date + " " + back.Movie + " " + back.Collection);
	}

	@Test
	public void htmlCacheIsKeptPerName() {
		assertNull(Util.ReadSettingsHTML(context, "trade_trac_deals"));
		Util.WriteSettingsHTML(context, "<p>deals</p>", "trade_trac_deals");
		Util.WriteSettingsHTML(context, "<p>circuits</p>", "collections_circuits");
		assertEquals("<p>deals</p>", Util.ReadSettingsHTML(context, "trade_trac_deals"));
		assertEquals("<p>circuits</p>", Util.ReadSettingsHTML(context, "collections_circuits"));
	}

	@Test
	public void networkIsUnavailableWithoutActiveNetwork() {
		// The default Robolectric network counts as available. Setting the active network info to
		// null must make the check false.
		assertTrue(Util.isNetworkAvailable(context));
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertFalse(Util.isNetworkAvailable(context));
	}

	/**
	 * Builds a one-item feed with only its title set.
	 */
	private static ArrayList<RSSItem> feed(String title) {
		RSSItem item = new RSSItem();
		item.setTitle(title);
		ArrayList<RSSItem> feed = new ArrayList<RSSItem>();
		feed.add(item);
		return feed;
	}
}
