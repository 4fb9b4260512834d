/*
 * Supplies the Collections section's titles and pages to CategoryTabs. Six tabs load feeds whose
 * addresses join one collections base with a sub-path. The Box Office tab takes its address from a
 * string resource and the Table tab from a fixed page, and both also pass an FNAME argument. The
 * isFirstItemUpdate flag is set back to true when the host pauses.
 */
package in.evnenia.boxofficeindia.categories;

import android.support.v4.app.Fragment;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.categories.sub.CollectionsActorsFragment;
import in.evnenia.boxofficeindia.categories.sub.CollectionsAllIndiaFragment;
import in.evnenia.boxofficeindia.categories.sub.CollectionsBoxofficeFragment;
import in.evnenia.boxofficeindia.categories.sub.CollectionsCircuitsFragment;
import in.evnenia.boxofficeindia.categories.sub.CollectionsFragment;
import in.evnenia.boxofficeindia.categories.sub.CollectionsMultiplexFragment;
import in.evnenia.boxofficeindia.categories.sub.CollectionsTableFragment;
import in.evnenia.boxofficeindia.categories.sub.Collectionst20Fragment;

/**
 * Tab host of the Collections section: eight tabs, one per collections sub-fragment. Index i of
 * CONTENT is paired with branch i of newPage.
 */
public class Collections extends CategoryTabs {

	private static final String[] CONTENT = new String[] {
			"Collections", "Box Office", "All India", "Circuits",
			"Multiplex", "Top 20", "Actors", "Table",
	};
	/**
	 * Base of the feed addresses; each tab appends its own sub-path, for example "all-india/feed"
	 * for position 2.
	 */
	private static final String FEEDS = "http://www.movie-trade.example/category/collections/";
	/**
	 * Starts true, and resetFirstItemUpdate sets it back to true whenever the host pauses.
	 */
	public static boolean isFirstItemUpdate = true;

	@Override
	protected String[] getTitles() {
		return CONTENT;
	}

	@Override
	protected Fragment newPage(int position) {
		switch (position) {
		case 0:
			return page(new CollectionsFragment(), "URL", FEEDS + "feed");
		case 1:
			// getResources throws IllegalStateException if this host is not attached to an
			// activity when the page is built.
			return page(new CollectionsBoxofficeFragment(), "URL",
					getResources().getString(R.string.collections_boxoffice), "FNAME", "Box Office");
		case 2:
			return page(new CollectionsAllIndiaFragment(), "URL", FEEDS + "all-india/feed");
		case 3:
			return page(new CollectionsCircuitsFragment(), "URL", FEEDS + "circuits/feed");
		case 4:
			return page(new CollectionsMultiplexFragment(), "URL", FEEDS + "multiplex/feed");
		case 5:
			return page(new Collectionst20Fragment(), "URL", FEEDS + "top-20/feed");
		case 6:
			return page(new CollectionsActorsFragment(), "URL", FEEDS + "actors/feed");
		// Any position beyond 6 lands here, but getCount, the length of CONTENT, keeps the pager
		// within 0 to 7.
		default:
			return page(new CollectionsTableFragment(), "URL",
					"http://www.movie-trade.example/collections-table/", "FNAME", "Table");
		}
	}

	@Override
	protected void resetFirstItemUpdate() {
		isFirstItemUpdate = true;
	}
}
