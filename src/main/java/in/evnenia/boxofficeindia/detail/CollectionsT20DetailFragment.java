/*
 * Shows one RSS item from the fragment arguments as a detail page: an optional header image, then
 * the date and title, then the item's HTML content in a WebView. onCreateView inflates the layout
 * and calls init before setViews, because init creates the progress dialog and image options and
 * binds the views and the item that setViews fills. Before loading, the content is rewritten: the
 * first "<img class=" tag is removed, and the remaining images are spaced out and set to 500px
 * wide. Links tapped in the content open in the same WebView, with a progress dialog shown until
 * the page finishes.
 */
package in.evnenia.boxofficeindia.detail;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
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
import in.evnenia.boxofficeindia.util.Util;

public class CollectionsT20DetailFragment extends SherlockFragment {
	ImageView ivImage;
	TextView tvTitle, tvDate;
	WebView wvDescription1, wvDescription2;
	RSSItem _item;
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	ProgressDialog progress;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail_fragment, container,
				false);
		init(view);
		setViews();

		return view;
	}

	private void init(View v) {
		progress = new ProgressDialog(getActivity());
		progress.setMessage("Loading please wait...");
		// The dialog cannot be cancelled, so it stays up until Callback.onPageFinished dismisses
		// it.
		progress.setCancelable(false);

		// One placeholder drawable is used while loading, for an empty URI and on failure. RGB_565
		// uses two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.dummy)
				.showImageForEmptyUri(R.drawable.dummy)
				.showImageOnFail(R.drawable.dummy).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// Arguments must hold a parcelable under "Item". If no arguments were set, getArguments()
		// is null and this line throws.
		_item = getArguments().getParcelable("Item");
		ivImage = (ImageView) v.findViewById(R.id.ivImage);
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvDate = (TextView) v.findViewById(R.id.tvDate);
		wvDescription1 = (WebView) v.findViewById(R.id.wvDesc1);
		wvDescription2 = (WebView) v.findViewById(R.id.wvDesc2);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setViews() {
		// The image view is made visible first, so it is hidden only when this item has no image
		// URL.
		ivImage.setVisibility(View.VISIBLE);
		if (_item.getImage() != null) {
			imageLoader.displayImage(_item.getImage(), ivImage, options);
		} else {
			ivImage.setVisibility(View.GONE);

		}

		if (_item.getPubDate() != null) {
			tvDate.setText(_item.getPubDate());
		} else {
			tvDate.setVisibility(View.GONE);
		}

		if (_item.getTitle() != null) {
			tvTitle.setText(_item.getTitle());
		} else {
			tvTitle.setVisibility(View.GONE);
		}

		WebSettings webSettings = wvDescription1.getSettings();
		webSettings.setLightTouchEnabled(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptEnabled(true);

		webSettings = wvDescription2.getSettings();
		webSettings.setLightTouchEnabled(false);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// The text size comes from the preference written by the text-size dialog, or 14 if it was
		// never set. It is read each time the views are built, so a recreated fragment picks up a
		// new size.
		webSettings.setDefaultFontSize(PreferenceManager
				.getDefaultSharedPreferences(getActivity().getApplicationContext()).getInt(Util.KEY_FONT_SIZE, 14));

		webSettings.setJavaScriptEnabled(true);

		// Only wvDescription2 shows content; wvDescription1 is configured but kept hidden.
		wvDescription1.setVisibility(View.GONE);
		wvDescription2.setWebChromeClient(new WebChromeClient());
		wvDescription2.setWebViewClient(new Callback());

		// Strip the first "<img class=...>" tag from the content
		String image="";
		 // Example: for "<p><img class="x" src="a.jpg"/>Hi</p>", start is 3 and end finds the "/>"
		 // after it. Because end+2 includes that "/>", image is the whole tag. With no closing
		 // "/>", nothing is stripped.
		 int start = _item.getContent().indexOf("<img class=");
		 if (start!=-1){
		 int end = _item.getContent().indexOf("/>",start);
		 if (end != -1)
		 image = _item.getContent().substring(start,end+2);}

		if (image.length()>0) {
			// replace removes every exact copy of the stripped tag. Each remaining "<img" gets two
			// line breaks before it, an image that closes inside a link gets two after, and the
			// appended style fixes image width at 500px.
			wvDescription2.loadDataWithBaseURL("http://www.cinema-weekly.example/",
					_item.getContent().replace(image,"")
							.replace("<img", "</br></br><img")
							.replace("/></a>", "/></br></br></a>")
							.concat("<style>img {max-width: 500px; min-width:500px; height: auto}</style>"),
					"text/html", "UTF-8", null);
		} else {
			wvDescription2.loadDataWithBaseURL("http://www.cinema-weekly.example/",
					_item.getContent()
							.replace("<img", "</br></br><img")
							.replace("/></a>", "/></br></br></a>")
							.concat("<style>img {max-width: 500px; min-width:500px; height: auto}</style>"),
					"text/html", "UTF-8", null);
		}
	}

	class Callback extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The link loads in this same WebView. Returning true tells the WebView the app has
			// handled the URL.
			view.loadUrl(url);
			if (!progress.isShowing()) {
				progress.show();
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The dialog is dismissed only if it is showing, since the first content load never
			// shows it.
			if (progress.isShowing()) {
				progress.dismiss();
			}
		}
	};
}
