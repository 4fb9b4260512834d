/*
 * Shows one feed item using only the HTML already in the item, without any network fetch. It
 * displays the image, date and title when they are present. It then loads the item content into
 * wvDescription2 after removing the first classed image tag, adding line breaks around images and
 * fixing images at 500px wide. The text size comes from the shared preference set by the detail
 * activity's font menu, so recreating the fragment applies a changed size.
 */
package in.evnenia.boxofficeindia.detail;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.evnenia.boxofficeindia.R;
import in.evnenia.boxofficeindia.entity.RSSItem;
import in.evnenia.boxofficeindia.util.Util;

public class CollectionsDetailFragment extends SherlockFragment {

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	RSSItem _item;
	ImageView ivImage;
	TextView tvTitle, tvDate;
	WebView wvDescription1, wvDescription2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.detail_fragment, container, false);
		init(view);
		setViews();
		return view;
	}

	private void init(View v) {

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.dummy)
				.showImageForEmptyUri(R.drawable.dummy)
				.showImageOnFail(R.drawable.dummy).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		// The creator must supply an RSSItem under "Item"; setViews reads its fields directly.
		_item = getArguments().getParcelable("Item");
		ivImage = (ImageView) v.findViewById(R.id.ivImage);
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvDate = (TextView) v.findViewById(R.id.tvDate);
		wvDescription1 = (WebView) v.findViewById(R.id.wvDesc1);
		wvDescription2 = (WebView) v.findViewById(R.id.wvDesc2);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setViews() {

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

		WebSettings ws = wvDescription1.getSettings();
		ws.setLightTouchEnabled(false);
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setJavaScriptEnabled(true);

		WebSettings ws2 = wvDescription2.getSettings();
		ws2.setLightTouchEnabled(false);
		ws2.setPluginState(WebSettings.PluginState.ON);
		// Uses 14 when no size has been stored; the value is read only here, when the view is
		// created.
		ws2.setDefaultFontSize(PreferenceManager
				.getDefaultSharedPreferences(
						getActivity().getApplicationContext()).getInt(
						Util.KEY_FONT_SIZE, 14));
		ws2.setJavaScriptEnabled(true);

		// wvDescription1 gets settings but no content and is always hidden.
		wvDescription1.setVisibility(View.GONE);

		// The first classed <img> tag is dropped from the content
		int start = _item.getContent().indexOf("<img class=");
		String image = "";
		if (start != -1) {
			// The cut runs through the first "/>" after the match, so the tag must be self-closed;
			// without one, image stays empty and nothing is removed.
			int end = _item.getContent().indexOf("/>", start);
			if (end != -1)
				image = _item.getContent().substring(start, end + 2);
		}

		// replace removes every copy of that exact tag text, not only the first. For example,
		// `<img class="a" src="x"/>` found twice in the content disappears in both places.
		if (image.length() > 0) {
			wvDescription2.loadDataWithBaseURL(
					"http://www.cinemanews.example/", _item.getContent()
							.replace(image, "")
							.replace("<img", "</br></br><img")
							.replace("/></a>", "/></br></br></a>")
							.concat("<style>img {max-width: 500px; min-width:500px; height: auto}</style>"), "text/html", "UTF-8",
					null);
		} else {
			wvDescription2.loadDataWithBaseURL(
					"http://www.cinemanews.example/", _item.getContent()
							.replace("<img", "</br></br><img")
							.replace("/></a>", "/></br></br></a>")
							.concat("<style>img {max-width: 500px; min-width:500px; height: auto}</style>"), "text/html", "UTF-8",
					null);
		}
	}

}
