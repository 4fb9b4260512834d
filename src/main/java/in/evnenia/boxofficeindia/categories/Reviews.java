/*
 * Single-tab host for Reviews. The pager always gets a ReviewsFragment whose URL argument is the
 * reviews feed, and the static flag is reset when the host pauses.
 */
package in.evnenia.boxofficeindia.categories;

import android.support.v4.app.Fragment;

import in.evnenia.boxofficeindia.categories.sub.ReviewsFragment;

/**
 * Tab host of the Reviews section: one tab, a ReviewsFragment over the section's feed.
 */
public class Reviews extends CategoryTabs {

	private static final String[] CONTENT = new String[] { "Reviews" };
	public static boolean isFirstItemUpdate = true;

	@Override
	protected String[] getTitles() {
		return CONTENT;
	}

	@Override
	protected Fragment newPage(int position) {
		// position is ignored; with one title, the pager asks only for position 0.
		return page(new ReviewsFragment(), "URL", "http://www.movie-trade.example/category/reviews/feed");
	}

	@Override
	protected void resetFirstItemUpdate() {
		isFirstItemUpdate = true;
	}
}
