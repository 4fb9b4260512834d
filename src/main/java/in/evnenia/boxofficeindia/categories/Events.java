/*
 * Single-tab host for Events. The pager always gets an EventsFragment whose URL argument is the
 * events feed, and the static flag is reset when the host pauses.
 */
package in.evnenia.boxofficeindia.categories;

import android.support.v4.app.Fragment;

import in.evnenia.boxofficeindia.categories.sub.EventsFragment;

/**
 * Tab host of the Events section: one tab, a EventsFragment over the section's feed.
 */
public class Events extends CategoryTabs {

	private static final String[] CONTENT = new String[] { "Events" };
	public static boolean isFirstItemUpdate = true;

	@Override
	protected String[] getTitles() {
		return CONTENT;
	}

	@Override
	protected Fragment newPage(int position) {
		// position is ignored; with one title, the pager asks only for position 0.
		return page(new EventsFragment(), "URL", "http://www.movie-trade.example/category/events/feed");
	}

	@Override
	protected void resetFirstItemUpdate() {
		isFirstItemUpdate = true;
	}
}
