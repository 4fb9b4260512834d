/*
 * Drives the Collections section through its pager. openCollections starts the app and switches to
 * section 7, and tab selects a page as the tab strip does and returns its view. The helpers read
 * what each page shows: a WebView's last loaded HTML, a pull-to-refresh list's rows or a grid's
 * cells. Detail screens are reached by tapping, taking the intent the app fired and starting it
 * with follow. The tests depend on each tab loading only when selected, and on every online visit
 * leaving a cached copy for later offline visits.
 */
package in.evnenia.boxofficeindia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import in.evnenia.boxofficeindia.categories.Collections;
import in.evnenia.boxofficeindia.detail.CollectionsAllIndiaDetailActivity;
import in.evnenia.boxofficeindia.detail.CollectionsCircuitDetailActivity;
import in.evnenia.boxofficeindia.detail.CollectionsDetailActivity;
import in.evnenia.boxofficeindia.detail.CollectionsMutiplexDetailActivity;
import in.evnenia.boxofficeindia.detail.CollectionsT20DetailActivity;
import in.evnenia.boxofficeindia.entity.RSSItem;

/** The Collections section's eight tabs, their detail screens and offline copies. */
public class CollectionsTest extends AppTestBase {

	/**
	 * Set by openCollections; tapRow and tapCell read the intents started from it.
	 */
	private MainActivity main;
	/**
	 * The Collections section's tab pager, used by tab.
	 */
	private ViewPager pager;

	@Test
	public void eachTabShowsItsContentOnceSelected() {
		openCollections();
		assertEquals("Box Office: Friday Collections Of New Releases", rowTitle(tab(0), 1));
		// HTMLParserCollectionsBoxoffice keeps the date form inside div#content, yet the shown
		// HTML lacks it, so the tab removes it before display.
		assertTrue(page(tab(1)).contains("38,45,20,000"));
		assertFalse(page(tab(1)).contains("collections-form"));
		assertEquals("All India: Sapnon Ka Shehar Dips", rowTitle(tab(2), 2));
		// Expected cell counts of grid tabs 3 to 6, indexed from tab 3.
		int[] cells = { 3, 3, 2, 3 };
		for (int i = 3; i <= 6; i++) {
			assertEquals(cells[i - 3], ((GridView) tab(i).findViewById(R.id.photoGrid)).getChildCount());
		}
		assertTrue(page(tab(7)).contains("182,40,00,000"));
	}

	@Test
	public void boxOfficeSpinnerLoadsThePickedDate() {
		openCollections();
		View boxOffice = tab(1);
		Spinner dates = (Spinner) boxOffice.findViewById(R.id.spDates);
		// The spinner lists the form's dates in page order.
		assertEquals(2, dates.getAdapter().getCount());
		assertEquals("13 Dec 2013", dates.getAdapter().getItem(0));
		assertEquals("06 Dec 2013", dates.getAdapter().getItem(1));
		// Picking the second date fetches that week and replaces the tab's HTML with it.
		dates.setSelection(1);
		idle();
		assertTrue(page(boxOffice).contains("42,05,00,000"));
	}

	@Test
	public void eachListAndGridOpensItsDetailAtTheTappedItem() {
		openCollections();
		// Row 1 of three rows opens at the second position, shown as 2/3.
		tapRow(tab(0), 1, CollectionsDetailActivity.class, "2/3");
		tapRow(tab(2), 2, CollectionsAllIndiaDetailActivity.class, "3/3");
		tapCell(tab(3), 1, CollectionsCircuitDetailActivity.class);
		// The item's image is shown above its page.
		Activity multiplex = tapCell(tab(4), 0, CollectionsMutiplexDetailActivity.class);
		assertEquals(View.VISIBLE, item(multiplex, 0).findViewById(R.id.ivImage).getVisibility());
		Activity top20 = tapCell(tab(5), 1, CollectionsT20DetailActivity.class);
		assertEquals(View.VISIBLE, item(top20, 1).findViewById(R.id.ivImage).getVisibility());
		tapCell(tab(6), 2, CollectionsDetailActivity.class);
	}

