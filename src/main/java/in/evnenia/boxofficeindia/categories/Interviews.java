/*
 * Single-tab host for Interviews. The pager always gets an InterviewsFragment whose URL argument
 * is the interviews feed, and the static flag is reset when the host pauses.
 */
package in.evnenia.boxofficeindia.categories;

import android.support.v4.app.Fragment;

import in.evnenia.boxofficeindia.categories.sub.InterviewsFragment;

/**
 * Tab host of the Interviews section: one tab, a InterviewsFragment over the section's feed.
 */
public class Interviews extends CategoryTabs {

	private static final String[] CONTENT = new String[] { "Interviews" };
	public static boolean isFirstItemUpdate = true;

	@Override
	protected String[] getTitles() {
		return CONTENT;
	}

	@Override
	protected Fragment newPage(int position) {
		// position is ignored; with one title, the pager asks only for position 0.
		return page(new InterviewsFragment(), "URL", "http://www.movie-trade.example/category/interviews/feed");
	}

	@Override
	protected void resetFirstItemUpdate() {
		isFirstItemUpdate = true;
	}
}
