/*
 * Shows one RSSItem as a detail page: its image, title and date go into plain views, and its body
 * goes into the second WebView as HTML. When the network is up, a fetchData task parses the item's
 * link off the UI thread, caches any non-empty result in a file named by getFname, and loads it on
 * the UI thread; offline, that cached file is loaded instead. Links tapped inside the page are
 * caught by Callback and sent through the same fetch path. init must run before setViews, because
 * it creates the dialog, image options, item and view references that setViews reads.
 */
package in.evnenia.boxofficeindia.detail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.parser.HTMLParserCollections;
import in.evnenia.boxofficeindia.util.Util;

public class CollectionsMultiplexDetailFragment extends SherlockFragment {

	RSSItem _item;
	ImageView ivImage;
	TextView tvTitle;
	TextView tvDate;
	WebView wvDescription1;
	WebView wvDescription2;
	/**
	 * HTML of the page being shown, written either by doInBackground or by the offline cache read
	 * in setViews, and read in onPostExecute.
	 */
	private String description;
	/**
	 * One dialog shared by fetchData, Callback and onDestroyView; each fetch shows it and the
	 * fetch's end or a finished page load dismisses it.
	 */
	ProgressDialog progress;

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail_fragment, container, false);
		init(view);
		setViews();
		return view;
	}

	private void init(View v) {

		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		progress.setCancelable(false);

		// The dummy drawable stands in while loading, for a null URI and on failure; RGB_565
		// stores two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.dummy)
		.showImageForEmptyUri(R.drawable.dummy)
		.showImageOnFail(R.drawable.dummy)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		// The "Item" parcelable must be in the arguments.
		_item = getArguments().getParcelable("Item");

		ivImage = (ImageView) v.findViewById(R.id.ivImage);
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvDate = (TextView) v.findViewById(R.id.tvDate);

		wvDescription1 = (WebView) v.findViewById(R.id.wvDesc1);
		wvDescription2 = (WebView) v.findViewById(R.id.wvDesc2);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void setViews() {
		// Visibility is set back to visible first, so only a null image URL leaves the view
		// hidden.
		ivImage.setVisibility(ImageView.VISIBLE);
		if(_item.getImage() != null) {
			imageLoader.displayImage(_item.getImage(), ivImage, options);
		} else {
			ivImage.setVisibility(ImageView.GONE);
		}
		if(_item.getPubDate() != null) {
			tvDate.setText(_item.getPubDate());
		} else {
			tvDate.setVisibility(TextView.GONE);
		}
		if(_item.getTitle() != null) {
			tvTitle.setText(_item.getTitle());
		} else {
			tvTitle.setVisibility(TextView.GONE);
		}

		// Only the second WebView is configured, because the first is hidden below and never
		// loaded.
		WebSettings ws2 = wvDescription2.getSettings();
		ws2.setLightTouchEnabled(false);
		ws2.setPluginState(WebSettings.PluginState.ON);
		// Falls back to 14 when no size is stored; the hosting activity's text-size dialog writes
		// 12, 14 or 16 under the same key.
		int font_size = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext())
								.getInt(Util.KEY_FONT_SIZE, 14);
		ws2.setDefaultFontSize(font_size);
		ws2.setJavaScriptEnabled(true);
		wvDescription2.setWebChromeClient(new WebChromeClient());
		wvDescription2.setWebViewClient(new Callback());
		
		wvDescription1.setVisibility(View.GONE);
		if(Util.isNetworkAvailable(getActivity())) {
			// The URL reaches the task through its constructor; execute() passes no arguments and
			// doInBackground ignores them.
			new fetchData(_item.getLink()).execute();
		} else {
			// Offline: show the cached copy of the page, if any
			description = Util.ReadSettingsHTML(getActivity(), getFname(_item.getLink()));
			if(description != null && description.length() > 0) {
				// The cached HTML gets a reset style appended and a fixed base URL, not the item's
				// link, so relative links resolve differently than after a live fetch.
				wvDescription2.loadDataWithBaseURL("http://www.magazine.example/",
						description.concat("<style>div {margin: 0; padding: 0; }</style>"), "text/html", "UTF-8", null);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		// A fetch that outlives the view must not leave its dialog on the screen.
		progress.dismiss();
		super.onDestroyView();
	}

	// Cache file name built from the last path segment of the URL
	private String getFname(String url) {
		if(String.valueOf(url.charAt(url.length() - 1)).equals("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return "collections_" + url.substring(url.lastIndexOf("/") + 1, url.length());
	}

	class Callback extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url,
				Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the URL itself; the parsed HTML for
			// that link arrives later through onPostExecute and replaces the current page.
			new fetchData(url).execute();
			if (!progress.isShowing())
				progress.show();
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Also fires after loadDataWithBaseURL, so the dialog is cleared once fetched content
			// has rendered.
			if (progress.isShowing())
				progress.dismiss();
		}
	}
	
	class fetchData extends AsyncTask<String, Void, Void> {

		/**
		 * Serves three roles: the page to parse, the source of the cache file name, and the base
		 * URL for the loaded HTML.
		 */
		String currentUrl = "";
		/** Taken on the UI thread, as the fragment may be detached before the fetch ends. */
		final Activity activity = getActivity();
		public fetchData(String url) {
			currentUrl = url;
		}

		@Override
		protected void onPreExecute() {
			progress.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			description = new HTMLParserCollections().parseXml(currentUrl);
			
			// A failed parse becomes an empty string, which is neither cached nor loaded, so the
			// WebView keeps whatever it showed before.
			if(description == null)
				description = "";
			
			// Written under the same name the offline branch in setViews reads, so a page fetched
			// once can be shown later without a network.
			if(description != null && description.length() > 0)
				Util.WriteSettingsHTML(activity, description, getFname(currentUrl));
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before loading, and dismissed again by Callback.onPageFinished if another
			// fetch has shown it in the meantime.
			progress.dismiss();
			
			if(description != null && description.length() > 0) {
				// The fetched page's own URL is the base URL, so relative links in the page
				// resolve against it.
				wvDescription2.loadDataWithBaseURL(currentUrl, description, "text/html", "UTF-8", null);
			}
			super.onPostExecute(result);
		}
	}
}
