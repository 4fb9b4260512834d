/*
 * Loads the main-story and latest feeds on a background task while a full-screen picture is shown,
 * then replaces itself with MainActivity. Online, loadFeed fetches and parses a feed and caches
 * any non-empty result under its URL; offline, it reads that cache instead. The results go into
 * static fields that other screens read. The image loader is set up before the task starts, so
 * later screens can use it.
 */
package in.evnenia.boxofficeindia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.DOMParser;
import in.evnenia.boxofficeindia.util.Util;

import java.util.ArrayList;

/**
 * The launcher: shows the splash picture while the main-story and latest feeds load, then opens
 * MainActivity. Offline, the feeds come from the cache.
 */
public class SplashActivity extends Activity {

	/**
	 * Either field may end up null or empty, because loadFeed passes on whatever the cache or the
	 * parser returned.
	 */
	public static ArrayList<RSSItem> _feedMainStory;
	public static ArrayList<RSSItem> _feedLatest;

	static final String URL_MAIN_STORY = "http://www.movie-trade.example/category/main-story/feed";
	/** The Latest section's own feed. */
	public static final String URL_LATEST = "http://www.movie-trade.example/category/latest/feed";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView splash = new ImageView(this);
		splash.setScaleType(ImageView.ScaleType.FIT_XY);
		splash.setImageResource(R.drawable.splash_screen);
		setContentView(splash);
		initImageLoader(getApplicationContext());
		new fetchFeeds().execute();
	}

	/** The app's screens call ImageLoader.getInstance() and expect it ready. */
	public static void initImageLoader(Context context) {
		// Checked first, so a repeated call keeps the configuration already in place instead of
		// initialising again.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	private ArrayList<RSSItem> loadFeed(String url) {
		if (!Util.isNetworkAvailable(this)) {
			return Util.ReadSettings(this, url);
		}
		ArrayList<RSSItem> feed = new DOMParser().parseXml(url);
		// Only a non-empty result replaces the cache, so a failed or empty fetch keeps the last
		// good copy for offline use. The feed's URL is the cache name.
		if (feed != null && feed.size() > 0) {
			Util.WriteSettings(this, feed, url);
		}
		return feed;
	}

	class fetchFeeds extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The two feeds load one after the other on the background thread; MainActivity opens
			// only after both have returned.
			_feedMainStory = loadFeed(URL_MAIN_STORY);
			_feedLatest = loadFeed(URL_LATEST);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			startActivity(new Intent(SplashActivity.this, MainActivity.class));
			// finish removes the splash, so Back from MainActivity does not return to it.
			finish();
			super.onPostExecute(result);
		}
	}
}