	@Test
	public void offlineThePagesAndItemPagesShowTheirCachedCopies() {
		openCollections();
		// Visiting tabs 1 and 7 online leaves their pages cached for the offline checks below.
		tab(1);
		tab(7);
		// Opening detail items online caches each item's page as well.
		Activity circuit = tapCell(tab(3), 0, CollectionsCircuitDetailActivity.class);
		assertTrue(itemPage(circuit, 0).contains("13,20,40,000"));
		Activity multiplex = tapCell(tab(4), 2, CollectionsMutiplexDetailActivity.class);
		assertTrue(itemPage(multiplex, 2).contains("400 weekend shows"));
		// A link tapped in the page opens the linked page, which leaves the item's copy alone.
		WebView text = (WebView) item(multiplex, 2).findViewById(R.id.wvDesc2);
		shadowOf(text).getWebViewClient().shouldOverrideUrlLoading(text,
				"http://www.movie-trade.example/collections/multiplex-occupancy-of-new-releases/");
		idle();
		// Confirms the linked page really loaded in place of the item's text.
		assertTrue(itemPage(multiplex, 2).contains("61 per cent"));
		goOffline();
		tab(0);
		// Reset after the move to tab 0, so only a toast raised by selecting tab 1 satisfies the
		// check below.
		ShadowToast.reset();
		assertTrue(page(tab(1)).contains("38,45,20,000"));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.reading_offline)));
		tab(6);
		// Same pattern for tab 7, with tab 6 shown first.
		ShadowToast.reset();
		assertTrue(page(tab(7)).contains("182,40,00,000"));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.reading_offline)));
		// Rebuilding each detail from its own intent while offline shows the item pages cached
		// during the online visits.
		assertTrue(itemPage(follow(CollectionsCircuitDetailActivity.class, circuit.getIntent()), 0)
				.contains("13,20,40,000"));
		assertTrue(itemPage(follow(CollectionsMutiplexDetailActivity.class, multiplex.getIntent()), 2)
				.contains("400 weekend shows"));
	}

	private void openCollections() {
		// The flag is static and may be left changed by an earlier test; setting it gives every
		// test the same first-visit state.
		Collections.isFirstItemUpdate = true;
		main = startApp();
		// Position and id 7 select the Collections section in the navigation list.
		main.onNavigationItemSelected(7, 7);
		idle();
		// The section is a fragment in content_frame whose view holds the tab pager.
		Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		pager = (ViewPager) host.getView().findViewById(R.id.pager);
	}

	/** Selects tab i as a tap on its title does, and returns its view. */
	private View tab(int i) {
		pager.setCurrentItem(i);
		idle();
		// Relies on instantiateItem returning the fragment already attached at position i, so its
		// view is the one on screen.
		return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
	}

	private static String page(View tab) {
		// Reads the HTML the tab last passed to loadDataWithBaseURL, whether it came from the
		// network or the cache.
		return shadowOf((WebView) tab.findViewById(R.id.wvDesc)).getLastLoadDataWithBaseURL().data;
	}

	private static ListView list(View tab) {
		// The pull-to-refresh wrapper keeps the real ListView inside.
		return ((PullToRefreshListView) tab.findViewById(R.id.listPtr)).getRefreshableView();
	}

	private static String rowTitle(View tab, int row) {
		ListView lv = list(tab);
		// Position row + 1 skips the pull header at 0. A fresh view from the adapter avoids
		// depending on which rows are laid out.
		View v = lv.getAdapter().getView(row + 1, null, lv);
		return ((TextView) v.findViewById(R.id.tvTitle)).getText().toString();
	}

	private void tapRow(View tab, int row, Class<? extends Activity> detail, String count) {
		ListView lv = list(tab);
		// The row view carries its own click listener, so performClick on it is enough to start
		// the detail.
		lv.getAdapter().getView(row + 1, null, lv).performClick();
		// getNextStartedActivity consumes the recorded intent, so each tap is checked against its
		// own start.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		Activity shown = follow(detail, intent);
		assertEquals(count, ((TextView) shown.findViewById(R.id.tvCount)).getText().toString());
		// The detail opens at the tapped row, so its page title matches the row's.
		assertEquals(rowTitle(tab, row), itemTitle(shown, row));
	}

	private Activity tapCell(View tab, int cell, Class<? extends Activity> detail) {
		GridView grid = (GridView) tab.findViewById(R.id.photoGrid);
		// performItemClick goes through the grid's item click listener, with the cell as both
		// position and id.
		grid.performItemClick(grid.getChildAt(cell), cell, cell);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(detail.getName(), intent.getComponent().getClassName());
		// Grid taps pass the position in the ListItemPos extra.
		assertEquals(cell, intent.getIntExtra("ListItemPos", -1));
		Activity shown = follow(detail, intent);
		TextView count = (TextView) shown.findViewById(R.id.tvCount);
		// For example, cell 1 of a three-cell grid shows 2/3.
		assertEquals((cell + 1) + "/" + grid.getCount(), count.getText().toString());
		assertEquals(((RSSItem) grid.getAdapter().getItem(cell)).getTitle(), itemTitle(shown, cell));
		return shown;
	}

	private static View item(Activity detail, int pos) {
		ViewPager items = (ViewPager) detail.findViewById(R.id.pager);
		// Fails when the detail didn't open at pos.
		assertEquals(pos, items.getCurrentItem());
		return ((Fragment) items.getAdapter().instantiateItem(items, pos)).getView();
	}

	private static String itemTitle(Activity detail, int pos) {
		return ((TextView) item(detail, pos).findViewById(R.id.tvTitle)).getText().toString();
	}

	private static String itemPage(Activity detail, int pos) {
		// The detail page's WebView is wvDesc2, unlike the tabs' wvDesc.
		return shadowOf((WebView) item(detail, pos).findViewById(R.id.wvDesc2)).getLastLoadDataWithBaseURL().data;
	}
}
