/*
 * Single-tab host for News. The pager always gets a NewsFragment whose URL argument is the news
 * feed, and the static flag is reset when the host pauses.
 */
package in.evnenia.boxofficeindia.categories;

import android.support.v4.app.Fragment;

import in.evnenia.boxofficeindia.categories.sub.NewsFragment;

/**
 * Tab host of the News section: one tab, a NewsFragment over the section's feed.
 */
public class News extends CategoryTabs {

	private static final String[] CONTENT = new String[] { "News" };
	public static boolean isFirstItemUpdate = true;

	@Override
	protected String[] getTitles() {
		return CONTENT;
	}

	@Override
	protected Fragment newPage(int position) {
		// position is ignored; with one title, the pager asks only for position 0.
		return page(new NewsFragment(), "URL", "http://www.movie-trade.example/category/news/feed");
	}

	@Override
	protected void resetFirstItemUpdate() {
		isFirstItemUpdate = true;
	}
}
