/*
 * Single-tab host for Latest. Its page reads SplashActivity.URL_LATEST, the same address the
 * splash caches that feed under, and the static flag is reset when the host pauses.
 */
package in.evnenia.boxofficeindia.categories;

import android.support.v4.app.Fragment;

import in.evnenia.boxofficeindia.SplashActivity;
import in.evnenia.boxofficeindia.categories.sub.LatestFragment;

/**
 * Tab host of the Latest section: one tab, a LatestFragment over the section's feed.
 */
public class Latest extends CategoryTabs {

	private static final String[] CONTENT = new String[] { "Latest" };
	public static boolean isFirstItemUpdate = true;

	@Override
	protected String[] getTitles() {
		return CONTENT;
	}

	@Override
	protected Fragment newPage(int position) {
		// position is ignored; with one title, the pager asks only for position 0.
		return page(new LatestFragment(), "URL", SplashActivity.URL_LATEST);
	}

	@Override
	protected void resetFirstItemUpdate() {
		isFirstItemUpdate = true;
	}
}
