/*
 * Shows one feed item handed over in the fragment arguments: its image, date, title and HTML
 * content. onCreateView inflates the layout, init binds the views and reads the item, and setViews
 * fills them, so init has to run first. Tapping the image opens FullImageActivity with the image
 * address. The item's image is already shown above the text, so the first tagged image is cut out
 * of the content, and line breaks are put around the images left in it before it is loaded into
 * the second WebView.
 */
package in.evnenia.boxofficeindia.detail;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class DetailFragment extends SherlockFragment {
    /**
     * Read from the arguments in init; setViews and the image click listener both depend on it.
     */
    RSSItem _item;
    ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Every fallback case shows the dummy drawable; RGB_565 keeps two bytes per pixel instead of
     * four, halving bitmap memory.
     */
    DisplayImageOptions options;
    TextView tvTitle;
    TextView tvDate;
    WebView wvDescription1;
    WebView wvDescription2;
    ImageView ivImage;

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
        // The fragment must be created with an argument Bundle that holds the parcelable item
        // under the key "Item".
        _item = getArguments().getParcelable("Item");
        ivImage = (ImageView) v.findViewById(R.id.ivImage);
        tvTitle = (TextView) v.findViewById(R.id.tvTitle);
        tvDate = (TextView) v.findViewById(R.id.tvDate);
        wvDescription1 = (WebView) v.findViewById(R.id.wvDesc1);
        wvDescription2 = (WebView) v.findViewById(R.id.wvDesc2);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no image address the tap does nothing; setViews also hides the image view
                // in that case.
                if (_item.getImage() != null) {
                    Intent intent = new Intent(getActivity(),
                            FullImageActivity.class);
                    intent.putExtra("IMAGE_URI", _item.getImage());
                    startActivity(intent);
                }
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setViews() {
        // Each missing field hides its view with GONE so it takes no space in the layout.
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

        WebSettings settings = wvDescription1.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLightTouchEnabled(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);

        settings = wvDescription2.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLightTouchEnabled(false);
        settings.setPluginState(WebSettings.PluginState.ON);
        // Text size comes from the default shared preferences under Util.KEY_FONT_SIZE, 14 when
        // unset; only the visible WebView gets it.
        settings.setDefaultFontSize(PreferenceManager
                .getDefaultSharedPreferences(getActivity().getApplicationContext()).getInt(
                        Util.KEY_FONT_SIZE, 14));
        settings.setJavaScriptEnabled(true);

        // Only wvDescription2 shows content; the first WebView is configured but stays hidden.
        wvDescription1.setVisibility(View.GONE);

        // the first image tag of the content is removed, it is shown in ivImage
        int start = _item.getContent() == null ? -1 : _item.getContent()
                .indexOf("<img class=");
        // Stays empty when no tagged image is found or its tag has no closing "/>", so nothing is
        // cut out.
        String tempImage = "";
        if (start != -1) {
            int end = _item.getContent().indexOf("/>", start);
            if (end != -1) {
                // end + 2 keeps the "/>" in the cut text; for "ab<img class=x src=y/>cd", start is
                // 2, end is 20 and the cut text is "<img class=x src=y/>".
                tempImage = _item.getContent().substring(start, end + 2);
            }
        }
        if (_item.getContent() != null) {
            if (tempImage.length() > 0) {
                // replace removes every copy of that exact tag text; then two breaks go before
                // each remaining "<img" and after each "/></a>" so images sit on lines of their
                // own.
                wvDescription2.loadDataWithBaseURL(
                        "http://www.filmtrade.example/",
                        _item.getContent().replace(tempImage, "")
                                .replace("<img", "</br></br><img")
                                .replace("/></a>", "/></br></br></a>"),
                        "text/html", "UTF-8", null);
            } else {
                wvDescription2.loadDataWithBaseURL("http://www.filmtrade.example/",
                        _item.getContent().replace("<img", "</br></br><img")
                                .replace("/></a>", "/></br></br></a>"),
                        "text/html", "UTF-8", null);
            }
        } else {
            // With no content the page shows the plain text "No Content".
            wvDescription2.loadDataWithBaseURL("http://www.filmtrade.example/",
                    "No Content", "text/html", "UTF-8", null);
        }
    }
}
